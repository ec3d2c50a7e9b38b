/*
 * Bound to the main looper, so the messages DownloadListener sends from the download thread are
 * handled on the UI thread. what 0 carries a finished task: it opens the package installer for its
 * file and removes the task. what -1 removes the task when one is attached and shows a long
 * failure toast.
 */
package app.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.common.NotificationInfo;

import java.io.File;

/**
 * Handles the end of a download on the main thread: 0 opens the installer for the downloaded
 * package, -1 tells the user the download failed. Either way the task is removed.
 */
final class DownloadHandler extends Handler {
    DownloadHandler(TyeOutterService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            NotificationInfo info = (NotificationInfo) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(info.getFilePath())), "application/vnd.android.package-archive");
            // Needed because the activity is started from a service context rather than an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            TyeOutterService.removeTask(service, info);
        } else if (msg.what == -1) {
            // The type check also skips a null obj, and the toast is shown anyway.
            if (msg.obj instanceof NotificationInfo) {
                TyeOutterService.removeTask(service, (NotificationInfo) msg.obj);
            }
            Toast.makeText(service.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
        }
    }

    final TyeOutterService service;
}
