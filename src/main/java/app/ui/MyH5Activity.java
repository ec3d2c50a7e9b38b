/*
 * Hosts one H5View web page with a header bar scaled to the screen, an optional loading cover, and
 * the H5Interface bridge, which writes this activity's package-private fields and posts to its
 * H5Handler. onCreate needs TycApplication.started (set by StartActivity) and a non-empty "url"
 * extra. Without either, it exits or finishes before any view, handler or receiver exists, which
 * is why later methods null-check h5View, handler and loadingPage. Back presses first run key-back
 * functions registered by the page. Lifecycle, network and header-button events reach the page as
 * syncPageContent calls or reloads. Album, camera and crop activities report through
 * onActivityResult, which crops or uploads images for the path the page stored in pendingPath.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elveza.view.H5View;
import cn.elveza.view.H5ViewListener;

import app.common.ActivityHolder;
import app.common.Constants;
import app.dialog.FeedbackCallback;
import app.dialog.FeedbackDialog;
import app.model.FeedbackRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import loader.ali.tool.LoadingHelper;
import loader.ali.tool.ReloadCallback;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public class MyH5Activity extends BaseActivity implements ReloadCallback{
	
	/**
	 * Flag from the opener's intent; closeMyPage puts it in its ACTION_CALL_JS broadcast.
	 */
	String receFlag;
	
	H5View h5View;
	/**
	 * JavaScript to run on a back press; keyBackDlFunc takes precedence, and each is cleared once
	 * it has run.
	 */
	String keyBackFunc, keyBackDlFunc;
	
	private View headerView;
	View headerMask;
	TextView titleView, rightButton;
	
	/**
	 * Created in onCreate only when a URL is present, so it is null if the activity finished
	 * early.
	 */
	H5Handler handler;
	
	/**
	 * Null when the intent set isOut, so every use checks it first.
	 */
	LoadingHelper loadingPage;
	boolean showLoading;
	
	/**
	 * The first closePageLoading(true) latches this to true, and this class never resets it.
	 */
	boolean loadFinished;
	
	//JhAlbumActivity模块使用
	String pendingPath;
	
	
	/**
	 * Returned to the page by getFailingUrl.
	 */
	String failingUrl;
	
	/**
	 * Registered in onCreate only once the page starts loading, and unregistered in onDestroy.
	 */
	private final BroadcastReceiver receiver = new H5ResultReceiver(this);
	
	FeedbackCallback reportCallback = new ReportResultCallback(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		ActivityHolder.getInstance().add(this);
        
        // If StartActivity has not run in this process, all held activities are exited with code
        // 99 and no view is set up.
        if (!TycApplication.started) {
        	ActivityHolder.getInstance().exit(99);
		} else {
	        setContentView(R.layout.h5_layout);
	        headerView = findViewById(R.id.my_header);
	        titleView = (TextView) headerView.findViewById(R.id.second_title);
	        rightButton = (TextView) headerView.findViewById(R.id.btn_right);
	        ImageView backImg = (ImageView) findViewById(R.id.back_white);
	        
	        // Sizes scale from a design width of 360 units. On a 1080 px screen the header is
	        // 1080*48/360 = 144 px, the padding 33 px, the back area 177 px wide, the title text
	        // 54 px and the button text 48 px.
	        int headerHeight = TycApplication.screenWidth * 48 / 360;
	        ViewGroup.LayoutParams params = headerView.getLayoutParams();
	        params.height = headerHeight;
	        headerView.setLayoutParams(params);
	        headerMask = findViewById(R.id.my_header_mask);
	        
	        int headerPadding = TycApplication.screenWidth * 11 / 360;
	        ViewGroup backParent = (ViewGroup) backImg.getParent();
	        params = backParent.getLayoutParams();
	        params.width = headerHeight + headerPadding;
	        backParent.setLayoutParams(params);
	        
	        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) backImg.getLayoutParams();
	        lparams.width = TycApplication.screenWidth * 11 / 360;
	        lparams.leftMargin = headerPadding;
	        backImg.setLayoutParams(lparams);
	        
	        titleView.setMaxWidth(TycApplication.screenWidth / 2);
	        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 18 / 360);
	        
	        rightButton.setMinWidth(headerHeight);
	        rightButton.setMaxWidth(TycApplication.screenWidth / 3);
	        rightButton.setPadding(headerPadding, 0, headerPadding, 0);
	        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 16 / 360);
	        
	        String url = "", title = "";
	        boolean pullDownEnabled = false;
	        boolean isOut = false;
	        
	        Intent intent = getIntent();
	        if (null != intent) {
				url = intent.getStringExtra("url");
				receFlag = intent.getStringExtra("receFlag");
				title = intent.getStringExtra("title");
				pullDownEnabled = intent.getBooleanExtra("pullDownEnabled", false);
				isOut = intent.getBooleanExtra("isOut", false);
			}
	        // With no URL there is nothing to show, so the page finishes before the handler,
	        // H5View and receiver are created.
	        if (TextUtils.isEmpty(url)) {
	        	finish();
	        } else {
	        	if (!TextUtils.isEmpty(title)) {
	        		titleView.setText(title);
				}
				headerView.setVisibility(View.VISIBLE);
				handler = new H5Handler(new WeakReference<MyH5Activity>(this));
				
				View loadingRoot = findViewById(R.id.myLoadingPage);
				// isOut skips the loading cover entirely and leaves loadingPage null.
				if (isOut) {
					loadingRoot.setVisibility(View.GONE);
				} else {
					loadingPage = new LoadingHelper(loadingRoot, this);
					loadingPage.showLoading();
				}
				
				h5View = (H5View) findViewById(R.id.myH5View);
				h5View.setJsInterface(new H5Interface(this));
				h5View.setH5ViewListener(h5ViewListener);
				h5View.loadPage(url, pullDownEnabled);
				
				IntentFilter filter = new IntentFilter();
				filter.addAction(Constants.ACTION_CALL_JS);
				filter.addAction(Constants.ACTION_WX_LOGIN);
				filter.addAction(Constants.ACTION_WX_PAY);
				filter.addAction(Constants.ACTION_WX_SHARE);
				registerReceiver(receiver, filter);
			}
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// receiver is never null; the try covers a return from onCreate before registerReceiver,
    	// in which case unregisterReceiver throws.
    	if (null != receiver) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here; the page closes only through finish in doMyBack.
			doMyBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void finish() {
    	super.finish();
    	
    	ActivityHolder.getInstance().remove(this);
    	
    	if (null != handler) {
    		// Pending code 2 messages are dropped so none of them runs after the page closes.
    		handler.removeMessages(2);
		}
    	
    	if (null != h5View) {
			h5View.destroyWebView();
		}
    	if (null != loadingPage) {
			loadingPage.hideLoading();
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
		if (null != h5View) {
			// The page learns of pause and resume through syncPageContent, called with a fixed
			// event name.
			h5View.loadUrl("javascript:syncPageContent('onPause')");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (null != h5View) {
			h5View.loadUrl("javascript:syncPageContent('onResume')");
		}
		
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void tryReload() {
		if (null != h5View) {
			h5View.refresh();
		}
	}
    
	private H5ViewListener h5ViewListener = new ProgressListener(this);
	
	public void doMyBack(View view)
	{
		// Example: with keyBackDlFunc "a()" and keyBackFunc "b()" set, the first press runs a(),
		// the second runs b(), and the third finishes the page.
		if (!TextUtils.isEmpty(keyBackDlFunc)) {
			h5View.loadUrl("javascript:" + keyBackDlFunc);
			keyBackDlFunc = null;
		} else if (!TextUtils.isEmpty(keyBackFunc)) {
			h5View.loadUrl("javascript:" + keyBackFunc);
			keyBackFunc = null;
		} else {
			finish();
		}
	}
	
	public void doMyRightClick(View view)
	{
		if (null != h5View) {
			h5View.loadUrl("javascript:syncPageContent('onRightBtnTap')");
		}
	}
	
	@Override
	public void netStateChanged() {
		super.netStateChanged();
		
		if (null != h5View) {
			// A network change reloads the page, the same way tryReload does for the loading
			// cover's retry.
			h5View.refresh();
		}
	}
	
	//在当前页面中加载新的地址，并清空返回键函数
	void openLocalPage(String data)
	{
		try {
			JSONObject json = new JSONObject(data);
			String url = json.optString("url");
			String title = json.optString("title");
			if (!TextUtils.isEmpty(url) && null != h5View) {
				// about:blank is loaded first to clear the old page. The right button is then
				// hidden and the title replaced, left empty if none was given.
				h5View.loadUrl("about:blank");
				rightButton.setVisibility(View.GONE);
				titleView.setText(TextUtils.isEmpty(title) ? "" : title);
				h5View.loadPage(url, json.optBoolean("pullDownEnabled", false));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Key-back functions belong to the old page, so they are cleared even when the JSON fails
		// or the URL is empty.
		keyBackDlFunc = null;
		keyBackFunc = null;
	}
	
	void hideLoadingPage(boolean finished)
	{
		if (null != loadingPage) {
			loadingPage.dismissLoading(finished);
		}
	}
	
	void setShowLoading(boolean showLoading)
	{
		this.showLoading = showLoading;
		// Turning loading off before the load finishes dismisses the cover with finished false;
		// after loadFinished the call only records the flag.
		if (!showLoading && !loadFinished) {
			hideLoadingPage(loadFinished);
		}
	}
	
	void hideHeaderMask()
	{
		// A mask that is already GONE has nothing to animate; the fade-out gets a
		// HideViewListener.
		if (headerMask.getVisibility() != View.GONE) {
			headerMask.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.shareout_0);
			animation.setAnimationListener(new HideViewListener(this));
			headerMask.setAnimation(animation);
		}
	}
	
	void showHeaderMask()
	{
		if (headerMask.getVisibility() != View.VISIBLE) {
			headerMask.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.sharein_0);
			animation.setAnimationListener(new ShowViewListener(this));
			// The mask is made visible before its fade-in starts so that the animation can be
			// seen.
			headerMask.setVisibility(View.VISIBLE);
			headerMask.setAnimation(animation);
		}
	}
	
	void showReportDialog()
	{
		new FeedbackDialog(this, reportCallback).show("report", new FeedbackRequest());
	}
	
	/* ******选择照片，拍照上传处理函数*******	begin */
            
	private void uploadImages(String[] filePaths, boolean isCamera) {
		// With no files or no pendingPath, the page gets uploadMyImg() with no arguments and no
		// upload starts.
		if (null == filePaths || filePaths.length == 0 || null == pendingPath || pendingPath.trim().length() == 0) {
			h5View.loadUrl("javascript:uploadMyImg()");
		} else {
			showProgressBar("上传中...", true);
			// UploadTask runs on its own thread after the progress bar is shown.
			Thread thread = new Thread(new UploadTask(this, filePaths, isCamera));
			thread.start();
		}
	}
	
	/**
	 * 跳转到裁剪页面
	 * @param tempPath
	 */
	private void openClipPic(String tempPath) {
		try {
			// The crop output directory is created in advance; a failure here is only logged.
			File parentDir = new File(Environment.getExternalStorageDirectory() + "/" + Constants.CLIP_PIC_DIR);
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			Intent intent = new Intent(MyH5Activity.this, TyeClipPicActivity.class);
			intent.putExtra("photoTempPath", tempPath);
			// Request code 103 brings the cropped file back to onActivityResult for upload.
			startActivityForResult(intent, 103);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the five request codes used by the bridge and openClipPic are handled, and
		// cancelled results are ignored.
		if ((requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 201 || requestCode == 202) && resultCode != RESULT_CANCELED) {
			// A resultCode of 102 or 202 overrides the album codes. For example, requestCode 101
			// with resultCode 102 fails this test and falls into the next branch, which crops the
			// camera photo; 201 with 202 likewise reaches the camera-upload branch.
			if (requestCode == 101 && resultCode != 102) {
				//裁剪选择图片
				if (null != data) {
					String path = data.getStringExtra("filePath");
					if (!TextUtils.isEmpty(path)) {
						openClipPic(path);
					}
				}
			} else if (requestCode == 102 || resultCode == 102) {
				//拍照后裁剪
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The photo is read from PHOTO_DIR/tempPhotoName under external storage, the
					// same path the uncropped camera upload below uses.
					openClipPic(Environment.getExternalStorageDirectory() + "/" + Constants.PHOTO_DIR + "/" + TycApplication.tempPhotoName);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 103) {
				//裁剪完成后上传
				if (resultCode == 2) {
					String filePath = data.getStringExtra("filePath");
					uploadImages(TextUtils.isEmpty(filePath) ? null : new String[]{filePath}, false);
				}
			} else if (requestCode == 201 && resultCode != 202) {
				//相册多选图片
				if (null != data) {
					uploadImages(data.getStringArrayExtra("filePaths"), false);
				}
			} else if (requestCode == 202 || resultCode == 202) {
				//拍照上传
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String path = Environment.getExternalStorageDirectory() + "/" + Constants.PHOTO_DIR + "/" + TycApplication.tempPhotoName;
					// path is never empty here, so this always uploads one file marked as a camera
					// image.
					uploadImages(TextUtils.isEmpty(path) ? null : new String[] {path}, true);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/* ******选择照片，拍照上传处理函数*******	end */
	
}
