/*
 * Shows a modal dialog that turns a piece of text into a localized-text lookup expression. The
 * dialog lists stored entries whose translation matches the text, lets the user pick or type a
 * category and key, edit the translation for each language, and choose a function to wrap around
 * the lookup. The constructor queries the session once for languages, categories and matching
 * entries, builds the form, wires the listeners, and then calls setVisible(true), which blocks
 * because the dialog is modal; the caller reads getReplacement after the constructor returns. The
 * static currentLanguage and currentCategory carry the last choices from one dialog to the next:
 * dispose stores them, and the constructor reads them. Both the status line and OK build the
 * expression through createReplacement, and OK writes the translations to the session before
 * keeping it.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;

public class InternationalizationFrame extends JDialog {
    /**
     * Holds LanguageEntry items; picking one updates currentLanguage and triggers a new search.
     */
    private final JComboBox languageField;
    private final JTextField textField;
    private final JRadioButton searchByValue;
    private final JRadioButton searchAllFromCategory;
    private final JComboBox searchCategory;
    private final JTable fitsTable;
    private final JComboBox categoryField;
    private final JCheckBox includeCategoryField;
    private final JTextField keyField;
    private final JTable translationTable;
    private final JComboBox transformationField;
    private final JButton okField;
    private final JButton cancelField;
    private final JLabel statusBar;

    /**
     * The text passed to the constructor; the fits table's colors and sort order compare each
     * entry's translation against it, first exactly and then ignoring case.
     */
    private final String pattern;

    /**
     * Shared by every dialog instance and null until some dialog closes with a language selected;
     * it decides preselection, which search controls are enabled and where focus starts.
     */
    private static String currentLanguage;
    /**
     * Written by dispose and preselected into categoryField when the next dialog opens.
     */
    private static String currentCategory;
    /**
     * Stays null unless OK wrote the translations successfully.
     */
    private String replacement;

    /**
     * Combo item that pairs a language code with its display name; for example, code "en" and name
     * "English" are shown as "en (English)".
     */
    private class LanguageEntry {
        private final String code;
        private final String name;

        private LanguageEntry(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return code + " (" + name + ")";
        }
    }

    /**
     * Combo item for a function wrapped around the lookup; a null method means no wrapping, and
     * only the name is shown.
     */
    private class TransformationEntry {
        private final String method;
        private final String name;

        private TransformationEntry(String method, String name) {
            this.method = method;
            this.name = name;
        }

        public String getMethod() {
            return method;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @SuppressWarnings({"OverridableMethodCallInConstructor"})
    public InternationalizationFrame(Frame parent, final Session session, final String text) throws OmeaException {
        super(parent, Language.getText("editor.lang-i18n"), true);
        okField = new JButton(CommonsLanguage.getText("generics.ok"));
        cancelField = new JButton(CommonsLanguage.getText("generics.cancel"));

        pattern = text;

        // One call supplies three results: element 0 is the language map, element 1 the category
        // set and element 2 the matching rows. currentLanguage may still be null on the first
        // open.
        Object[] searchResults = session.langSearchByValue(true, currentLanguage, text, true);
        //noinspection unchecked
        final Map<String, String> languages = (Map<String, String>) searchResults[0];

        languageField = createLanguageField(languages);
        textField = new JTextField(text);
        textField.setEditable(false);
        searchByValue = new JRadioButton(Language.getText("editor.lang-i18n.search-value"), true);
        // A search needs a language, so both search modes stay disabled until one is known.
        searchByValue.setEnabled(currentLanguage != null);
        searchAllFromCategory = new JRadioButton(Language.getText("editor.lang-i18n.search-category"));
        searchAllFromCategory.setEnabled(currentLanguage != null);
        ButtonGroup searchGroup = new ButtonGroup();
        searchGroup.add(searchByValue);
        searchGroup.add(searchAllFromCategory);
        //noinspection unchecked
        searchCategory = new JComboBox(new DefaultComboBoxModel(((Set) searchResults[1]).toArray()));
        searchCategory.setEditable(false);
        fitsTable = createFitsTable(session);
        //noinspection unchecked
        categoryField = new JComboBox(new DefaultComboBoxModel(((Set) searchResults[1]).toArray()));
        categoryField.setEditable(true);
        // Gives the editable combo's text the same font as the plain text fields.
        categoryField.getEditor().getEditorComponent().setFont(UIManager.getFont("TextField.font"));
        categoryField.setSelectedItem(currentCategory);
        includeCategoryField = new JCheckBox(Language.getText("editor.lang-i18n.include-category"), true);
        keyField = new JTextField();
        translationTable = createTranslationTable(languages);
        // The first entry's null method makes createReplacement add no wrapper.
        transformationField = new JComboBox(new Object[] {
                new TransformationEntry(null, Language.getText("editor.lang-i18n.no-transformation")),
                new TransformationEntry("$text.toLower", Language.getText("editor.lang-i18n.to-lower")),
                new TransformationEntry("$text.toUpper", Language.getText("editor.lang-i18n.to-upper")),
                new TransformationEntry("$text.toUpperFirst", Language.getText("editor.lang-i18n.first-upper")),
                new TransformationEntry("$text.toInitCap", Language.getText("editor.lang-i18n.capitalize"))
        });

        // Shows the expression that OK would insert, or a hint while the key is empty.
        statusBar = hintLabel("");
        statusBar.setBorder(BorderFactory.createEtchedBorder());

        // Creating form layout

        FormLayout formLayout = new FormLayout(
                "right:p, 4dlu, p, 8dlu, right:d:grow, 4dlu, p",
                "");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(formLayout);

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.current-language-text"));
        formBuilder.append(Language.getText("editor.lang-i18n.current-language"), languageField, 5);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.current-text"), textField, 5);
        formBuilder.nextLine();

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.fits"));
        formBuilder.append(searchByValue, 7);
        formBuilder.nextLine();
        FormLayout searchFormLayout = new FormLayout("right:p, 4dlu, p:grow", "");
        DefaultFormBuilder searchFormBuilder = new DefaultFormBuilder(searchFormLayout);
        searchFormBuilder.append(searchAllFromCategory);
        searchFormBuilder.append(searchCategory);
        formBuilder.append(searchFormBuilder.getPanel(), 7);
        formBuilder.nextLine();
        formBuilder.append(hintLabel(Language.getText("editor.lang-i18n.colors")), 7);
        formBuilder.nextLine();
        formBuilder.appendRelatedComponentsGapRow();
        formBuilder.nextLine();
        // Rows marked fill:p:grow let each table take the extra height when the dialog is
        // enlarged.
        formBuilder.appendRow("fill:p:grow");
        formBuilder.append(createScrollPane(fitsTable), 7);

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.translations"));
        // The category spans 3 columns so the checkbox fits into the last column of the same row.
        formBuilder.append(Language.getText("editor.lang-i18n.category"), categoryField, 3);
        formBuilder.append(includeCategoryField);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.key"), keyField, 5);
        formBuilder.nextLine();
        formBuilder.appendRelatedComponentsGapRow();
        formBuilder.nextLine();
        formBuilder.appendRow("fill:p:grow");
        formBuilder.append(createScrollPane(translationTable), 7);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.transformation"), transformationField, 5);
        formBuilder.nextLine();
        formBuilder.append(statusBar, 7);
        formBuilder.appendUnrelatedComponentsGapRow();

        updateFitsTable((List<Object[]>) searchResults[2]);
        // Puts the text into the remembered language's translation row.
        if (currentLanguage != null) {
            updateTranslationTable(null, currentLanguage, text);
        }

        // Setting up listeners

        final ActionListener searchAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    searchByValue.setEnabled(currentLanguage != null);
                    searchAllFromCategory.setEnabled(currentLanguage != null);
                    searchCategory.setEnabled(currentLanguage != null && searchAllFromCategory.isSelected());
                    // With no language nothing is queried, and the fits table keeps its old rows.
                    if (currentLanguage == null) {
                        return;
                    }
                    System.out.println("Szukam ;)");
                    //noinspection unchecked
                    List<Object[]> searchResults;
                    if (searchByValue.isSelected()) {
                        // Only element 2 is used here; the language and category lists stay as
                        // they were loaded at open.
                        searchResults = (List<Object[]>) session.langSearchByValue(false, currentLanguage, text, true)[2];
                    } else {
                        String category = (String) searchCategory.getSelectedItem();
                        if (category != null && category.length() > 0) {
                            searchResults = (List<Object[]>)
                                    session.langGetAllFromCategory(false, currentLanguage, category)[2];
                        } else {
                            // A null list makes updateFitsTable just clear the table.
                            searchResults = null;
                        }
                    }
                    updateFitsTable(searchResults);
                } catch (OmeaException e1) {
                    Messages.showErrorMessage(e1);
                }
            }
        };
        languageField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the previous code so the text can be moved from the old language's row to
                // the new one.
                String lastLanguage = currentLanguage;
                if (languageField.getSelectedItem() == null) {
                    return;
                }
                currentLanguage = ((LanguageEntry) languageField.getSelectedItem()).getCode();
                // Reselecting the same language returns early, so the edited translations are not
                // overwritten and the search is not repeated.
                if (currentLanguage.equals(lastLanguage)) {
                    return;
                }
                // currentLanguage was already updated above, so the search that follows queries
                // the new language.
                updateTranslationTable(lastLanguage, currentLanguage, text);
                searchAction.actionPerformed(e);
            }
        });
        searchByValue.addActionListener(searchAction);
        searchAllFromCategory.addActionListener(searchAction);
        searchCategory.addActionListener(searchAction);

        // Sets the initial status text; the listeners that keep it current are attached below.
        updateStatusBar();
        // Recomputes the status line on any change to the category, key, checkbox or
        // transformation. The document callbacks catch each keystroke, and the action callbacks
        // catch Enter and selection changes.
        class StatusListener implements ActionListener, DocumentListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateStatusBar();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateStatusBar();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateStatusBar();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateStatusBar();
            }
        }
        StatusListener statusListener = new StatusListener();
        categoryField.addActionListener(statusListener);
        ((JTextField) categoryField.getEditor().getEditorComponent()).getDocument().addDocumentListener(statusListener);
        keyField.addActionListener(statusListener);
        keyField.getDocument().addDocumentListener(statusListener);
        includeCategoryField.addActionListener(statusListener);
        transformationField.addActionListener(statusListener);

        // Handles the window close button, Escape, Cancel and OK; only OK is routed to onOK, which
        // closes the dialog only on success.
        class Listener extends WindowAdapter implements ActionListener {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Any other source, including the Escape binding on the container, closes the
                // dialog without a replacement.
                if (e.getSource() == okField) {
                    onOK(session);
                } else {
                    dispose();
                }
            }
        }
        Listener listener = new Listener();
        okField.addActionListener(listener);
        cancelField.addActionListener(listener);

        // Setting up frame

        JPanel container = new JPanel(new BorderLayout());
        container.add(formBuilder.getPanel(), BorderLayout.CENTER);
        container.add(ButtonBarFactory.buildOKCancelBar(okField, cancelField), BorderLayout.SOUTH);

        container.registerKeyboardAction(listener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        setContentPane(container);
        container.setBorder(Borders.DIALOG_BORDER);

        getRootPane().setDefaultButton(okField);
        // Together with windowClosing calling dispose, this sends a close through the overridden
        // dispose, so the selections are still saved.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(listener);

        // Resets the result so that only a successful OK yields a value.
        replacement = null;
        pack();
        setLocationRelativeTo(null);
        (currentLanguage == null ? languageField : keyField).requestFocus();
        System.out.println(searchByValue.getPreferredSize());
        setVisible(true);
    }

    private static JLabel hintLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(UIManager.getFont("TextField.font"));
        return label;
    }

    /**
     * Builds the expression, or returns null when the key is empty. For example, key "title",
     * category "menu" with the checkbox on and the to-upper entry gives $text.toUpper($#("title",
     * "menu")); with the checkbox off and no transformation it gives $#("title"); with the box on
     * and an empty category it gives $#("title", ""). The category is read from the combo's
     * editor, so typed but uncommitted text counts.
     */
    private String createReplacement() {
        String category = (String) categoryField.getEditor().getItem();
        String key = keyField.getText();
        if (key == null || key.length() == 0) {
            return null;
        }
        String transformation = (transformationField.getSelectedItem() != null
                ? ((TransformationEntry) transformationField.getSelectedItem()).getMethod()
                : null);
        StringBuilder builder = new StringBuilder();
        if (transformation != null) {
            builder.append(transformation).append("(");
        }
        builder
                .append("$#(\"").append(keyField.getText()).append("\"");
        if (includeCategoryField.isSelected()) {
            builder.append(", \"");
            if (category != null && category.length() > 0) {
                builder.append(category);
            }
            builder.append("\"");
        }
        builder.append(")");
        if (transformation != null) {
            builder.append(")");
        }
        return builder.toString();
    }

    private void updateStatusBar() {
        String replacement = createReplacement();
        statusBar.setText(replacement != null ? replacement : Language.getText("editor.lang-i18n.no-key-provided"));
    }

    /**
     * Does nothing while the key is empty. Otherwise it collects every row of the translation
     * table, writes them under the category and key, and only after a successful write keeps the
     * replacement and closes.
     */
    private void onOK(Session session) {
        String replacement = createReplacement();
        if (replacement == null) { return; }

        String category = (String) categoryField.getSelectedItem();
        String key = keyField.getText();
        // A TreeMap orders the translations by language code; rows that were never filled go in
        // with their empty or null value.
        Map<String, String> translations = new TreeMap<String, String>();
        for (int row = 0; row < translationTable.getModel().getRowCount(); row++) {
            translations.put(
                    (String) translationTable.getModel().getValueAt(row, 0),
                    (String) translationTable.getModel().getValueAt(row, 1));
        }

        try {
            session.langWriteTranslations(category, key, translations);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            // On failure the dialog stays open, so the user can correct the input and retry.
            return;
        }

        this.replacement = replacement;
        dispose();
    }

    public String getReplacement() {
        return replacement;
    }

    /**
     * Runs for OK, Cancel, Escape and the close button alike, storing the selections that the next
     * dialog starts from.
     */
    @Override
    public void dispose() {
        LanguageEntry entry = (LanguageEntry) languageField.getSelectedItem();
        currentLanguage = entry != null ? entry.getCode() : null;
        currentCategory = (String) categoryField.getSelectedItem();
        super.dispose();
    }

    /**
     * Builds the read-only table of matches with columns category, key and translation. Each row
     * is tinted green when its translation equals pattern exactly, yellow when it matches only
     * ignoring case, and red otherwise. Double-clicking a row loads that entry into the editing
     * fields below.
     */
    private JTable createFitsTable(final Session session) {
        TableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component result = super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                Color background = table.getBackground();
                // A selected row starts from an even mix of the selection color and the table
                // background, and the tint is laid over that.
                if (isSelected) {
                    background = mixColors(table.getSelectionBackground(), background, 0.5f);
                }
                String text = (String) table.getModel().getValueAt(row, 2);
                Color mixWith = text.equals(pattern) ? Color.GREEN : text.equalsIgnoreCase(pattern) ? Color.YELLOW : Color.RED;
                // The tint has 15% weight. For example, green over white gives red 0*0.15 +
                // 255*0.85 = 216.75, cut to 216, so the color is (216, 255, 216).
                result.setBackground(mixColors(mixWith, background, 0.15f));
                return result;
            }

            private Color mixColors(Color c1, Color c2, float f) {
                return new Color(
                    blend(c1.getRed(), c2.getRed(), f),
                    blend(c1.getGreen(), c2.getGreen(), f),
                    blend(c1.getBlue(), c2.getBlue(), f)
            );
            }

            private int blend(int a, int b, float f) {
                // Linear mix in which f is the weight of a; the int cast cuts off the fraction, so
                // results stay within 0 to 255 for inputs in that range.
                return (int) (a * f + b * (1.0f - f));
            }

        };

        final JTable table = new JTable(new DefaultTableModel(new Object[] {
                Language.getText("editor.lang-i18n.category"),
                Language.getText("editor.lang-i18n.key"),
                Language.getText("editor.lang-i18n.translation")
        }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        }) {
            // Returning the same renderer for any column class makes every column carry the tint.
            @Override
            public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
                return renderer;
            }
        };

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks only select; a double click loads the entry.
                if (e.getClickCount() != 2) {
                    return;
                }
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 when the click falls below the last row.
                if (row == -1) {
                    return;
                }
                String category = (String) table.getModel().getValueAt(row, 0);
                String key = (String) table.getModel().getValueAt(row, 1);
                try {
                    //noinspection unchecked
                    Map<String, String> translations = session.langReadTranslations(category, key);
                    // Each language row takes its value from the loaded map; a language missing
                    // from the map gets null, so earlier edits in that row are cleared.
                    for (row = 0; row < translationTable.getModel().getRowCount(); row++) {
                        String language = (String) translationTable.getModel().getValueAt(row, 0);
                        translationTable.getModel().setValueAt(translations.get(language), row, 1);
                    }
                    // The fields are filled only after the read succeeded, so a failed read leaves
                    // them unchanged.
                    categoryField.setSelectedItem(category);
                    keyField.setText(key);
                } catch (OmeaException e1) {
                    Messages.showErrorMessage(e1);
                }
            }
        });

        return table;
    }

    /**
     * Moves the text between languages: the new language's row gets the text and the old
     * language's row is cleared. It edits the model's data vectors directly, which fires no
     * table-model events, so the repaint is needed to show the change.
     */
    private void updateTranslationTable(String lastLanguage, String currentLanguage, String text) {
        for (Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector()) {
            if (((Vector) row).elementAt(0).equals(currentLanguage)) {
                ((Vector) row).setElementAt(text, 1);
                break;
            }
        }
        if (lastLanguage != null)
        {
            for (Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector()) {
                if (((Vector) row).elementAt(0).equals(lastLanguage)) {
                    ((Vector) row).setElementAt(null, 1);
                    break;
                }
            }
        }
        translationTable.repaint();
    }
    
    /**
     * One row per language, in the map's iteration order; only the translation column is editable.
     * The remembered language's row starts with pattern and the others with an empty string.
     */
    private JTable createTranslationTable(Map<String, String> languages) {
        JTable table = new JTable(new DefaultTableModel(new Object[] {
                Language.getText("editor.lang-i18n.language"),
                Language.getText("editor.lang-i18n.translation")
            }, 0) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return column == 1;
                }
            });

        // Fixing min, max and preferred width keeps the code column at 100 pixels and gives the
        // rest to translations.
        TableColumn leftColumn = table.getColumnModel().getColumn(0);
        leftColumn.setPreferredWidth(100);
        leftColumn.setMinWidth(100);
        leftColumn.setMaxWidth(100);

        for (Map.Entry<String, String> entry : languages.entrySet()) {
            String value = (currentLanguage != null && currentLanguage.equals(entry.getKey()) ? pattern : "");
            ((DefaultTableModel) table.getModel()).addRow(new Object[] { entry.getKey(), value });
        }

        // Commits a pending cell edit when focus leaves the table, such as on a click on OK, so
        // onOK reads the typed value.
        table.putClientProperty("terminateEditOnFocusLost", true);
        return table;
    }

    private JScrollPane createScrollPane(Component inner) {
        JScrollPane scroller = new JScrollPane(inner);
        // Gives the scroll panes a starting size; the growing rows enlarge them from there.
        scroller.setPreferredSize(new Dimension(300, 100));
        return scroller;
    }

    /**
     * Clears the table from the last row down, then sorts the given list in place and adds its
     * rows. The sort puts exact matches first, then case-only matches, then the rest, with ties
     * ordered by translation ignoring case. For example, with pattern "Save" the translations
     * "Saved", "save" and "Save" come out as "Save", "save", "Saved".
     */
    private void updateFitsTable(List<Object[]> rows) {
        DefaultTableModel model = (DefaultTableModel) fitsTable.getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(model.getRowCount() - 1);
        }
        if (rows != null) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] row1, Object[] row2) {
                    String text1 = (String) row1[2];
                    String text2 = (String) row2[2];
                    int fit1 = text1.equals(pattern) ? 0 : text1.equalsIgnoreCase(pattern) ? 1 : 2;
                    int fit2 = text2.equals(pattern) ? 0 : text2.equalsIgnoreCase(pattern) ? 1 : 2;
                    if (fit1 != fit2) {
                        return fit1 - fit2;
                    }
                    return text1.compareToIgnoreCase(text2);
                }
            });
            for (Object[] row : rows) {
                model.addRow(row);
            }
        }
        fitsTable.repaint();
    }

    /**
     * Builds the language chooser and selects the entry whose code equals the remembered language,
     * passing null when none matches. The selection is set before the language listener is
     * attached, so no search runs here.
     */
    private JComboBox createLanguageField(Map<String, String> languages) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        LanguageEntry entryToSelect = null;

        for (Map.Entry<String, String> entry : languages.entrySet()) {
            LanguageEntry langEntry = new LanguageEntry(entry.getKey(), entry.getValue());
            if (langEntry.getCode().equals(currentLanguage)) {
                entryToSelect = langEntry;
            }
            model.addElement(langEntry);
        }
        JComboBox combo = new JComboBox(model);
        combo.setSelectedItem(entryToSelect);
        return combo;
    }
}
