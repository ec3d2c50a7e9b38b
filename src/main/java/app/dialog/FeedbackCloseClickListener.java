/*
 * Close button handler that acts like a cancel: passes null to the callback if one is present,
 * then dismisses the dialog.
 */
package app.dialog;

import android.view.View;

final class FeedbackCloseClickListener implements View.OnClickListener {
	final FeedbackDialog owner;

	FeedbackCloseClickListener(FeedbackDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (this.owner.listener != null) {
			this.owner.listener.onResult(null);
		}
		this.owner.dismiss();
	}
}
