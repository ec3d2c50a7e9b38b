/*
 * Holds a BaseActivity reference behind the DialogListener interface.
 */
package app.ui;

import app.dialog.DialogListener;

final class BaseActivityRef implements DialogListener {
	final BaseActivity activity;

	BaseActivityRef(BaseActivity paramBaseActivity) {
		activity = paramBaseActivity;
	}
}
