/*
 * Builds the picker result intent on a worker thread and posts delivery back through the
 * activity's handler. With no path, it encodes every selected album image into a filePaths array.
 * With a path, it encodes that single file.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;

import app.common.BitmapEncoder;

final class PickResultRunnable implements Runnable {
    final JhPictureActivity activity;
    final String path;

    PickResultRunnable(JhPictureActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        Intent data = new Intent();
        if (TextUtils.isEmpty(path)) {
            // If nothing is selected, files stays null and filePaths is put as a null array.
            String[] files = null;
            if (activity.selected.size() > 0) {
                files = new String[activity.selected.size()];
                for (int i = 0; i < activity.selected.size(); i++) {
                    // selected holds indices into data, so each entry is looked up first and then
                    // encoded. For example, selected [3, 0] gives the encoded data[3] followed by
                    // data[0].
                    files[i] = BitmapEncoder.encode(
                            activity.data.get(activity.selected.get(i)));
                }
            }
            data.putExtra("filePaths", files);
        } else {
            // Request code 201 is the multi-pick flow, so even a single path is wrapped in
            // filePaths. Other codes get a single filePath extra.
            if (activity.requestCode == 201) {
                data.putExtra("filePaths", new String[]{BitmapEncoder.encode(path)});
            } else {
                data.putExtra("filePath", BitmapEncoder.encode(path));
            }
        }

        activity.handler.post(new PickResultDelivery(this, data));
    }
}
