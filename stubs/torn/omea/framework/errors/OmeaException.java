/*
 * Stand-in for the maker's framework exception (not served by any registry): a checked exception
 * that carries the error's message and cause.
 */
package torn.omea.framework.errors;

public class OmeaException extends Exception {
    public OmeaException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
