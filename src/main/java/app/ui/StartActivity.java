/*
 * Sets up shared app state once per process. It records the network type on every launch. On the
 * first launch it sets TycApplication.started, stores the screen metrics that MyH5Activity uses to
 * size its header, opens MainActivity and closes itself. Later launches only finish.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import app.common.NetworkUtils;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public class StartActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	TycApplication.networkState = NetworkUtils.getNetworkType(this);
    	
		if (TycApplication.started) {
			finish();
		} else {
			setContentView(R.layout.start_activity);
			
			TycApplication.started = true;
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			TycApplication.screenWidth = dm.widthPixels;
			TycApplication.screenHeight = dm.heightPixels;
			TycApplication.screenDensityDpi = dm.densityDpi;
			
		        Intent loadIntent = new Intent();
		        loadIntent.setClass(this, MainActivity.class);
				startActivity(loadIntent);
			finish();
		}
    }
	
}
