/*
 * Turns Downloader callbacks into notification updates and into messages for service.handler.
 * Notifications are touched only for tasks that are not silent and only when the service has a
 * notification manager. The install message is sent only when the downloaded file exists and
 * service.isPackageValid accepts the task.
 */
package app.service;

import android.app.Notification;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import app.common.NotificationCallback;
import app.common.NotificationInfo;

import java.io.File;

import paipaile.sokuba.zj.R;

final class DownloadListener implements NotificationCallback {
    DownloadListener(TyeOutterService service) {
        this.service = service;
    }

    @Override
    public final void onProgress(NotificationInfo task) {
        // Runs on the downloading thread at the rate Downloader allows, about every 5%.
        if ((task != null) && (!task.isSilent()) && (TyeOutterService.notificationManager != null)) {
            int progress = task.getProgress();
            Notification notification = task.getNotification();
            if (notification != null) {
                // A fresh RemoteViews is built on each call and given the current bar value and
                // percent text.
                notification.contentView = new RemoteViews(service.getApplication().getPackageName(), R.layout.wm_outp_tyd);
                notification.contentView.setProgressBar(R.id.app_progressbar, 100, progress, false);
                notification.contentView.setTextViewText(R.id.app_progresstext, progress + "%");
                // The id is the task id plus the same offset used in onFinished, so all updates
                // address one notification.
                TyeOutterService.notificationManager.notify(999999 + task.getId(), notification);
            }
        }
    }

    @Override
    public final void onFinished(NotificationInfo task) {
        if (task != null) {
            // 通知栏存在时显示下载完成
            if (!task.isSilent() && (TyeOutterService.notificationManager != null)) {
                Notification notification = task.getNotification();
                if (notification != null) {
                    notification.contentView = new RemoteViews(service.getApplication().getPackageName(), R.layout.wm_outp_tyd);
                    // Hides the progress bar, swaps in the done icon and shows the task name
                    // followed by service.actionLabel.
                    notification.contentView.setViewVisibility(R.id.app_progressblock, View.GONE);
                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.icon = android.R.drawable.stat_sys_download_done;
                    notification.contentView.setTextViewText(R.id.app_progresstext, task.getName() + service.actionLabel + "完成");
                    notification.contentView.setImageViewResource(R.id.outapp_down_icon, android.R.drawable.stat_sys_download_done);
                    TyeOutterService.notificationManager.notify(task.getId() + 999999, notification);
                    TyeOutterService.notificationManager.cancel(task.getId() + 999999);
                }
            }
            // 下载文件有效时发送消息
            File file = new File(task.getFilePath());
            // If any check fails, no message is sent and DownloadHandler does nothing for this
            // task.
            if (file.exists() && file.isFile() && service.isPackageValid(task) && service.handler != null) {
                final Message msg = service.handler.obtainMessage();
                // what 0 makes DownloadHandler open the installer for task's file.
                msg.what = 0;
                msg.obj = task;
                service.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void onFailed(NotificationInfo task) {
        // what -1 makes DownloadHandler show the failure toast. It removes the task only when task
        // is a NotificationInfo.
        final Message msg = service.handler.obtainMessage();
        msg.what = -1;
        msg.obj = task;
        service.handler.sendMessage(msg);
    }

    final TyeOutterService service;
}
