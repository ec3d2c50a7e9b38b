/*
 * Loads the photo at the passed path, corrects it for its EXIF rotation, scales it to screen width
 * and shows it under a ClipView. The user drags and pinch-zooms it through the image matrix.
 * Confirming captures the window's drawing cache and cuts a screen-width square centred in the
 * root view. That square is saved as a JPEG at most 480 wide under the clip directory, and its
 * path is returned with result 2. viewHeight and the window offsets that this crop needs are set
 * after layout by ClipLayoutListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.elveza.view.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.ActivityHolder;
import app.common.Constants;
import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

/**
 * 描述：裁剪照片页面
 */
public class TyeClipPicActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Button discardButton;
	private Button sureButton;
	ImageView srcImage;
	Bitmap bitmap;
	ClipView clipView;
	private String photoTempPath;
	private String timeStamp;
	private int clipSize;

	/**
	 * baseMatrix is what the image shows; savedMatrix keeps it as it was at the start of a
	 * gesture, so each move is applied from that start instead of stacking.
	 */
	private Matrix baseMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int touchMode = NONE;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDist = 1f;
	int viewHeight;
	int windowTop = 0;
	int titleBarHeight = 0;

	/**
	 * Distance between the first two pointers; it is called only on a second pointer down or in
	 * zoom mode, when both exist.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(y * y + (double) x * x);
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; flipped or other orientations and an
	 * unreadable file give 0.
	 */
	private static int readExifRotation(String filepath) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * windowTop is the top of the window's visible frame, and titleBarHeight is how far below it
	 * the content view starts.
	 */
	final void updateWindowOffsets() {
		Rect r = new Rect();
		Window window = getWindow();
		View wdv = window.getDecorView();
		wdv.getWindowVisibleDisplayFrame(r);
		windowTop = r.top;
		View v = window.findViewById(Window.ID_ANDROID_CONTENT);
		titleBarHeight = v.getTop() - windowTop;
	}

	private String saveBitmap(final String fileName) {
		String filePath = "";
		try {
			File saveDir = new File(Environment.getExternalStorageDirectory()
					+ "/" + Constants.CLIP_PIC_DIR);
			if (!saveDir.exists())
				saveDir.mkdirs();
			// Example: a 1080 by 1080 crop gets sc = 480/1080 and becomes 480 by 480; crops 480
			// wide or less keep their size.
			int cudsize = 480;
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			if (bw > cudsize) {
				float sc = (float) cudsize / bw;
				bw = (int) (bw * sc);
				bh = (int) (bh * sc);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bw, bh,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			File imgfile = new File(saveDir, fileName);
			FileOutputStream fos = new FileOutputStream(imgfile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
			filePath = imgfile.toString();
		} catch (Exception e) {
		}
		// On any failure filePath stays empty, and that empty string is what the confirm button
		// returns.
		return filePath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discard:
			setResult(3);
			finish();
			break;
		case R.id.sure:
			// 点击确定将图片头像保存到SD卡并返回
			updateWindowOffsets();
			// The crop is read from the rendered decor view, so it reflects the image as currently
			// dragged and zoomed.
			View cropView = getWindow().getDecorView();
			cropView.setDrawingCacheEnabled(true);
			cropView.buildDrawingCache();
			bitmap = cropView.getDrawingCache();
			int cs = TycApplication.screenWidth;
			// Example: viewHeight 1600, screen width 1080, windowTop 60: ct = (1600-1080)/2 + 60 =
			// 320, so the square spans rows 320 to 1399.
			int ct = (viewHeight - cs) / 2;
			ct += windowTop;
			bitmap = Bitmap.createBitmap(bitmap, 0, ct, cs, cs);
			String path = saveBitmap(timeStamp + ".jpg");
			Intent intent = new Intent();
			intent.putExtra("filePath", path);
			setResult(2, intent);// 2表示返回的是裁剪的头像
			finish();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.ymb_crop_pic, null);
		setContentView(v);
		Intent intent = getIntent();
		int autoSave = intent.getIntExtra("auto_cut", 0);
		photoTempPath = intent.getStringExtra("photoTempPath");// 获取传入的照片路径
		timeStamp = intent.getStringExtra("timeStamp");
		// Without a timeStamp extra, the file is named from the current time in yyyyMMddHHmmss
		// form.
		if(timeStamp == null || timeStamp.trim().length() == 0){
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			timeStamp = format.format(new Date());
		}
		srcImage = (ImageView) findViewById(R.id.src_pic);
		discardButton = (Button) findViewById(R.id.discard);
		sureButton = (Button) findViewById(R.id.sure);
		//	获取屏幕剪切图片的宽度
		clipSize = TycApplication.screenWidth;
		/*
		 * 读取照片
		 */
		int rotation = readExifRotation(photoTempPath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(photoTempPath, opts);
		float orgWidth = opts.outWidth;
		float orgHeight = opts.outHeight;
		// For a 90 or 270 degree photo, the displayed width is the stored height, so the two are
		// swapped before the sample size is chosen.
		if (rotation == 90 || rotation == 270) {
			orgHeight = opts.outWidth;
			orgWidth = opts.outHeight;
		}
		// Example: displayed width 4000 with screen width 1080 gives ratio 3.7, so inSampleSize is
		// 3; narrower images stay at 1.
		float ratio = orgWidth / clipSize;
		if(ratio < 1)
			ratio = 1;
		opts.inSampleSize = (int) ratio;
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(photoTempPath, opts);

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		if(rotation == 90 || rotation == 270) {
			float temp = bitmapHeight;
			bitmapHeight = bitmapWidth;
			bitmapWidth = (int) temp;
		}
		float scaleRatio = 1.0f;
		// After the same swap on the decoded bitmap, this fits the displayed width to clipSize; a
		// decoded width of 1333 with clipSize 1080 gives about 0.81.
		scaleRatio = (float) clipSize / bitmapWidth;
		if(scaleRatio <= 0) {
			scaleRatio = 1.0f;
		}

		matrix.postScale(scaleRatio, scaleRatio);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		srcImage.setImageBitmap(bitmap);
		/*
		 * 设置监听
		 */
		srcImage.setOnTouchListener(this);
		sureButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);
		// The layout listener supplies viewHeight, and the confirm button's crop position depends
		// on it.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ClipLayoutListener(this,v));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
		ActivityHolder.getInstance().remove(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index, so secondary pointer events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(baseMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Spacings of 10 pixels or less are ignored, so close fingers neither start a zoom nor
			// give a near-zero divisor.
			if (oldDist > 10f) {
				savedMatrix.set(baseMatrix);
				float x = (event.getX(0) + event.getX(1)) / 2;
				float y = (event.getY(0) + event.getY(1)) / 2;
				midPoint.set(x, y);
				touchMode = ZOOM;
			}
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				// Each move restarts from savedMatrix, so the translation is the total offset from
				// startPoint, not a per-event step.
				baseMatrix.set(savedMatrix);
				baseMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					baseMatrix.set(savedMatrix);
					// Example: fingers 200 apart at the start and 300 apart now give a scale of
					// 1.5 around the midpoint.
					float scale = (newDist / oldDist);
					baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		view.setImageMatrix(baseMatrix);
		return true;
	}
}
