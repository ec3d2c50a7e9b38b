/*
 * Click handler for the note field's clear button: empties FeedbackDialog.noteInput and hides that
 * same button until text returns.
 */
package app.dialog;

import android.view.View;

final class ClearNoteClickListener implements View.OnClickListener {
	final View clearButton;
	final FeedbackDialog owner;

	ClearNoteClickListener(FeedbackDialog owner, View clearButton) {
		this.owner = owner;
		this.clearButton = clearButton;
	}

	@Override
	public final void onClick(View view) {
		this.owner.noteInput.setText("");
		this.clearButton.setVisibility(View.GONE);
	}
}
