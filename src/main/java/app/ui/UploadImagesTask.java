/*
 * Uploads a set of image files to the activity's current uploadUrl on a worker thread. It
 * optionally runs each file through BitmapEncoder first, then posts the server's reply to the main
 * thread through MainUploadResultTask.
 */
package app.ui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import app.common.BitmapEncoder;
import app.common.HttpClient;
import app.common.UploadFile;

final class UploadImagesTask implements Runnable {
    final MainActivity activity;
    final String[] paths;
    final boolean compress;

    UploadImagesTask(MainActivity activity, String[] paths, boolean compress) {
        this.activity = activity;
        this.paths = paths;
        this.compress = compress;
    }

    @Override
    public final void run() {
        // Vector and List are used only inside this method.
        List<UploadFile> filePargrams = new Vector<>();
        for (String path : paths) {
            String uploadPath = path;
            if (this.compress) {
                // When compress is set, the path returned by the encoder is uploaded instead of
                // the original file.
                uploadPath = BitmapEncoder.encode(uploadPath);
            }
            // Every file is sent under the same multipart field name, img[], as image/jpeg.
            filePargrams.add(new UploadFile(new File(uploadPath), "img[]", "image/jpeg"));
        }
        String result = "";
        // A failed upload leaves result as "", so MainUploadResultTask always runs and gets a
        // non-null string.
        try {
            // uploadUrl is read when the upload runs, not when the task was created, so a later
            // picker call can change the target.
            result = HttpClient.upload(activity.uploadUrl, filePargrams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.handler.post(new MainUploadResultTask(this, result));
    }
}
