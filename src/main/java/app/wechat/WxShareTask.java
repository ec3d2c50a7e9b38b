/*
 * Prepares the bitmaps for a WeChat share off the main thread, then builds and sends the message.
 * onPreExecute shows a progress bar with the "loading" text. doInBackground loads or composes the
 * images and returns them as {thumb, image}. onPostExecute closes the bar, chooses scene and media
 * type from the JSON, and sends. The activity is held through a SoftReference, so every use checks
 * it for null.
 */
package app.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.common.ImageComposer;
import app.common.PathResolver;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

import app.ui.BaseActivity;

/**
 * WxShareTask (sharing in background)
 */
final class WxShareTask extends AsyncTask<Void, Void, Bitmap[]> {

	public WxShareTask(WxApiManager wxApiManager,
			SoftReference<BaseActivity> softReference, JSONObject jsonObject,
			IWXAPI api) {
		super();
		this.manager = wxApiManager;
		this.activityRef = softReference;
		this.params = jsonObject;
		this.api = api;
	}

	@Override
	protected final Bitmap[] doInBackground(Void... params) {
		Bitmap image = null, thumb = null;
		String imagePath = this.params.optString("img", "");
		String bigImgPath = this.params.optString("bigImg", "");
		boolean isDefaultIcon = this.params.optBoolean("useIcon");
		JSONArray jsonDesc = this.params.optJSONArray("modelParam");
		String path = null;

		// Only one source is used, in this order: bigImg, then img, then the app icon when useIcon
		// is true.
		if (!TextUtils.isEmpty(bigImgPath)) {
			path = PathResolver.resolve(bigImgPath);
			if (!TextUtils.isEmpty(path)) {
				image = BitmapFactory.decodeFile(path);
				// Without modelParam the decoded image is kept as it is and no thumbnail is made.
				// If composite fails, it recycles nothing and returns null, so image becomes null.
				if (jsonDesc != null && image != null) {
					image = ImageComposer.composite(image, jsonDesc);
					if (image != null) {
						// 生成150x150缩略图
						thumb = Bitmap
								.createScaledBitmap(image, 150, 150, true);
					}
				}
			}
		} else if (!TextUtils.isEmpty(imagePath)) {
			path = PathResolver.resolve(imagePath);
			if (!TextUtils.isEmpty(path)) {
				this.imagePath = path;
				// This branch yields only a thumbnail; image stays null, so a type 2 share from
				// img sends nothing.
				Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
				// A file that does not decode gives no thumbnail.
				if (sourceBitmap != null) {
					thumb = Bitmap
							.createScaledBitmap(sourceBitmap, 150, 150, true);
					sourceBitmap.recycle();
				}
			}
		} else if (isDefaultIcon) {
			// 使用应用图标作为缩略图
			Bitmap sourceBitmap = BitmapFactory.decodeResource(
					TycApplication.getAppContext().getResources(),
					R.drawable.ic_launcher);
			thumb = Bitmap.createScaledBitmap(sourceBitmap, 150, 150, true);
			sourceBitmap.recycle();
		}
		return new Bitmap[] { thumb, image };
	}

	@Override
	protected final void onPostExecute(Bitmap[] result) {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.closeProgressBar();
		}

		Bitmap thumb = result[0];
		Bitmap image = result[1];
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = new WXMediaMessage();
		int shareType = params.optInt("type");
		int shareScene = params.optInt("scene");
		// Scene 0 or any unknown value falls back to the chat session.
		int scene = SendMessageToWX.Req.WXSceneSession;
		String title = params.optString("title", "");
		String description = params.optString("description", "");
		String linkUrl = params.optString("url", "");
		String prefix = "";
		switch (shareScene) {
		case 1:
			scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 2:
			scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case 3:
			scene = SendMessageToWX.Req.WXSceneFavorite;
			break;
		default:
			break;
		}

		// Types 1 to 6 are handled. Any other type leaves prefix empty, so the request below is
		// never sent.
		switch (shareType) {
		case 1:
			prefix = "text";
			WXTextObject textObj = new WXTextObject();
			textObj.text = description;
			msg.mediaObject = textObj;
			msg.description = description;
			break;
		case 2:
			if (image != null) {
				prefix = "img";
				WXImageObject iconObj = new WXImageObject(image);
				msg.mediaObject = iconObj;
				if (thumb != null) {				
					// Image shares use JPEG for the thumbnail; the other types use PNG.
					msg.thumbData = WxApiManager.compressJpeg(thumb);
				}
			} else {
				// Returns after the progress bar is already closed, so the user sees it end
				// without a share.
				return;
			}
			break;
		case 3:
			prefix = "music";
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = linkUrl;
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				// Compressing recycles thumb, so it can be used only once.
				msg.thumbData = WxApiManager.compressPng(thumb);
			}
			break;
		case 4:
			prefix = "video";
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = linkUrl;
			msg.mediaObject = video;
			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				msg.thumbData = WxApiManager.compressPng(thumb);
			}
			break;
		case 5:
			prefix = "webpage";
			WXWebpageObject standardObj = new WXWebpageObject();
			standardObj.webpageUrl = linkUrl;
			msg.mediaObject = standardObj;
			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				msg.thumbData = WxApiManager.compressPng(thumb);
			}
			break;
		case 6:
			prefix = "webpage";
			WXMiniProgramObject miniObj = new WXMiniProgramObject();
			miniObj.webpageUrl = linkUrl;
			miniObj.userName = params.optString("userName", "");
			miniObj.path = params.optString("path", "");
			msg.mediaObject = miniObj;
			msg.title = title;
			msg.description = description;
			// A mini-program card prefers the full composed image as its thumbnail. compressJpeg
			// recycles that image afterwards.
			if (image != null) {				
				msg.thumbData = WxApiManager.compressJpeg(image);	
			} else if (thumb != null){
				msg.thumbData = WxApiManager.compressPng(thumb);
			}
			break;
		default:
			break;
		}
		
		if (!TextUtils.isEmpty(prefix)) {
			// For example, "img" followed by the current millisecond count, which keeps
			// transactions distinct across shares.
			req.transaction = prefix + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			api.sendReq(req);
		}
	}

	@Override
	protected final void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.showProgressBar(params.optString("loading"), true);
		}
	}

	/**
	 * The SDK instance that WxApiManager registered and passed in; onPostExecute sends through it.
	 */
	private IWXAPI api;
	private SoftReference<BaseActivity> activityRef;
	final WxApiManager manager;
	private JSONObject params;
	private String imagePath;
}
