/*
 * Tests Session against its own in-memory H2 database, seeded with Polish before English so the
 * sorted language map shows the order comes from the map. Entries differ in case and by containing
 * "save", which separates exact, case-insensitive and partial matches. The searches are checked
 * for matching, language filtering and wildcard escaping. Writes are checked to replace an entry's
 * translations, drop empty ones, undo everything on failure and store a null category as the empty
 * one.
 */
package solvitix.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import torn.omea.framework.errors.OmeaException;

class SessionTest {
    private static Session session;

    @BeforeAll
    static void createDatabase() throws Exception {
        // Never closed, so the in-memory data stays for every test.
        Connection connection = DriverManager.getConnection(
                "jdbc:h2:mem:session;INIT=RUNSCRIPT FROM 'classpath:solvitix/project/schema.sql'");
        connection.createStatement().execute("INSERT INTO languages VALUES ('pl', 'Polski'), ('en', 'English');"
                + "INSERT INTO translations VALUES ('menu', 'save', 'en', 'Save'), ('toolbar', 'save', 'en', 'SAVE'),"
                + " ('menu', 'save-as', 'en', 'Save as'), ('menu', 'open', 'en', 'Open'), ('menu', 'save', 'pl', 'Save')");
        session = new Session(connection);
    }

    private static List<String> keys(Object[] result) {
        List<String> keys = new ArrayList<String>();
        // Rows become "category/key=text", e.g. "menu/save=Save", sorted because the queries set
        // no row order.
        for (Object[] row : (List<Object[]>) result[2]) {
            keys.add(row[0] + "/" + row[1] + "=" + row[2]);
        }
        keys.sort(null);
        return keys;
    }

    @Test
    void searchByValueMatchesEqualOrContainingIgnoringCaseInOneLanguage() throws Exception {
        // A non-partial search matches the whole text ignoring case, so "Save as" is left out.
        Object[] result = session.langSearchByValue(true, "en", "save", false);
        assertEquals("{en=English, pl=Polski}", result[0].toString());
        assertEquals("[menu, toolbar]", result[1].toString());
        // The Polish "Save" is excluded because only English is searched.
        assertEquals(List.of("menu/save=Save", "toolbar/save=SAVE"), keys(result));

        result = session.langSearchByValue(false, "en", "SAVE", true);
        assertNull(result[0]);
        assertEquals(List.of("menu/save-as=Save as", "menu/save=Save", "toolbar/save=SAVE"), keys(result));
        // "_" is escaped, so it matches only a literal underscore, which no text has.
        assertEquals(List.of(), keys(session.langSearchByValue(false, "en", "_", true)));
        // A null language compares with = and matches no row.
        assertEquals(List.of(), keys(session.langSearchByValue(false, null, "Save", true)));
    }

    @Test
    void writeReplacesTheTranslationsInOneTransaction() throws Exception {
        session.langWriteTranslations("dialog", "title", Map.of("en", "Title", "pl", "Tytuł"));
        Map<String, String> translations = new HashMap<String, String>();
        translations.put("en", "Heading");
        translations.put("pl", "");
        translations.put("de", null);
        // This write replaces the earlier one; the empty Polish and null German texts are not
        // stored.
        session.langWriteTranslations("dialog", "title", translations);
        assertEquals(Map.of("en", "Heading"), session.langReadTranslations("dialog", "title"));

        // The insert for "xx" fails, and the rollback restores the deleted "Heading" row.
        assertThrows(OmeaException.class,
                () -> session.langWriteTranslations("dialog", "title", Map.of("en", "Caption", "xx", "?")));
        assertEquals(Map.of("en", "Heading"), session.langReadTranslations("dialog", "title"));

        // A null category is stored and read back as "".
        session.langWriteTranslations(null, "title", Map.of("en", "Title"));
        assertEquals(Map.of("en", "Title"), session.langReadTranslations("", "title"));
    }
}
