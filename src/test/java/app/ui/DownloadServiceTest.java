/*
 * Tests the app download flow. The page's download call makes MainActivity start TyeOutterService.
 * The service checks the installed version, then either reuses a saved package file or downloads
 * it from the backend stub into external storage, showing progress notifications, and opens the
 * package installer. Notifications are captured through a shadow so each posted progress text can
 * be read back. The last two tests call Downloader, AppInstallChecker and PathResolver directly
 * against a stub serving a temporary folder.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import app.common.AppInstallChecker;
import app.common.Downloader;
import app.common.NotificationCallback;
import app.common.NotificationInfo;
import app.common.PathResolver;
import app.service.TyeOutterService;
import backend.BackendStub;
import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadServiceTest.RecordingNotifications.class)
public class DownloadServiceTest extends AppTestBase {

    /** Keeps each notification's views as posted: the download changes them and cancels it at the end. */
    @Implements(NotificationManager.class)
    public static class RecordingNotifications extends ShadowNotificationManager {
        /**
         * Static and copy-on-write because notifications may be posted from a background thread
         * while the test reads; each test that reads it clears it first.
         */
        static final List<RemoteViews> posted = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Records the content views before passing the call on, so progressTexts sees every
            // update in order.
            posted.add(notification.contentView);
            super.notify(tag, id, notification);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the service is expected to save a package named update.apk.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "tyc/download/update.apk");
    /**
     * The stub's own copy, compared byte for byte with the saved file.
     */
    private final File served = new File(System.getProperty("backend.data"), "update.apk");

    private String url(String file) {
        return "http://127.0.0.1:" + backend.port() + "/pai/files/" + file;
    }

    /** The intent the page's download call makes the app send. */
    private Intent pageDownload(String url, String pkg, int vncode) {
        TyBaseFragment.H5Interface api = (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
        // The call takes one JSON argument; vncode is compared with the installed version of
        // packageName.
        api.doMyDlsometh("{\"id\":7,\"url\":\"" + url + "\",\"name\":\"Pai\",\"packageName\":\"" + pkg
                + "\",\"vncode\":" + vncode + "}");
        idle();
        // Returns the service intent MainActivity asked to start; the test starts the service
        // itself.
        return shadowOf(main).getNextStartedService();
    }

    private List<String> progressTexts() {
        List<String> texts = new ArrayList<>();
        for (RemoteViews views : RecordingNotifications.posted) {
            // Inflates each recorded view set and reads its progress text.
            texts.add(((TextView) views.apply(app, null).findViewById(R.id.app_progresstext)).getText().toString());
        }
        return texts;
    }

    @Test
    public void pageDownloadShowsProgressAndOpensTheInstaller() throws Exception {
        RecordingNotifications.posted.clear();
        launch();
        // Uses the app's own package name with version code 2.
        Intent intent = pageDownload(url("update.apk"), "paipaile.sokuba.zj", 2);
        // Robolectric records started services without running them, so the service is built from
        // the captured intent.
        Robolectric.buildService(TyeOutterService.class, intent).create().startCommand(0, 1);
        assertEquals("开始下载Pai", ShadowToast.getTextOfLatestToast());
        Intent[] install = new Intent[1];
        // Waits until the installer activity is started, keeping its intent.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
        // The texts run 0%, 100%, then the done message, and the notification is cancelled
        // afterwards, leaving none.
        assertEquals(List.of("0%", "100%", "Pai下载完成"), progressTexts());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void newerInstalledAppIsSkippedAndADownloadedPackageInstalledAtOnce() throws Exception {
        RecordingNotifications.posted.clear();
        // Version 5 of com.example.game is installed.
        PackageInfo newer = new PackageInfo();
        newer.packageName = "com.example.game";
        newer.versionCode = 5;
        newer.applicationInfo = new ApplicationInfo();
        newer.applicationInfo.packageName = newer.packageName;
        shadowOf(app.getPackageManager()).installPackage(newer);
        launch();
        shadowOf(app).clearNextStartedActivities();
        // A URL on port 1 makes sure nothing here can come from a download.
        String dead = "http://127.0.0.1:1/pai/files/update.apk";
        Robolectric.buildService(TyeOutterService.class, pageDownload(dead, "com.example.game", 4)).create().startCommand(0, 1);
        idle();
        // The page's version 4 is not newer than the installed 5, so the service only shows a
        // notice.
        assertEquals("已经安装过该应用了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        apk.getParentFile().mkdirs();
        // With the package already saved under the name taken from the URL, version 6 opens the
        // installer on it at once and posts no notification.
        Files.copy(served.toPath(), apk.toPath());
        Robolectric.buildService(TyeOutterService.class, pageDownload(dead, "com.example.game", 6)).create().startCommand(0, 1);
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(RecordingNotifications.posted.isEmpty());
    }

    @Test
    public void downloadRunsOnceAtATimeAndAFailedOneIsDropped() throws Exception {
        launch();
        shadowOf(app).clearNextStartedActivities();
        File missing = new File(apk.getParentFile(), "missing.apk");
        missing.getParentFile().mkdirs();
        // A file already lies at the target path; the failed download deletes it.
        Files.write(missing.toPath(), "not a package".getBytes());
        Intent intent = pageDownload(url("missing.apk"), "", 0);
        TyeOutterService service = Robolectric.buildService(TyeOutterService.class).create().get();
        service.onStartCommand(intent, 0, 1);
        service.onStartCommand(intent, 0, 2); // the failure can't reach the paused main thread yet
        // A second start of the same download while the first is running only shows a notice.
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(missing.exists());
        // A new request for the same file starts again, so the failed download no longer counts as
        // running.
        service.onStartCommand(pageDownload("http://127.0.0.1:1/pai/files/missing.apk", "", 0), 0, 3);
        assertEquals("开始下载Pai", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // No installer is opened after either failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloaderReportsStepsOfAtLeastFivePercent() throws Exception {
        // 300000 seeded random bytes make the file the same on every run and large enough to be
        // reported in several steps.
        byte[] big = new byte[300_000];
        new Random(1).nextBytes(big);
        File dir = tmp.newFolder();
        Files.write(new File(dir, "big.bin").toPath(), big);
        BackendStub own = BackendStub.start(0, dir);
        List<Integer> steps = new ArrayList<>();
        List<String> ends = new ArrayList<>();
        NotificationInfo info = new NotificationInfo(1, "big", "http://127.0.0.1:" + own.port() + "/pai/files/big.bin", false);
        // The downloader writes to the path set on the info.
        info.setFilePath(new File(dir, "out.bin").getPath());
        try {
            // download runs on the test thread and has called onFinished or onFailed by the time
            // it returns.
            new Downloader(new NotificationCallback() {
                public void onProgress(NotificationInfo i) { steps.add(i.getProgress()); }
                public void onFailed(NotificationInfo i) { ends.add("failed"); }
                public void onFinished(NotificationInfo i) { ends.add("done"); }
            }).download(info);
        } finally {
            own.stop();
        }
        assertEquals(List.of("done"), ends);
        assertArrayEquals(big, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        assertTrue(steps.toString(), steps.size() > 2 && steps.get(steps.size() - 1) == 100);
        for (int i = 1; i < steps.size(); i++) {
            // Each step is at least 5 above the one before, except a final jump to 100: 0, 5, 12,
            // 97, 100 passes, and 0, 3 fails.
            assertTrue(steps.toString(), steps.get(i) - steps.get(i - 1) >= 5 || steps.get(i) == 100);
        }
    }

    @Test
    public void fileNamesInstalledVersionsAndPicturePaths() throws Exception {
        // The name is the last path segment before any query or fragment, even when those contain
        // slashes.
        assertEquals("a.apk", AppInstallChecker.getFileName("http://h/p/a.apk?v=2&next=/x/y"));
        assertEquals("a.apk", AppInstallChecker.getFileName("http://h/p/a.apk#part/2"));
        assertEquals("a.apk", AppInstallChecker.getFileName("a.apk"));
        assertEquals("", AppInstallChecker.getFileName(null));
        // -999 is returned for a null, empty or unknown package.
        assertEquals(-999, AppInstallChecker.getInstalledVersion(app, null));
        assertEquals(-999, AppInstallChecker.getInstalledVersion(app, ""));
        assertEquals(-999, AppInstallChecker.getInstalledVersion(app, "com.example.none"));
        assertEquals(1, AppInstallChecker.getInstalledVersion(app, app.getPackageName()));

        File dir = tmp.newFolder();
        Files.copy(new File(System.getProperty("backend.data"), "welcome.png").toPath(), new File(dir, "pic.png").toPath());
        BackendStub own = BackendStub.start(0, dir);
        String web = "http://127.0.0.1:" + own.port() + "/pai/files/pic.png";
        // A web address is downloaded into the cache directory, keeping the .png ending.
        String cached = PathResolver.resolve(web);
        own.stop();
        assertTrue(cached, cached.startsWith(app.getCacheDir().getPath()) && cached.endsWith(".png"));
        // After the stub stops, the same address still resolves to the cached file, so it is not
        // fetched again.
        assertEquals(cached, PathResolver.resolve(web));
        // An address neither cached nor reachable gives an empty string.
        assertEquals("", PathResolver.resolve("http://127.0.0.1:1/pai/files/other.png"));
        assertEquals(cached, PathResolver.resolve("file://" + cached));
        assertEquals(cached, PathResolver.resolve(cached));
        assertEquals("", PathResolver.resolve(cached + ".gone"));
    }
}
