/*
 * Shows a progress popup with a message, sized from the screen width, whose back key closes it
 * only when show() was given cancelable true. Each show() first dismisses any dialog still
 * showing, then builds a new one. dismiss() checks for null and can be called before show().
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public final class ProgressDialog {
	private View contentView;
	private Context context;
	private DialogListener callback;
	private Dialog dialog = null;
	/**
	 * Read by ProgressKeyListener; set on each show().
	 */
	boolean cancelable;
	private TextView messageView;
	private String pendingTag;

	public ProgressDialog(Context context, DialogListener callback) {
		this.context = context;
		this.callback = callback;
	}

	public final void dismiss() {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	public final void show(String pendingTag, String message,
			boolean cancelable) {

		// Replacing a visible dialog avoids stacking two progress popups on top of each other.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		this.pendingTag = pendingTag;
		this.cancelable = cancelable;
		ContextThemeWrapper context = new ContextThemeWrapper(this.context,
				R.style.progress_bar);

		this.dialog = new AlertDialog.Builder(context).create();
		this.dialog.show();

		// The platform cancel paths are turned off; the back key is handled by ProgressKeyListener
		// instead.
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater
				.inflate(R.layout.ymb_progressbar, null);
		if (this.dialog != null) {
			Window window = this.dialog.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setContentView(this.contentView);

			// sizes are scaled from a 360-wide design
			View myProgressView = this.contentView
					.findViewById(R.id.myProgressView);
			ViewGroup.LayoutParams layoutParams = myProgressView
					.getLayoutParams();
			// Multiplying before dividing keeps integer precision: a 720-pixel screen gives
			// 720*108/360 = 216 pixels, whereas 108/360 alone would be 0.
			int newsize = TycApplication.screenWidth * 108 / 360;
			layoutParams.height = newsize;
			layoutParams.width = newsize;
			myProgressView.setLayoutParams(layoutParams);

			ProgressBar myProgrssBar = (ProgressBar) this.contentView
					.findViewById(R.id.myProgressBar);
			layoutParams = myProgrssBar.getLayoutParams();
			// Same scaling for the spinner: 720*30/360 = 60 pixels on a 720-wide screen.
			int progressBarSize = TycApplication.screenWidth * 30 / 360;
			layoutParams.height = progressBarSize;
			layoutParams.width = progressBarSize;
			myProgrssBar.setLayoutParams(layoutParams);

			// The message view is found by tag, and setting the text is skipped if the layout has
			// no such tag.
			this.messageView = ((TextView) this.contentView
					.findViewWithTag("text"));
			if (this.messageView != null) {
				this.messageView.setText(message);
			}
			this.dialog.setOnKeyListener(new ProgressKeyListener(this));
		}

	}

}
