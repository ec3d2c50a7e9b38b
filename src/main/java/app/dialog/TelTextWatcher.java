/*
 * Text watcher for the phone field that keeps its clear button visible only while the field
 * contains text.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class TelTextWatcher implements TextWatcher {
	final View clearButton;
	final FeedbackDialog owner;

	TelTextWatcher(FeedbackDialog owner, View clearButton) {
		this.owner = owner;
		this.clearButton = clearButton;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {
		// Called on each change, including the clear handler's setText(""), so the button hides
		// whenever the field becomes empty.
		if (TextUtils.isEmpty(charSequence)) {
			this.clearButton.setVisibility(View.GONE);
		} else {
			this.clearButton.setVisibility(View.VISIBLE);
		}
	}
}
