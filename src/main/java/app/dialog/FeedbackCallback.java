/*
 * Gets the report dialog's result. FeedbackKeyListener passes null when the back key closes it.
 */
package app.dialog;

/**
 * Receives the outcome of the report dialog: the filled request, or null when it was closed.
 */
public interface FeedbackCallback {
	void onResult(Object result);
}
