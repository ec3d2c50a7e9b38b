/*
 * Click handler for the phone field's clear button: empties FeedbackDialog.telInput and hides the
 * tapped button.
 */
package app.dialog;

import android.view.View;

final class ClearTelClickListener implements View.OnClickListener {
	final View clearButton;
	final FeedbackDialog owner;

	ClearTelClickListener(FeedbackDialog owner, View clearButton) {
		this.owner = owner;
		this.clearButton = clearButton;
	}

	@Override
	public final void onClick(View view) {
		this.owner.telInput.setText("");
		this.clearButton.setVisibility(View.GONE);
	}
}
