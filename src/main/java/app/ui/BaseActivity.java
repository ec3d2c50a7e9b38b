/*
 * Base for the app's screens. It registers each resumed activity with ActivityHolder, owns one
 * lazily created progress dialog and one warning dialog, forwards the QQ share result, and can
 * start a download by passing JSON fields to TyeOutterService. Subclasses must call super.onCreate
 * before setContentView, because the no-title feature is requested there.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.ActivityHolder;
import app.dialog.DialogListener;
import app.dialog.ExitHelper;
import app.dialog.ProgressDialog;
import app.qqshare.QqShareManager;
import app.service.TyeOutterService;

public class BaseActivity extends Activity{

    /**
     * JSON keys map straight to service extras, and a missing key becomes 0 or the empty string.
     * isSlient is never set, so these downloads run non-silent. Malformed JSON is printed and
     * ignored.
     */
    protected final void startDownload(String obj) {
        if(!TextUtils.isEmpty(obj)) {
            JSONObject js = null;
            try {
                js = new JSONObject(obj);
                Intent intent = new Intent(this , TyeOutterService.class);
                intent.putExtra("id", js.optInt("id"));
                intent.putExtra("url", js.optString("url"));
                intent.putExtra("name", js.optString("name"));
                intent.putExtra("spareType", js.optInt("spareType"));
                intent.putExtra("packageName", js.optString("packageName"));
                intent.putExtra("vncode", js.optInt("vncode"));
                startService(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // 10103 is the only request code routed to QqShareManager; other codes get just the
        // default handling.
        if(requestCode == 10103){
            QqShareManager.handleActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHolder.register(this);
        // Nothing in this class sets paused; when a subclass does, the next resume closes the
        // dialog once and clears the flag.
        if(paused) {
            paused = false;
            closeProgressBar();
        }
    }

    protected boolean paused;

    public void closeProgressBar() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    public void netStateChanged() {

    }

    private ProgressDialog progressDialog;

    private DialogListener progressCallback = new BaseActivityRef(this);

    public void showProgressBar(String msg) {
        showProgressBar(msg, false);
    }

    public void showProgressBar(String msg , boolean cancelable) {
        // One dialog is created and then reused for every later call, always with
        // progressCallback.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this , progressCallback);
        }

        if(TextUtils.isEmpty(msg)) {
            msg = "加载中...";
        }
        // The title is always empty, and an empty or null msg falls back to a default loading
        // text.
        progressDialog.show("" , msg , cancelable);
    }

    private ExitHelper warningDialog;
    public void showWarningInfo(String errorInfo , int length) {
        if(warningDialog == null) {
            warningDialog = new ExitHelper(this , 0);
        }
        try {
            warningDialog.showWarning(errorInfo , length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
