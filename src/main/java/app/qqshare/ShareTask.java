/*
 * Asynchronous share job: onPreExecute shows the activity's progress bar, doInBackground prepares
 * a local image file, and onPostExecute hides the bar and builds the share bundle for the type
 * given in params. The activity is held through a SoftReference, so the progress calls skip a
 * reference that has been cleared.
 */
package app.qqshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

import paipaile.sokuba.zj.TycApplication;

import app.common.BitmapEncoder;
import app.common.Constants;
import app.common.ImageComposer;
import app.common.PathResolver;
import app.ui.BaseActivity;

final class ShareTask extends AsyncTask {
	private SoftReference<BaseActivity> activityRef;
	private String imagePath;
	final QqShareManager owner;
	private JSONObject params;

	public ShareTask(QqShareManager owner, SoftReference activityRef,
			JSONObject params) {
		this.owner = owner;
		this.activityRef = activityRef;
		this.params = params;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		Bitmap img = null;
		String imageUrl = params.optString("", "");
		JSONArray resources = params.optJSONArray("modelParam");
		// Without an image string nothing is decoded and the result stays null; when decoding
		// fails, the composite step is skipped too.
		if (!TextUtils.isEmpty(imageUrl)) {
			String imagePath = PathResolver.resolve(imageUrl);
			if (!TextUtils.isEmpty(imagePath)) {
				img = BitmapFactory.decodeFile(imagePath);
				if (resources != null && img != null) {
					// The modelParam entries are composited onto the decoded bitmap by
					// ImageComposer.
					img = ImageComposer.composite(img, resources);
				}
			}
		}
		if (img != null) {
			// The saved file path becomes the task result passed to onPostExecute.
			imagePath = BitmapEncoder.save(img, 75, Constants.SHARE_IMAGE_DIR);
		}
		
		return imagePath;
	}

	@Override
	protected final void onPostExecute(Object res) {
		String imagePath = (String) res;
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.closeProgressBar();
		}
		int type = params.optInt("type");
		String title = params.optString("title", "");
		String content = params.optString("description", "");
		String url = params.optString("url", "");
		Bundle bundle = null;
		// Type 1 sends a link share with title, summary, target URL and the img URL; type 2 sends
		// only the local image and needs a saved path; any other type leaves bundle null, and
		// nothing is sent.
		switch (type) {
		case 1:
			bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", title);
			bundle.putString("imageUrl", params.optString("img", ""));
			bundle.putString("summary", content);
			bundle.putString("targetUrl", url);
			bundle.putString("appName", TycApplication.appName);
			bundle.putInt("cflag", 2);
			break;
		case 2:
			if (!TextUtils.isEmpty(imagePath)) {
				bundle = new Bundle();
				bundle.putInt("req_type", 5);
				bundle.putString("imageLocalUrl", imagePath);
				bundle.putString("appName", TycApplication.appName);
				bundle.putInt("cflag", 2);
				break;
			}
		}
		// Exceptions from the SDK are swallowed, so a failed call produces no feedback here.
		if ((bundle != null) && (this.owner.tencent != null))
			try {
				this.owner.tencent.shareToQQ(activity, bundle, null);
			} catch (Exception ignored) {
			}
	}

	@Override
	protected final void onPreExecute() {
		BaseActivity badActivity = this.activityRef.get();
		if (badActivity != null)
			badActivity
					.showProgressBar(this.params.optString("loading"), true);
	}
}
