package solvitix.project;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import torn.omea.framework.errors.OmeaException;

/**
 * The editor's session with a project's translations, stored through JDBC in the tables of
 * schema.sql. An entry is a category and key with one text per language; a null category is
 * stored as the empty one. Every SQLException is rethrown as an OmeaException.
 */
public class Session {
    private final Connection connection;

    public Session(Connection connection) {
        this.connection = connection;
    }

    /**
     * Element 0 is the language map (code to name, by code) and element 1 the sorted category set,
     * both only when withLists is true; element 2 holds the rows {category, key, translation} in
     * the language whose translation equals the text ignoring case, or contains it when partial.
     */
    public Object[] langSearchByValue(boolean withLists, String language, String text, boolean partial)
            throws OmeaException {
        String pattern = text.replace("!", "!!").replace("%", "!%").replace("_", "!_");
        return withRows(withLists, query(
                "SELECT category, entry_key, text FROM translations"
                        + " WHERE language = ? AND LOWER(text) LIKE LOWER(?) ESCAPE '!'",
                language, partial ? "%" + pattern + "%" : pattern));
    }

    /**
     * The same shape as langSearchByValue; element 2 holds every entry of the category.
     */
    public Object[] langGetAllFromCategory(boolean withLists, String language, String category)
            throws OmeaException {
        return withRows(withLists, query(
                "SELECT category, entry_key, text FROM translations WHERE language = ? AND category = ?",
                language, category));
    }

    public Map<String, String> langReadTranslations(String category, String key) throws OmeaException {
        Map<String, String> translations = new TreeMap<String, String>();
        for (Object[] row : query("SELECT language, text FROM translations WHERE category = ? AND entry_key = ?",
                category, key)) {
            translations.put((String) row[0], (String) row[1]);
        }
        return translations;
    }

    /**
     * Replaces the entry's translations in one transaction; null and empty translations are left
     * out.
     */
    public void langWriteTranslations(String category, String key, Map<String, String> translations)
            throws OmeaException {
        String storedCategory = category != null ? category : "";
        try {
            connection.setAutoCommit(false);
            try {
                update("DELETE FROM translations WHERE category = ? AND entry_key = ?", storedCategory, key);
                for (Map.Entry<String, String> entry : translations.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().length() > 0) {
                        update("INSERT INTO translations (category, entry_key, language, text) VALUES (?, ?, ?, ?)",
                                storedCategory, key, entry.getKey(), entry.getValue());
                    }
                }
                connection.commit();
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new OmeaException(e);
        }
    }

    private Object[] withRows(boolean withLists, List<Object[]> rows) throws OmeaException {
        if (!withLists) {
            return new Object[] { null, null, rows };
        }
        Map<String, String> languages = new TreeMap<String, String>();
        for (Object[] row : query("SELECT code, name FROM languages")) {
            languages.put((String) row[0], (String) row[1]);
        }
        Set<String> categories = new TreeSet<String>();
        for (Object[] row : query("SELECT DISTINCT category FROM translations")) {
            categories.add((String) row[0]);
        }
        return new Object[] { languages, categories, rows };
    }

    private List<Object[]> query(String sql, String... parameters) throws OmeaException {
        try (PreparedStatement statement = prepare(sql, parameters); ResultSet resultSet = statement.executeQuery()) {
            List<Object[]> rows = new ArrayList<Object[]>();
            while (resultSet.next()) {
                Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
                for (int column = 0; column < row.length; column++) {
                    row[column] = resultSet.getString(column + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new OmeaException(e);
        }
    }

    private void update(String sql, String... parameters) throws SQLException {
        try (PreparedStatement statement = prepare(sql, parameters)) {
            statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, String... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            statement.setString(i + 1, parameters[i]);
        }
        return statement;
    }
}
