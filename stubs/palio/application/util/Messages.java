/*
 * Stand-in for the maker's message boxes (not served by any registry): shows an error's message in
 * a modal error box.
 */
package palio.application.util;

import javax.swing.JOptionPane;

import torn.omea.framework.errors.OmeaException;

public class Messages {
    public static void showErrorMessage(OmeaException e) {
        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
