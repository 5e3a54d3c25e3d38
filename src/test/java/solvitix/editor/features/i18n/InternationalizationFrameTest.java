/*
 * Tests the dialog against an in-memory H2 database seeded with two languages and a few entries.
 * Each test opens the modal dialog on a worker thread through a FutureTask, finds its window once
 * it shows, then does every action and reading on the event thread through edt. The replacement is
 * read from the finished task after the dialog closes. Components are found by type and position
 * in the window tree, so the helpers depend on the layout order in the class comment. A later
 * opening within one test sees what an earlier one left behind: the chosen language and category,
 * and any entries written.
 */
package solvitix.editor.features.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.project.Session;

/**
 * Drives the real dialog as the editor does: the modal constructor runs on its own thread, and
 * every action and reading happens on the event thread. Combo order: language, search category,
 * category, transformation; tables: entries, translations.
 */
class InternationalizationFrameTest {
    /**
     * The in-memory database lives only while a connection to it is open, which the connection
     * made in createDatabase keeps alive across all tests.
     */
    private static final String URL = "jdbc:h2:mem:frame;INIT=RUNSCRIPT FROM 'classpath:solvitix/project/schema.sql'";
    /**
     * Shared by every test, so entries written through it stay visible to the rest.
     */
    private static Session session;

    /**
     * Finishes only when the dialog closes, because its constructor blocks while the modal dialog
     * is showing; its result then carries the replacement.
     */
    private FutureTask<InternationalizationFrame> opened;
    /**
     * The same dialog, found among the showing windows while its constructor is still blocked.
     */
    private InternationalizationFrame dialog;

    @BeforeAll
    static void createDatabase() throws Exception {
        Connection connection = DriverManager.getConnection(URL);
        // English texts "Save", "SAVE", "Save as", "autosave" and "Open" give the value search
        // exact, case-only and containing matches; Polish has only "Zapisz" and "Autosave".
        connection.createStatement().execute("INSERT INTO languages VALUES ('en', 'English'), ('pl', 'Polski');"
                + "INSERT INTO translations VALUES ('menu', 'save', 'en', 'Save'), ('menu', 'save', 'pl', 'Zapisz'),"
                + " ('menu', 'save-as', 'en', 'Save as'), ('toolbar', 'save', 'en', 'SAVE'),"
                + " ('dialog', 'autosave', 'en', 'autosave'), ('dialog', 'autosave', 'pl', 'Autosave'),"
                + " ('menu', 'open', 'en', 'Open')");
        session = new Session(connection);
    }

    /** A failed test may leave dialogs open; closing them lets the next test find its own. */
    @AfterEach
    void closeWhatIsLeftOpen() throws Exception {
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    private void open(Session session, String text) throws Exception {
        // Dialogs without an owner share Swing's hidden owner frame, which disposes all of them again
        // once the last one has closed; letting that finish keeps it from racing the new dialog.
        edt(() -> null);
        // The constructor must not run on the test thread or the event thread: it would block the
        // test, or block the events the test needs.
        opened = new FutureTask<InternationalizationFrame>(() -> new InternationalizationFrame(null, session, text));
        new Thread(opened).start();
        // await gives null after ten seconds if no dialog shows, and every later lookup on it then
        // fails.
        dialog = (InternationalizationFrame) await(window -> window instanceof InternationalizationFrame);
        // Lets events queued while the dialog was being shown run before the test reads it.
        edt(() -> null);
    }

    /** Waits up to ten seconds for a showing window that the test wants. */
    private static Window await(Predicate<Window> wanted) throws InterruptedException {
        // 500 polls of 20 ms make the ten seconds.
        for (int wait = 0; wait < 500; wait++) {
            Thread.sleep(20);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && wanted.test(window)) {
                    return window;
                }
            }
        }
        return null;
    }

    private String closedWith() throws Exception {
        // A dialog still open after ten seconds fails the test with a TimeoutException instead of
        // hanging it.
        return opened.get(10, TimeUnit.SECONDS).getReplacement();
    }

    private static <T> T edt(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<T>(action);
        // Must be called from the test thread; the helper is never used on the event thread
        // itself.
        SwingUtilities.invokeAndWait(task);
        // Rethrows anything the action threw, wrapped in an ExecutionException, so assertion
        // failures inside it reach the test.
        return task.get();
    }

    /** The index-th component of the type in the window's tree order; a negative index counts from the end. */
    private static <T> T find(Container root, Class<T> type, int index) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        // With five labels, index -1 becomes 5 + -1 = 4, the last one.
        return found.get(index < 0 ? found.size() + index : index);
    }

    /**
     * Depth first, with each container listed before its own children, which is the order the
     * indexes in the class comment count in.
     */
    private static <T> void collect(Container parent, Class<T> type, List<T> found) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    private JComboBox combo(int index) {
        return find(dialog, JComboBox.class, index);
    }

    private JTable table(int index) {
        return find(dialog, JTable.class, index);
    }

    private JTextField keyField() {
        return find(dialog, JTextField.class, 2);
    }

    /**
     * The status line is the last label in tree order.
     */
    private String status() {
        return find(dialog, JLabel.class, -1).getText();
    }

    private void click(String text) {
        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        collect(dialog, AbstractButton.class, buttons);
        // Clicks every button with that caption, not only the first.
        for (AbstractButton button : buttons) {
            if (button.getText().equals(text)) {
                button.doClick();
            }
        }
    }

    /** Picks the language through its combo, as a user would. */
    private void pick(String code) throws Exception {
        edt(() -> {
            for (int i = 0; i < combo(0).getItemCount(); i++) {
                // Items read as "en (English)", so the code plus a space matches only that
                // language's item.
                if (combo(0).getItemAt(i).toString().startsWith(code + " ")) {
                    combo(0).setSelectedIndex(i);
                }
            }
            return null;
        });
    }

    /**
     * Cells are read as strings; an empty translation comes back as null.
     */
    private List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add((String) table.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void opensWithLanguagesCategoriesAndTheRememberedLanguagesMatches() throws Exception {
        open(session, "Save");
        // Items are "code (name)" in code order.
        assertEquals("[en (English), pl (Polski)]", edt(() -> List.of(combo(0).getItemAt(0), combo(0).getItemAt(1)).toString()));
        assertEquals(List.of("dialog", "menu", "toolbar"), edt(() -> List.of(combo(1).getItemAt(0), combo(1).getItemAt(1), combo(1).getItemAt(2))));
        assertEquals(3, edt(() -> combo(2).getItemCount()));
        // One translation row per language, in code order.
        assertEquals(List.of("en", "pl"), edt(() -> column(table(1), 0)));
        // Leaves English chosen, so the next opening searches English texts.
        pick("en");
        edt(() -> { click("Cancel"); return null; });
        closedWith();

        open(session, "Save");
        // A partial search for "Save" in English: the exact match, then the case-only one, then
        // the entries that merely contain it.
        assertEquals(List.of("save", "save", "autosave", "save-as"), edt(() -> column(table(0), 1)));
        // The dialog's text starts out as the chosen language's translation.
        assertEquals("Save", edt(() -> table(1).getValueAt(0, 1)));
    }

    @Test
    void pickingALanguageMovesTheTextAndSearchesThatLanguage() throws Exception {
        open(session, "Save");
        pick("en");
        // Switching to Polish moves the text to the pl row and clears the en row.
        pick("pl");
        assertEquals(List.of("en", "pl"), edt(() -> column(table(1), 0)));
        assertEquals(Arrays.asList(null, "Save"), edt(() -> column(table(1), 1)));
        // Only "Autosave" contains "Save" among the Polish texts.
        assertEquals(List.of("Autosave"), edt(() -> column(table(0), 2)));
    }

    @Test
    void searchByValueSortsExactThenCaseOnlyThenTheRestAndTintsThem() throws Exception {
        open(session, "Save");
        // Picking Polish first makes the later pick of English a real change, whatever language
        // was left behind.
        pick("pl");
        pick("en");
        assertEquals(List.of("Save", "SAVE", "autosave", "Save as"), edt(() -> column(table(0), 2)));
        List<Color> tints = edt(() -> {
            List<Color> colors = new ArrayList<Color>();
            for (int row = 0; row < table(0).getRowCount(); row++) {
                // prepareRenderer returns the cell component coloured as the table would paint it.
                colors.add(table(0).prepareRenderer(table(0).getCellRenderer(row, 0), row, 0).getBackground());
            }
            return colors;
        });
        Color green = new Color(216, 255, 216), yellow = new Color(255, 255, 216), red = new Color(255, 216, 216);
        // Green for the exact match, yellow for the case-only one, red for the rest.
        assertEquals(List.of(green, yellow, red, red), tints);
    }

    @Test
    void searchAllFromCategoryListsTheChosenCategory() throws Exception {
        open(session, "Save");
        pick("en");
        // The second radio button lists a whole category; the search category combo starts on its
        // first item, "dialog".
        edt(() -> { find(dialog, JRadioButton.class, 1).doClick(); return null; });
        assertEquals(List.of("autosave"), edt(() -> column(table(0), 2)));
        edt(() -> { combo(1).setSelectedItem("menu"); return null; });
        assertEquals(List.of("Save", "Open", "Save as"), edt(() -> column(table(0), 2)));
        edt(() -> { find(dialog, JRadioButton.class, 0).doClick(); return null; });
        // The first radio button returns to the value search and its four matches.
        assertEquals(4, edt(() -> table(0).getRowCount()));
    }

    @Test
    void doubleClickLoadsTheEntry() throws Exception {
        open(session, "Save");
        pick("en");
        edt(() -> {
            Rectangle cell = table(0).getCellRect(0, 0, true);
            // A single MOUSE_CLICKED event with click count 2 inside row 0, which holds menu/save,
            // acts as the double click.
            table(0).dispatchEvent(new MouseEvent(table(0), MouseEvent.MOUSE_CLICKED, 0, 0,
                    cell.x + 1, cell.y + 1, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // Both languages of the loaded entry fill the translations table.
        assertEquals(List.of("Save", "Zapisz"), edt(() -> column(table(1), 1)));
        assertEquals("menu", edt(() -> combo(2).getSelectedItem()));
        assertEquals("save", edt(() -> keyField().getText()));
    }

    @Test
    void statusLineShowsTheHintThenEachFormOfTheExpression() throws Exception {
        open(session, "Title");
        // An empty category still yields an expression, with "" as its category argument.
        edt(() -> { combo(2).setSelectedItem(""); return null; });
        assertEquals("Enter a key to build the expression", edt(this::status));
        edt(() -> { keyField().setText("title"); return null; });
        assertEquals("$#(\"title\", \"\")", edt(this::status));
        // Transformation index 2 wraps the expression in $text.toUpper.
        edt(() -> { combo(2).setSelectedItem("menu"); combo(3).setSelectedIndex(2); return null; });
        assertEquals("$text.toUpper($#(\"title\", \"menu\"))", edt(this::status));
        // The first check box drops the category argument; transformation index 0 leaves the
        // expression unwrapped.
        edt(() -> { find(dialog, JCheckBox.class, 0).doClick(); combo(3).setSelectedIndex(0); return null; });
        assertEquals("$#(\"title\")", edt(this::status));
    }

    @Test
    void okWritesTheTranslationsAndHandsBackTheExpression() throws Exception {
        open(session, "Hello");
        pick("en");
        // The English row already holds "Hello" from the dialog's text; row 1 is the Polish one.
        edt(() -> {
            combo(2).setSelectedItem("greetings");
            keyField().setText("hello");
            table(1).setValueAt("Cześć", 1, 1);
            click("OK");
            return null;
        });
        assertEquals("$#(\"hello\", \"greetings\")", closedWith());
        assertEquals(Map.of("en", "Hello", "pl", "Cześć"), session.langReadTranslations("greetings", "hello"));

        open(session, "Hello");
        // Reopening with "Hello" finds the entry just written.
        assertEquals(List.of("greetings"), edt(() -> column(table(0), 0)));
    }

    @Test
    void okWithoutAKeyOrWithAFailedWriteKeepsTheDialogOpen() throws Exception {
        // A connection of its own, so closing it breaks only this session while the shared one
        // keeps the database alive.
        Connection connection = DriverManager.getConnection(URL);
        open(new Session(connection), "Broken");
        // With an empty key OK does nothing, and the dialog stays open.
        edt(() -> { keyField().setText(""); click("OK"); return null; });
        assertTrue(edt(dialog::isShowing));

        connection.close();
        edt(() -> { keyField().setText("broken"); return null; });
        // invokeLater, because OK now shows a modal error box and invokeAndWait would wait until
        // it closed.
        SwingUtilities.invokeLater(() -> click("OK"));
        // Any other showing window is the error box.
        JOptionPane shown = find(await(window -> window != dialog), JOptionPane.class, 0);
        // The box shows the database error's message about the closed connection.
        assertTrue(edt(() -> shown.getMessage().toString()).contains("closed"));
        // Setting a value closes the option pane.
        edt(() -> { shown.setValue(JOptionPane.OK_OPTION); return null; });
        assertTrue(edt(dialog::isShowing));
        edt(() -> { click("Cancel"); return null; });
        assertNull(closedWith());
    }

    @Test
    void cancelEscapeAndCloseReturnNothingAndLeaveLanguageAndCategoryBehind() throws Exception {
        open(session, "Save");
        pick("pl");
        edt(() -> { combo(2).setSelectedItem("menu"); click("Cancel"); return null; });
        assertNull(closedWith());

        open(session, "Save");
        // Cancel still leaves the language and category behind for the next opening.
        assertEquals("pl (Polski)", edt(() -> combo(0).getSelectedItem().toString()));
        assertEquals("menu", edt(() -> combo(2).getSelectedItem()));
        pick("en");
        edt(() -> {
            keyField().setText("save");
            // Escape pressed in the key field closes the dialog with no replacement, even with a
            // key typed.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(keyField(), new KeyEvent(keyField(),
                    KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        assertNull(closedWith());

        open(session, "Save");
        assertEquals("en (English)", edt(() -> combo(0).getSelectedItem().toString()));
        // Closing the window also hands back nothing and disposes the dialog.
        edt(() -> { keyField().setText("save"); dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
        assertNull(closedWith());
        assertFalse(edt(dialog::isShowing));
    }
}
