/*
 * Starts the system camera for a result on bridge.activity, telling it to write the photo to
 * TycApplication.tempPhotoName inside PHOTO_DIR on external storage. The result handler reads the
 * photo from that same path. Without mounted storage, a toast is shown instead.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import app.common.Constants;
import paipaile.sokuba.zj.TycApplication;

final class MainCameraLaunchTask implements Runnable {
    final JsBridge bridge;
    final int requestCode;

    MainCameraLaunchTask(JsBridge bridge, int requestCode) {
        this.bridge = bridge;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File rootDir = Environment.getExternalStorageDirectory();
                String basePath = rootDir + "/" + Constants.PHOTO_DIR;
                File dfile = new File(basePath);
                // The folder must exist before the camera tries to write into it.
                if (!dfile.exists()) {
                    dfile.mkdirs();
                }
                // With EXTRA_OUTPUT, the camera writes the full photo to this file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dfile, TycApplication.tempPhotoName)));
                bridge.activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Context context = bridge.activity;
            Toast.makeText(context, "未找到存储卡，无法使用相机功能", Toast.LENGTH_SHORT).show();
        }
    }
}
