-- Stands in for a project's existing translations, for the example start. The languages are
-- merged by code; the entries are loaded only while the table is empty, so a later start neither
-- duplicates them nor undoes what the dialog wrote.
MERGE INTO languages (code, name) KEY (code) VALUES
    ('de', 'Deutsch'),
    ('en', 'English'),
    ('pl', 'Polski');

INSERT INTO translations (category, entry_key, language, text)
SELECT * FROM (VALUES
    ('menu', 'save', 'en', 'Save'),
    ('menu', 'save', 'pl', 'Zapisz'),
    ('menu', 'save', 'de', 'Speichern'),
    ('menu', 'save-as', 'en', 'Save as...'),
    ('menu', 'save-as', 'pl', 'Zapisz jako...'),
    ('menu', 'save-as', 'de', 'Speichern unter...'),
    ('menu', 'open', 'en', 'Open'),
    ('menu', 'open', 'pl', 'Otwórz'),
    ('menu', 'open', 'de', 'Öffnen'),
    ('toolbar', 'save', 'en', 'SAVE'),
    ('toolbar', 'save', 'pl', 'ZAPISZ'),
    ('toolbar', 'save', 'de', 'SPEICHERN'),
    ('dialog', 'saved', 'en', 'Changes saved'),
    ('dialog', 'saved', 'pl', 'Zmiany zapisane'),
    ('dialog', 'saved', 'de', 'Änderungen gespeichert'),
    ('dialog', 'title', 'en', 'Title'),
    ('dialog', 'title', 'pl', 'Tytuł')
) AS sample (category, entry_key, language, text)
WHERE NOT EXISTS (SELECT 1 FROM translations);
