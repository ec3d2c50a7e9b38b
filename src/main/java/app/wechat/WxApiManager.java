/*
 * Lazily created singleton that caches one registered IWXAPI per app id and uses it to send WeChat
 * login, payment and share requests. Each request path checks that com.tencent.mm is installed,
 * registers the app id if new, then fetches the API through getApi. getApi also records the app id
 * through Constants.setWxAppId. pendingState remembers the state of the latest request so it can
 * be read back later through getPendingState. The package-level compress helpers serve WxShareTask
 * and recycle the bitmap they are given.
 */
package app.wechat;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppInstallChecker;
import app.common.Constants;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import paipaile.sokuba.zj.TycApplication;

import app.ui.BaseActivity;

/**
 * 微信API管理器
 * 
 */
public final class WxApiManager {

	/**
	 * 获取实例
	 * 
	 * @return WxApiManager实例
	 */
	public static final WxApiManager getInstance() {
		if (instance == null) {
			// Passing null creates the instance without registering any app id.
			WxApiManager.initialize(null);
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param appId
	 *            微信AppId，为空时只创建实例
	 */
	public synchronized static void initialize(String appId) {
		// The flag keeps later calls from replacing the instance and its cache; they can only
		// register further app ids.
		if (!initialized) {
			instance = new WxApiManager();
			initialized = true;
		}
		if (!TextUtils.isEmpty(appId)) {
			instance.registerApi(appId);
		}
	}
	
	private static boolean initialized;
	private static WxApiManager instance;

	private HashMap<String, IWXAPI> apiCache;

	private String pendingState;

	private WxApiManager() {
		apiCache = new HashMap<String, IWXAPI>();
	}

	/**
	 * 注册微信API
	 * 
	 * @param appId
	 *            微信AppId
	 */
	private void registerApi(String appId) {
		// An app id already in the cache is skipped, so each id is registered at most once.
		if (!TextUtils.isEmpty(appId) && !apiCache.containsKey(appId)) {
			IWXAPI api = WXAPIFactory.createWXAPI(
					TycApplication.getAppContext(), appId);
			api.registerApp(appId);
			apiCache.put(appId, api);
		}
	}

	/**
	 * 授权
	 * 
	 * @param appId
	 *            appid
	 * @param state
	 *            操作状态
	 * @return 0 未安装微信，1 请求已发送，2 发送失败
	 */
	public final int sendAuth(String appId, String state) {
		// Stays 2 when the app id is blank, so no API is cached, or when sendReq returns false.
		int result = 2;
		if (AppInstallChecker.isInstalled("com.tencent.mm")) {
			// 注册
			registerApi(appId);
			IWXAPI api = getApi(appId);
			if (api != null) {
				// Recorded before sending; each later auth, pay or share call overwrites it.
				pendingState = state;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = state;
				if (api.sendReq(req)) {
					result = 1;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * 微信支付接口
	 * 
	 * @param payInfo
	 *            支付信息
	 *            <p>
	 *            <code>
	 *            	payInfo.appid 开放平台Appid<br/>
	 *            	payInfo.partnerid 商户ID<br/>
	 *            	payInfo.prepayid 预支付交易会话ID<br/>
	 *            	payInfo.package 扩展字段，默认为Sign=WXPay<br/>
	 *            	payInfo.noncestr 随机字符串<br/>
	 *            	payInfo.timestamp 时间戳<br/>
	 *            	payInfo.sign 签名<br/>
	 *            	payInfo.timeExpire 订单过期时间<br/>
	 *            </code>
	 *            </p>
	 * @param state
	 *            操作状态
	 * @return 是否成功
	 */
	public final boolean pay(String payInfo, String state) {
		boolean result = false;
		// Returns false for an empty payInfo, malformed JSON, WeChat missing, a null parse result
		// or a blank partner id.
		if (!TextUtils.isEmpty(payInfo)) {
			try {
				WxPayInfo info = WxPayInfo.fromJson(new JSONObject(payInfo));
				if (!AppInstallChecker.isInstalled("com.tencent.mm") || info == null
						|| TextUtils.isEmpty(info.getPartnerId())) {
					return result;
				}
				String appId = info.getAppId();
				// 注册
				registerApi(appId);
				IWXAPI api = getApi(appId);
				if (api != null) {
					pendingState = state;
					PayReq req = new PayReq();
					req.appId = appId;
					req.partnerId = info.getPartnerId();
					req.prepayId = info.getPrepayId();
					req.packageValue = info.getPackageValue();
					req.nonceStr = info.getNonceStr();
					req.timeStamp = info.getTimestamp();
					req.sign = info.getSign();
					// True only means the SDK accepted the request for sending, not that payment
					// completed.
					result = api.sendReq(req);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 将位图压缩为PNG数据并回收位图
	 * 
	 * @param bitmap
	 *            原始位图
	 * @return 压缩结果
	 */
	static byte[] compressPng(Bitmap bitmap) {
		byte[] data;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled here, so callers must not draw or compress it again.
		bitmap.recycle();
		data = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 将位图压缩为JPEG数据并回收位图
	 * 
	 * @param bitmap
	 *            原始位图
	 * @return 压缩结果
	 */
	static byte[] compressJpeg(Bitmap bitmap) {
		byte[] data;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 70 keeps thumbnail data small at some loss of detail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output);
		bitmap.recycle();
		data = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取API实例
	 * 
	 * @param appId
	 *            微信AppId
	 * @return API实例
	 */
	private IWXAPI getApi(String appId) {
		IWXAPI api = null;
		if (!TextUtils.isEmpty(appId) && apiCache.containsKey(appId)) {
			// A side effect of every successful lookup: the id last used is what Constants stores.
			Constants.setWxAppId(
					TycApplication.getAppContext(),
					appId);
			api = apiCache.get(appId);
		}
		return api;
	}

	/**
	 * 处理微信分享接口
	 * 
	 * @param baseActivity
	 *            Activity
	 * @param state
	 *            操作状态
	 * @param jsonString
	 *            分享JSONObject序列化后的字符串
	 * @return 0 未安装微信，1 已开始分享，2 失败
	 */
	public final int shareMessage(BaseActivity baseActivity, String state,
			String jsonString) {
		int result = 2;
		if (AppInstallChecker.isInstalled("com.tencent.mm")) {
			// Set before the JSON is parsed, so it changes even when the share then fails with 2.
			pendingState = state;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				String appId = jsonObject.optString("appid");
				// 注册
				registerApi(appId);
				IWXAPI api = getApi(appId);
				if (api != null) {
					new WxShareTask(this,
							new SoftReference<BaseActivity>(baseActivity),
							jsonObject, api).execute();
					// 1 only means the background task was started; the message itself is sent
					// later by WxShareTask.
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * 设置挂起的状态（QQ分享的结果也经由同一广播回到页面）
	 * 
	 * @param state
	 *            操作状态
	 */
	public final void setPendingState(String state) {
		// Used when another share channel needs its state read back through the same field.
		pendingState = state;
	}

	/**
	 * 获取挂起的状态
	 * 
	 * @return 状态
	 */
	public final String getPendingState() {
		return pendingState;
	}
}
