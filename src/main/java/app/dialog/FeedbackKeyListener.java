/*
 * On the back key, tells the owner's listener null and dismisses the dialog, as the close button
 * does. It consumes both key-down and key-up, so the dialog's own back handling never runs.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the report dialog on the back key, like its close button.
 */
final class FeedbackKeyListener implements DialogInterface.OnKeyListener {
	final FeedbackDialog owner;

	FeedbackKeyListener(FeedbackDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Acting only on key-up makes one press fire once. Returning true for key-down as well
		// keeps the default cancel from running first.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (this.owner.listener != null) {
				this.owner.listener.onResult(null);
			}
			this.owner.dismiss();
		}
		return true;
	}
}
