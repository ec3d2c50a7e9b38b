/*
 * Marker type with no methods; ProgressDialog keeps an instance as its callback.
 */
package app.dialog;

public interface DialogListener {
}
