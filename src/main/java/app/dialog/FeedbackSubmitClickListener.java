/*
 * Submit handler that checks the three feedback fields in order and, when all have text, copies
 * them into the dialog's request and passes it to the callback.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;

final class FeedbackSubmitClickListener implements View.OnClickListener {
	final FeedbackDialog owner;

	FeedbackSubmitClickListener(FeedbackDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (this.owner.listener != null) {
			String name = this.owner.nameInput.getEditableText().toString();
			String tel = this.owner.telInput.getEditableText().toString();
			String note = this.owner.noteInput.getEditableText().toString();
			// The first empty field wins: a message is shown and the method returns without
			// dismissing, so the form stays open.
			if (TextUtils.isEmpty(name)) {
				new ExitHelper(this.owner.context, 0).show("请输入您的姓名", 0);
				return;
			} else if (TextUtils.isEmpty(tel)) {
				new ExitHelper(this.owner.context, 0).show("请输入您的手机号", 0);
				return;
			} else if (TextUtils.isEmpty(note)) {
				new ExitHelper(this.owner.context, 0).show("请输入您的问题", 0);
				return;
			} else {
				if (this.owner.request != null) {
					// Apostrophes become backticks in name and note, so O'Neil becomes O`Neil; the
					// phone text is stored unchanged as extra.
					name = name.replace("'", "`");
					this.owner.request.setName(name);
					this.owner.request.setExtra(tel);
					note = note.replace("'", "`");
					this.owner.request.setContent(note);
				}
				this.owner.listener.onResult(this.owner.request);
			}
		}
		this.owner.dismiss();
	}
}
