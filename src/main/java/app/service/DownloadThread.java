/*
 * Runs one download off the main thread. A Downloader built with the service's listener works on
 * the task, and any exception it throws becomes a message with what set to -1 on the service's
 * handler.
 */
package app.service;

import android.os.Message;

import app.common.Downloader;
import app.common.NotificationInfo;

final class DownloadThread extends Thread {
    public DownloadThread(TyeOutterService service, NotificationInfo task) {
        super();
        this.service = service;
        this.task = task;
    }

    private NotificationInfo task;

    @Override
    public final void run() {
        try {
            new Downloader(service.listener).download(task);
        } catch (Exception e)
        {
            Message message = service.handler.obtainMessage();
            message.what = -1;
            service.handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    final TyeOutterService service;
}
