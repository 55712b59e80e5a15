/*
 * Checked exception with an optional message and no added state.
 */
package jp.brivator.tred.plugins;

public class TCancelException extends Exception {
    public TCancelException() {
        super();
    }
    public TCancelException(String message) {
        super(message);
    }
}
