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
    public final void onShown(NotificationInfo paramTask) {
        if ((paramTask != null) && (!paramTask.isEnabled()) && (TyeOutterService.notificationManager != null)) {
            int count = paramTask.getPriority();
            Notification localNotification = paramTask.getNotification();
            if (localNotification != null) {
                localNotification.contentView = new RemoteViews(service.getApplication().getPackageName(), R.layout.wm_outp_tyd);
                localNotification.contentView.setProgressBar(R.id.app_progressbar, 100, count, false);
                localNotification.contentView.setTextViewText(R.id.app_progresstext, count + "%");
                TyeOutterService.notificationManager.notify(999999 + paramTask.getType(), localNotification);
            }
        }
    }

    @Override
    public final void onClicked(NotificationInfo paramTask) {
        if (paramTask != null) {
            // 通知栏存在时显示下载完成
            if (!paramTask.isEnabled() && (TyeOutterService.notificationManager != null)) {
                Notification localNotification = paramTask.getNotification();
                if (localNotification != null) {
                    localNotification.contentView = new RemoteViews(service.getApplication().getPackageName(), R.layout.wm_outp_tyd);
                    localNotification.contentView.setViewVisibility(R.id.app_progressblock, View.GONE);
                    localNotification.defaults = Notification.DEFAULT_SOUND;
                    localNotification.icon = android.R.drawable.stat_sys_download_done;
                    localNotification.contentView.setTextViewText(R.id.app_progresstext, paramTask.getTitle() + service.actionLabel + "完成");
                    localNotification.contentView.setImageViewResource(R.id.outapp_down_icon, android.R.drawable.stat_sys_download_done);
                    TyeOutterService.notificationManager.notify(paramTask.getType() + 999999, localNotification);
                    TyeOutterService.notificationManager.cancel(paramTask.getType() + 999999);
                }
            }
            // 下载文件有效时发送消息
            File file = new File(paramTask.getIconUrl());
            if (file.exists() && file.isFile() && service.isPackageValid(paramTask) && service.handler != null) {
                final Message msg = service.handler.obtainMessage();
                msg.what = 0;
                msg.obj = paramTask;
                service.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void onDismissed(NotificationInfo paramTask) {
        final Message msg = service.handler.obtainMessage();
        msg.what = -1;
        msg.obj = paramTask;
        service.handler.sendMessage(msg);
    }

    final TyeOutterService service;
}
