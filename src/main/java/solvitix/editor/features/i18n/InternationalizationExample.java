package solvitix.editor.features.i18n;

import java.sql.Connection;
import java.sql.DriverManager;

import solvitix.project.Session;

/**
 * Does the editor's part around the dialog: opens the database named by the i18n.jdbc.url system
 * property (by default an H2 file under target/ with the schema and the stubs/ sample data), then
 * opens the dialog once for each argument and prints the expression it hands back.
 */
public class InternationalizationExample {
    private static final String DEFAULT_URL = "jdbc:h2:./target/i18n;INIT="
            + "RUNSCRIPT FROM 'classpath:solvitix/project/schema.sql'\\;RUNSCRIPT FROM 'classpath:sample-data.sql'";

    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection(System.getProperty("i18n.jdbc.url", DEFAULT_URL))) {
            Session session = new Session(connection);
            for (String text : args) {
                String replacement = new InternationalizationFrame(null, session, text).getReplacement();
                System.out.println(replacement != null ? text + " -> " + replacement : text + ": no replacement");
            }
        }
    }
}
