/*
 * Shared base for the UI tests. It runs one backend stub per test class on a free port and hands
 * its address to the app through a system property before each test. It also resets process-wide
 * static state so each test starts fresh. launch builds StartActivity, then builds MainActivity
 * from the intent StartActivity started. The other helpers drive the main looper and read what the
 * page's WebView was last given.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.common.ActivityHolder;
import backend.BackendStub;
import cn.elveza.view.H5View;
import paipaile.sokuba.zj.TycApplication;

/**
 * Starts the backend stand-in for a test class, points the app at it, and launches the app the way
 * Android does: StartActivity first, then the MainActivity it starts.
 */
public abstract class AppTestBase {
    protected static BackendStub backend;
    protected MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the stub take any free port; its files come from the directory named by the
        // backend.data property.
        backend = BackendStub.start(0, new File(System.getProperty("backend.data")));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAtBackend() {
        System.setProperty("app.backend.host", "127.0.0.1:" + backend.port());
        // Static state survives between tests in one JVM, so the started flag, the effect id and
        // the ActivityHolder entries are cleared here.
        TycApplication.started = false;
        TycApplication.effectId = "";
        ActivityHolder.mainActivity = null;
        ActivityHolder.register(null);
        // Undoes a test that removed external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void pointAway() {
        // Points background calls still running after a test at port 1, which the tests treat as
        // unreachable, rather than at the next test's stub.
        System.setProperty("app.backend.host", "127.0.0.1:1");
    }

    protected MainActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads talk to the backend). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds; each 20 ms pause lets background threads progress, and
        // idling the looper delivers what they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static WebView webView(H5View view) {
        return (WebView) view.getChildAt(0);
    }

    /** The last URL or script the page was given. */
    protected static String lastScript(H5View view) {
        return shadowOf(webView(view)).getLastLoadedUrl();
    }

    /** The page URL the view holds: a pull-down refresh reloads it before the page takes over refreshing. */
    protected static String pageUrl(H5View view) {
        view.refresh();
        return lastScript(view);
    }

    /** The object the page reaches as window.androidApi. */
    protected static Object pageApi(H5View view) {
        return shadowOf(webView(view)).getJavascriptInterface("androidApi");
    }
}
