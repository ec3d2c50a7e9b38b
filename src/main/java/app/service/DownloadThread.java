package app.service;

import android.os.Message;

import app.common.Downloader;
import app.common.NotificationInfo;

final class DownloadThread extends Thread {
    public DownloadThread(TyeOutterService service, NotificationInfo paramList) {
        super();
        this.service = service;
        this.task = paramList;
    }

    private NotificationInfo task;

    @Override
    public final void run() {
        Message localMessage;
        try {
            final Downloader localDownloader = new Downloader(service.listener);
            localDownloader.download(task);
            return;
        } catch (Exception localException)
        {
            localMessage = service.handler.obtainMessage();
            localMessage.what = -1;
            service.handler.sendMessage(localMessage);
            localException.printStackTrace();
        }
    }

    final TyeOutterService service;
}
