/*
 * Key handler for ProgressDialog that dismisses it on release of the back key, but only when the
 * dialog was shown as cancelable.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressKeyListener implements DialogInterface.OnKeyListener {
	final ProgressDialog owner;

	ProgressKeyListener(ProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)
				&& (this.owner.cancelable)) {
			this.owner.dismiss();
		}
		// Returning true consumes every key, so back does nothing in other cases.
		return true;
	}
}
