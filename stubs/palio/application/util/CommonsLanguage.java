/*
 * Stand-in for the maker's shared application texts (not served by any registry): reads them from
 * the commons properties bundle beside this file.
 */
package palio.application.util;

import java.util.ResourceBundle;

public class CommonsLanguage {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("palio.application.util.commons");

    public static String getText(String key) {
        return BUNDLE.getString(key);
    }
}
