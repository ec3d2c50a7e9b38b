/*
 * Shows a grid of images passed in the intent and returns the user's pick. The adapter gets the
 * selected index list and the imgNum limit. upload checks the pick and runs PickResultRunnable on
 * a background thread behind a progress dialog. returnResult then sets the result, with
 * requestCode as the result code, and finishes.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cbc.ali.img.PictureAdapter;

import java.util.ArrayList;
import java.util.List;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

/**
 * 图片选取+查看
 *
 */
public class JhPictureActivity extends BaseActivity{

	GridView gridView;

	private PictureAdapter adapter;

	private String dir;
	int imgNum = 1;

	List<Integer> selected = new ArrayList<Integer>();

	Handler handler = new PictureHandler(this);

	// 返回选取结果并关闭界面
	static void returnResult(JhPictureActivity activity, Intent intent) {
		// A null intent leaves the screen open.
		if (intent != null) {
			activity.setResult(activity.requestCode, intent);
			activity.finish();
		}
	}

	/**
	 * synchronized together with the uploading flag lets only one pick be processed at a time; a
	 * second call while one runs returns at once.
	 */
	final synchronized void upload(String imgPath) {
	    if (uploading) {
	        return;
        }
        uploading = true;
        // Requests 101 and 201 need a path or at least one selection; any other request code goes
        // straight on. doMyFinish passes null, so under 101 it always ends in the prompt.
        if ((requestCode == 101 && TextUtils.isEmpty(imgPath)) ||
                (requestCode == 201 && selected.size() == 0)) {
            Toast.makeText(this, "请选择要上传的图片", Toast.LENGTH_SHORT).show();
            // The flag is cleared only on this rejection path; once a thread has started, this
            // class leaves it set.
            uploading = false;
        } else {
            showProgressBar("图片处理中...");
            PickResultRunnable prr = new PickResultRunnable(this, imgPath);
            Thread task = new Thread(prr);
            task.start();
        }
    }

	public void doMyBack(View v) {
		finish();
	}

	public void doMyFinish(View v) {
        upload(null);
    }

    private boolean uploading;

	@Override
	public void finish() {
		super.finish();
	}

    List<String> data;

    int requestCode = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		setContentView(R.layout.wm_list_photos);
        View top = findViewById(R.id.top_photo);
        TextView titlebar_tv = (TextView) top.findViewById(R.id.second_title);
        TextView btn_right = (TextView) top.findViewById(R.id.btn_right);
        ImageView back = (ImageView) findViewById(R.id.back_white);
        // Same 360-unit scaling as the album screen. On a 1080 px screen the right button is 144
        // to 360 px wide with 48 px text.
        int height = TycApplication.screenWidth * 48 / 360;
        ViewGroup.LayoutParams params = top.getLayoutParams();
        params.height = height;
        top.setLayoutParams(params);

        int padding = TycApplication.screenWidth * 11 / 360;
        ViewGroup parent = (ViewGroup) back.getParent();
        params = parent.getLayoutParams();
        params.width = height + padding;
        parent.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) back.getLayoutParams();
        params1.width = TycApplication.screenWidth * 11/ 360;
        params1.leftMargin = padding;
        back.setLayoutParams(params1);

        titlebar_tv.setMaxWidth(TycApplication.screenWidth / 2);
        titlebar_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 18 / 360);

		
		btn_right.setMinWidth(height);
        btn_right.setMaxWidth(TycApplication.screenWidth / 3);
        btn_right.setPadding(padding,0,padding,0);
        btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 16 / 360);

		gridView = (GridView) findViewById(R.id.photoGird);
		
		dir = intent.getStringExtra("dir");
		data = intent.getStringArrayListExtra("data");
		imgNum = intent.getIntExtra("imgNum", 1);
		requestCode = intent.getIntExtra("requestCode", 101);
		
		adapter = new PictureAdapter(this, data, selected, imgNum);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PictureItemClickListener(this));

		// The right button appears only when imgNum allows more than one image.
		if(imgNum > 1){
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		}
	}
}
