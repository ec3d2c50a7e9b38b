/*
 * Lazily creates one shared manager holding a Tencent client and a QqShareListener, starts
 * ShareTask to prepare and send a share, and forwards activity results to the SDK with that same
 * listener.
 */
package app.qqshare;

import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

import paipaile.sokuba.zj.TycApplication;

import app.ui.BaseActivity;
import app.wechat.WxApiManager;

public final class QqShareManager {
	private static boolean initialized = false;
	Tencent tencent;
	private IUiListener listener;
	static QqShareManager instance;
	private String sourceName;

	private QqShareManager() {
	}

	public static final QqShareManager getInstance() {
		if (instance == null)
			init(TycApplication.getAppContext(), "");
		return instance;
	}

	/**
	 * Does nothing before getInstance() has run, so results that arrive earlier are dropped.
	 */
	public static void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if ((instance == null) || (instance.tencent == null))
			return;
		Tencent.onActivityResultData(requestCode, resultCode, data,
				instance.listener);
	}

	/**
	 * Synchronized together with the initialized flag, so concurrent first calls create only one
	 * instance.
	 */
	private static synchronized void init(Context context, String appId) {
		if (!initialized) {
			instance = new QqShareManager();
			instance.tencent = Tencent.createInstance(appId, context);
			instance.listener = new QqShareListener();
			initialized = true;
		}
	}

	public final int share(BaseActivity activity, String sourceName,
			String params) {
		// Returns 0 when QQ is not installed, 1 once ShareTask starts, and 2 when parsing params
		// or starting the task throws.
		int result = 0;
		if (this.tencent.isQQInstalled(activity)) {
			this.sourceName = sourceName;
			WxApiManager.getInstance().setPendingState(sourceName);
			try {
				JSONObject json = new JSONObject(params);
				new ShareTask(this, new SoftReference(activity),
						json).execute(new Void[0]);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
				result = 2;
			}
		}

		return result;
	}
}
