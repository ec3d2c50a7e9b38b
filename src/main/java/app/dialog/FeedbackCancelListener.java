/*
 * When the feedback dialog is cancelled, for example by a touch outside, passes null to the
 * callback if one is set, then dismisses.
 */
package app.dialog;

import android.content.DialogInterface;

final class FeedbackCancelListener implements DialogInterface.OnCancelListener {
	final FeedbackDialog owner;

	FeedbackCancelListener(FeedbackDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (this.owner.listener != null) {
			this.owner.listener.onResult(null);
		}
		this.owner.dismiss();
	}
}
