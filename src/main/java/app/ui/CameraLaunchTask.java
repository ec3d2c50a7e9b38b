/*
 * Starts the system camera from the host's activity under the given request code. It first checks
 * that external storage is mounted and creates the photo directory if needed; without mounted
 * storage it only shows a toast. Any exception while starting is logged, not rethrown.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import app.common.Constants;
import paipaile.sokuba.zj.TycApplication;

/**
 * Launches the system camera so it writes its photo to PHOTO_DIR/tempPhotoName.
 */
final class CameraLaunchTask
  implements Runnable
{
  final H5Interface hostActivity;
  /**
   * The host's result handling must match on this same code to pick up the captured photo.
   */
  final int requestCode;

  CameraLaunchTask(H5Interface paramH5Interface, int paramInt)
  {
    hostActivity = paramH5Interface;
    requestCode = paramInt;
  }

  public final void run()
  {
	  String sdStatus = Environment.getExternalStorageState();
	  if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
		  try
		  {
			  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相程序
			  File pathFile = Environment.getExternalStorageDirectory(); // 内存的根目录地址
			  File file = new File(pathFile + "/" + Constants.PHOTO_DIR); // 拍照图片临时存放的位置
			  if (!file.exists())
				  file.mkdirs(); // 创建存放临时照片的目录
			  intent.putExtra(MediaStore.EXTRA_OUTPUT,
					  Uri.fromFile(new File(file, TycApplication.tempPhotoName)));
			  hostActivity.activity.startActivityForResult(intent, requestCode); // 启动照相程序
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
	  }
	  else
		  Toast.makeText(hostActivity.activity, "未找到存储卡，无法使用相机功能", Toast.LENGTH_SHORT).show();
  }
}
