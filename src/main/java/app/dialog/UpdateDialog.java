/*
 * Shows a full-screen update prompt with a title, a message and two buttons, and hands button and
 * key events to UpdateConfirmClickListener, UpdateCancelClickListener and UpdateKeyListener.
 * show() stores its arguments in package-private fields that those listeners read, so the fields
 * are set before the listeners are attached. Platform cancel is off, so only the listeners close
 * the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import paipaile.sokuba.zj.R;

import app.common.AppInstallChecker;
import app.common.Constants;

public final class UpdateDialog {
	Activity activity;
	/**
	 * Package URL; its file name also decides whether a downloaded copy is already present.
	 */
	String apkUrl = "";

	private View contentView;
	Dialog dialog = null;
	/**
	 * 1 marks a forced update: back is ignored and the left button exits.
	 */
	int forceUpdate = 0;

	private String leftButtonText;

	private String message;

	private TextView messageView;
	private String rightButtonText;
	private String title;

	private TextView titleView;
	private TextView contentTitleView;
	int versionCode = 0;

	public UpdateDialog(Activity activity) {
		this.activity = activity;
	}

	public final void show(int forceUpdate, String title, String message,
			String leftButtonText, String rightButtonText, String apkUrl,
			int versionCode) {
		this.forceUpdate = forceUpdate;
		this.title = title;
		this.message = message;
		this.leftButtonText = leftButtonText;
		this.rightButtonText = rightButtonText;
		this.apkUrl = apkUrl;
		this.versionCode = versionCode;

		ContextThemeWrapper context = new ContextThemeWrapper(this.activity,
				R.style.wm_check_dialog);

		this.dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		// Back is routed to UpdateKeyListener, which checks forceUpdate.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		this.contentView = this.activity.getLayoutInflater().inflate(
				R.layout.check_version_dialog, null);
		// MATCH_PARENT in both directions makes the layout cover the whole screen.
		this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.dialog.getWindow().setContentView(this.contentView);

		this.titleView = ((TextView) this.contentView.findViewWithTag("title"));
		this.contentTitleView = ((TextView) this.contentView
				.findViewWithTag("content_title"));
		// Hidden by default and shown only when the package file is already present.
		this.contentTitleView.setVisibility(View.GONE);

		this.messageView = ((TextView) this.contentView
				.findViewWithTag("content"));

		View buttonsView = this.contentView.findViewById(R.id.btns_dialog);
		TextView leftButton = (TextView) buttonsView.findViewWithTag("btn_left");
		TextView rightButton = (TextView) buttonsView.findViewWithTag("btn_right");

		// an already downloaded package shows the content title and hides the right button text
		File sdCard = Environment.getExternalStorageDirectory();
		// The expected file is DOWNLOAD_DIR under external storage plus the name AppInstallChecker
		// derives from apkUrl; both exists() and isFile() must hold, so a directory with that name
		// does not count.
		File saveDir = new File(sdCard + "/" + Constants.DOWNLOAD_DIR);
		String downFilename = AppInstallChecker.getFileName(this.apkUrl);
		File downFileName = new File(saveDir, downFilename);
		if (downFileName.exists() && downFileName.isFile()) {
			this.contentTitleView.setVisibility(View.VISIBLE);
			// The right button keeps its UpdateCancelClickListener even with an empty label.
			this.rightButtonText = "";
		}

		this.titleView.setText(this.title);
		this.messageView.setText(this.message);
		leftButton.setText(this.leftButtonText);
		rightButton.setText(this.rightButtonText);

		this.dialog.setOnKeyListener(new UpdateKeyListener(this));

		leftButton.setOnClickListener(new UpdateConfirmClickListener(
				this));

		rightButton.setOnClickListener(new UpdateCancelClickListener(
				this));

		this.dialog.show();
	}
}
