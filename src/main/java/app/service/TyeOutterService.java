/*
 * Starts and tracks package downloads requested by intent. onStartCommand builds a
 * NotificationInfo from the extras and drops it when a same-or-newer version is installed or its
 * file name is already downloading. When a parseable package already sits at the target path, it
 * sends the task straight to handler with what 0. Otherwise it may post a progress notification,
 * records the task in downloadingNames and the static tasks array, and starts a DownloadThread,
 * which reports through listener and handler. removeTask undoes that bookkeeping, and
 * stopAllDownloads silences every task and stops the service.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.common.AppInstallChecker;
import app.common.Constants;
import app.common.NotificationCallback;
import app.common.NotificationInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import paipaile.sokuba.zj.R;

public class TyeOutterService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Receives the what 0 message for files already on disk and the what -1 message a
     * DownloadThread posts when its download throws.
     */
    Handler handler = new DownloadHandler(this);

    /**
     * Set lazily on the first start; it is joined into the ticker, toast and notification text.
     */
    String actionLabel;

    /**
     * Keys are file names derived from the URL, so two URLs yielding the same name count as one
     * download; the value is never read here.
     */
    Map<String, Boolean> downloadingNames = new HashMap<String, Boolean>();

    /**
     * 通知信息队列
     */
    static SparseArray<NotificationInfo> tasks = new SparseArray<NotificationInfo>();

    /**
     * 通知栏管理服务
     */
    static NotificationManager notificationManager = null;

    /**
     * Silences each stored task, cancels every notification, drops the shared manager reference
     * and then stops the service; the tasks stay in the array.
     */
    public static void stopAllDownloads(Context context) {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                NotificationInfo task = tasks.valueAt(i);
                task.silence();
            }
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
        context.stopService(new Intent(context, TyeOutterService.class));
    }

    // 从通知信息队列和下载记录中移除任务
    static boolean removeTask(TyeOutterService service, NotificationInfo task) {
        boolean removed = false;
        if (tasks != null && task != null) {
            // The scan only decides whether some stored entry shares the task's non-empty URL; the
            // removal itself uses the task's own id as the key.
            for (int i = 0; i < tasks.size(); i++) {
                NotificationInfo item = tasks.valueAt(i);
                if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().equals(task.getUrl())) {
                    removed = true;
                    tasks.remove(task.getId());
                    break;
                }
            }
        }
        // The file name is freed even when no entry matched, so a new request for that file can
        // start again.
        service.downloadingNames.remove(AppInstallChecker.getFileName(task.getUrl()));
        return removed;
    }

    // 下载状态回调
    NotificationCallback listener = new DownloadListener(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a service restart, does nothing.
        if (intent != null) {
            if (actionLabel == null) {
                actionLabel = "下载";
            }

            int id = intent.getIntExtra("id", 0);
            String url = intent.getStringExtra("url");// 下载地址
            String packageName = intent.getStringExtra("packageName");
            // Without a URL or mounted external storage there is nowhere to download from or to,
            // so the request is dropped without a toast.
            if (TextUtils.isEmpty(url) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return super.onStartCommand(intent, flags, startId);
            }

            String name = intent.getStringExtra("name");// 应用名称

            boolean isSlient = intent.getBooleanExtra("isSlient", false);
            name = (name == null) ? "" : name;

            int vncode = intent.getIntExtra("vncode", 0);// 版本号

            boolean downInfoFlag = false;
            int installedVncode = AppInstallChecker.getInstalledVersion(this, packageName);
            boolean isInstalled = (installedVncode != AppInstallChecker.NOT_INSTALLED);

            NotificationInfo task = new NotificationInfo(id, name, url, isSlient);
            task.setSpareType(intent.getIntExtra("spareType", 0));
            task.setImg(intent.getStringExtra("img"));
            task.setPackageName(packageName);
            task.setVersionCode(vncode);
            task.setReceObj(intent.getStringExtra("receObj"));
            task.setType(intent.getIntExtra("type", 0));
            String fileName = AppInstallChecker.getFileName(url);
            if (isInstalled) {
                // Example: installed 12 with requested 10 or 12 skips the request, while requested
                // 13 goes on. An absent vncode is 0, so any installed copy counts as current.
                if (installedVncode >= vncode) {
                    downInfoFlag = true;
                    if (!isSlient) {
                        Toast.makeText(getApplicationContext(), "已经安装过该应用了", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // 如果正在下载该文件则提示
            if (!downInfoFlag) {
                if (downloadingNames.containsKey(fileName)) {
                    downInfoFlag = true;
                    if (!isSlient) {
                        Toast.makeText(getApplicationContext(), "正在下载...", Toast.LENGTH_LONG).show();
                    }
                }
            }

            if (!downInfoFlag) {
                // 创建下载文件路径
                File SDCardRoot = Environment.getExternalStorageDirectory();
                File distFileDir = new File(SDCardRoot + "/" + Constants.DOWNLOAD_DIR);
                if (!distFileDir.exists())
                    distFileDir.mkdirs();
                File distFile = new File(distFileDir, fileName);
                // The path is stored on the task before isPackageValid, which reads it back from
                // there.
                task.setFilePath(distFile.getAbsolutePath());

                // 文件存在且能解析为安装包时不执行下载
                boolean fileExit = distFile.exists() && distFile.isFile();
                // A partial or unreadable file fails to parse, so it falls to the download branch
                // instead of being handed on.
                fileExit = fileExit && isPackageValid(task);
                if (fileExit) {
                    if (handler != null) {
                        final Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = task;
                        handler.sendMessage(msg);
                    }
                } else {
                    if (!isSlient) {
                        // 创建通知栏管理工具
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = new Notification();
                        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.wm_outp_tyd);

                        // PendingIntent这个类用于处理即将发生的意图
                        Intent notificationIntent = new Intent(); // 点击该通知后的Intent
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 设置新的activity开启方式
                        notificationIntent.setClass(getApplication().getApplicationContext(), TyeOutterService.class);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.icon = android.R.drawable.stat_sys_download;// 设置任务栏中下载进程图标
                        notification.tickerText = "开始" + actionLabel + name;
                        notification.contentIntent = contentIntent;// PendingIntent
                        notification.contentView.setProgressBar(R.id.app_progressbar, 100, 0, false);
                        notification.contentView.setTextViewText(R.id.out_app_tip, name + actionLabel + "中");

                        notification.contentView.setTextViewText(R.id.app_progresstext, "0%");
                        // Notification ids are the task id plus 999999, so task 5 uses 1000004.
                        // Cancelling first clears any earlier notification under that id before
                        // the new one is posted.
                        notificationManager.cancel(task.getId() + 999999);
                        notificationManager.notify(task.getId() + 999999, notification);

                        String message = "开始" + actionLabel + name;
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        task.setNotification(notification);
                    }
                    // Both records are made before the thread starts, so a repeat intent arriving
                    // during the download hits the file-name check.
                    downloadingNames.put(fileName, true);
                    // tasks is static and keyed by id, so a second task with the same id replaces
                    // the first entry.
                    tasks.put(task.getId(), task);
                    new DownloadThread(this, task).start();// 开启下载线程
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True only when the package manager can read archive info from the task's file path; a null
     * task, an unparsed file or a thrown exception all give false.
     */
    public final boolean isPackageValid(NotificationInfo task) {
        boolean flag = false;
        if (task != null) {
            String filePath = task.getFilePath();
            PackageInfo pkgInfo;
            try {
                pkgInfo = getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (pkgInfo != null) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

}
