/*
 * Click handler for the name field's clear button: empties FeedbackDialog.nameInput and hides the
 * button that was tapped.
 */
package app.dialog;

import android.view.View;

final class ClearNameClickListener implements View.OnClickListener {
	final View clearButton;
	final FeedbackDialog owner;

	ClearNameClickListener(FeedbackDialog owner, View clearButton) {
		this.owner = owner;
		this.clearButton = clearButton;
	}

	@Override
	public final void onClick(View view) {
		this.owner.nameInput.setText("");
		this.clearButton.setVisibility(View.GONE);
	}
}
