package solvitix.util;

import java.util.ResourceBundle;

/**
 * The editor's own texts, read from the solvitix/util/language properties bundle.
 */
public class Language {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("solvitix.util.language");

    public static String getText(String key) {
        return BUNDLE.getString(key);
    }
}
