/*
 * Tests the welcome image and the effect id taken from the clipboard. launchTimed creates
 * MainActivity, records the uptime clock, waits in real time for the given background condition,
 * then completes the lifecycle. idleUntil advances the main looper to a point measured from that
 * recorded start, so visibility can be checked at fixed offsets such as 3000 and 4000 ms. The
 * effect test clears TycApplication's static effectId and started flag between launches so the
 * second launch behaves like a fresh process.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.common.PathResolver;

import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndEffectTest extends AppTestBase {

    private ImageView welcome() {
        return main.findViewById(R.id.img_welcome);
    }

    private Bitmap shownBitmap() {
        return welcome().getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) welcome().getDrawable()).getBitmap() : null;
    }

    private TyBaseFragment.H5Interface api() {
        return (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
    }

    private static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setText(text);
    }

    private long started;

    /** launch(), noting the clock at MainActivity's start; the first frames' animation moves the clock. */
    private void launchTimed(BooleanSupplier backgroundDone) throws InterruptedException {
        // As on a real start, the intent StartActivity launches is what builds MainActivity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity());
        main = controller.create().get();
        started = SystemClock.uptimeMillis();
        // Polls every 20 ms against the real clock; if the condition isn't met within 10 s, the
        // assert fails.
        for (long end = System.currentTimeMillis() + 10000; !backgroundDone.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("background work not done in time", System.currentTimeMillis() < end);
        }
        // The rest of the lifecycle runs only after the background work, so start and resume see
        // its result.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle();
    }

    private void idleUntil(long sinceStart) {
        // Idles by the time still left until the offset. For example, with started at 1000, now at
        // 1500 and sinceStart 3000, it idles 2500 ms.
        ShadowLooper.idleMainLooper(started + sinceStart - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Test
    public void welcomeImageComesFromTheBackendAndHidesOnceTheHomePageHasLoaded() throws Exception {
        launchTimed(() -> main.handler.hasMessages(1000));
        // The shown bitmap must have been created from the file that PathResolver maps
        // welcomeImageUrl to.
        assertEquals(PathResolver.resolve(main.welcomeImageUrl), shadowOf(shownBitmap()).getCreatedFromPath());
        api().closePageLoading(true);
        idleUntil(3000);
        assertEquals(View.GONE, welcome().getVisibility());
    }

    @Test
    public void withoutTheBackendTheBuiltInWelcomeImageShowsAndStaysASecondLonger() throws Exception {
        // Nothing listens on port 1, so every backend request fails and the app falls back to its
        // built-in image.
        System.setProperty("app.backend.host", "127.0.0.1:1");
        launchTimed(() -> main.counter >= 3);
        waitFor(() -> shownBitmap() != null);
        assertEquals(R.drawable.welcome, shadowOf(shownBitmap()).getCreatedFromResId());
        // counter must stop at exactly 3, even though launchTimed only waited for at least 3.
        assertEquals(3, main.counter);
        idleUntil(3000);
        // Without the backend, the image is still visible at 3 s and gone by 4 s, one second later
        // than after a loaded home page.
        assertEquals(View.VISIBLE, welcome().getVisibility());
        idleUntil(4000);
        assertEquals(View.GONE, welcome().getVisibility());
    }

    @Test
    public void firstLaunchTakesTheEffectIdFromTheClipboardAndLaterLaunchesKeepIt() {
        // The id is picked out of surrounding text: "share tyceff:abc123 more" yields abc123,
        // ending at the space.
        clip("share tyceff:abc123 more");
        launch();
        waitFor(() -> backend.effectIds().contains("abc123"));
        // The id is kept in the first_pref preferences under "effectId_" plus the channel, and
        // read back from there.
        assertEquals("abc123", main.getSharedPreferences("first_pref", 0)
                .getString("effectId_" + TycApplication.channel, ""));
        assertEquals("abc123", api().getEffectId());
        // Clearing these statics makes the next launch act like a fresh process. The new clipboard
        // id must then be ignored in favour of the stored one, with no second report sent to the
        // backend.
        TycApplication.effectId = "";
        TycApplication.started = false;
        clip("tyceff:other");
        launch();
        assertEquals("abc123", api().getEffectId());
        assertEquals(1, backend.effectIds().size());
    }
}
