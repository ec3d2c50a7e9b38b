/*
 * Builds and shows a feedback form with name, phone and note fields, then hands user actions to
 * helper listeners that read its package-private fields. show() creates the dialog, inflates the
 * layout, binds the inputs, and attaches submit, close and per-field clear handlers plus text
 * watchers for the clear buttons. Submit, close and cancel all end in dismiss(), and pass either
 * the filled request or null to the FeedbackCallback. show() must run before dismiss(), which
 * reads dialog without a null check.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.model.FeedbackRequest;

import paipaile.sokuba.zj.R;

public final class FeedbackDialog {
	private View contentView;
	Context context;
	private AlertDialog dialog = null;
	EditText telInput;
	/**
	 * Request passed to show(); submit writes the form values into it and hands it to the
	 * callback.
	 */
	FeedbackRequest request;
	private String requestId;
	/**
	 * Receives the outcome; when null, submit, close and cancel only dismiss.
	 */
	FeedbackCallback listener;
	EditText noteInput;
	EditText nameInput;

	public FeedbackDialog(Context context, FeedbackCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Only dismisses when visible, so repeated calls from several handlers are no-ops.
	 */
	public final void dismiss() {
		if (this.dialog.isShowing())
			this.dialog.dismiss();
	}

	public final void show(String requestId, FeedbackRequest request) {
		this.requestId = requestId;
		this.request = request;
		ContextThemeWrapper wrappedContext = new ContextThemeWrapper(
				this.context, R.style.wm_check_dialog);

		this.dialog = new AlertDialog.Builder(wrappedContext)
				.create();
		// Shown before the content is set so the AlertDialog has built its window; setContentView
		// below then replaces its default layout.
		dialog.show();

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.wm_pop_report, null);
		this.nameInput = (EditText) this.contentView
				.findViewById(R.id.report_name);
		this.telInput = (EditText) this.contentView
				.findViewById(R.id.report_tel);
		this.noteInput = (EditText) this.contentView
				.findViewById(R.id.report_note);

		View submitView = this.contentView.findViewById(R.id.btn_submit);
		if (submitView != null) {
			submitView.setOnClickListener(new FeedbackSubmitClickListener(
					this));
		}
		View closeView = this.contentView.findViewById(R.id.btn_close);
		if (closeView != null) {
			closeView.setOnClickListener(new FeedbackCloseClickListener(
					this));
		}
		View clearNameView = this.contentView.findViewById(R.id.btn_input_name_close);
		if (clearNameView != null) {
			clearNameView.setOnClickListener(new ClearNameClickListener(
					this, clearNameView));
		}
		 View clearTelView = this.contentView.findViewById(R.id.btn_input_tel_close);
		if (clearTelView != null) {
			clearTelView.setOnClickListener(new ClearTelClickListener(
					this, clearTelView));
		}
		 View clearNoteView = this.contentView.findViewById(R.id.btn_input_note_close);
		if (clearNoteView != null) {
			clearNoteView.setOnClickListener(new ClearNoteClickListener(
					this, clearNoteView));
		}
		// Each watcher toggles the matching clear button as its field empties or fills.
		this.nameInput.addTextChangedListener(new NameTextWatcher(this,
				clearNameView));
		this.telInput.addTextChangedListener(new TelTextWatcher(this,
				clearTelView));
		this.noteInput.addTextChangedListener(new NoteTextWatcher(this,
				clearNoteView));
		if (this.dialog != null) {
			Window window = this.dialog.getWindow();
			// Width fills the screen and height wraps the form.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setContentView(this.contentView);
			this.dialog.setOnKeyListener(new FeedbackKeyListener(this));
			this.dialog.setOnCancelListener(new FeedbackCancelListener(this));
			// allow the input fields to receive focus and bring up the soft keyboard
			int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			 flag |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
			window.clearFlags(flag);
	    }

	}

}
