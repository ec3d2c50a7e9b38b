/*
 * Tests the update dialog that the app's version check shows on launch. launchToDialog waits for
 * the dialog, checks that it is the only one shown and that its context unwraps to main; the tests
 * then press its buttons, which are found by view tag. Putting the update off must suppress the
 * dialog on the next launch, and the right button must start the download service. The
 * forced-update test serves edited version data from its own BackendStub, pointed to through
 * app.backend.host.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.service.TyeOutterService;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Launches the app and waits for the update dialog its version check shows. */
    private Dialog launchToDialog() {
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Comparing as sets checks that exactly this one dialog has been shown, with no earlier or
        // duplicate dialogs.
        assertEquals(Set.of(dialog), new HashSet<>(ShadowDialog.getShownDialogs()));
        Context shownOn = dialog.getContext();
        // A dialog's context may be wrapped, e.g. in a theme wrapper, so base contexts are
        // followed until an Activity is reached. A context that is neither an Activity nor a
        // ContextWrapper would make the cast throw.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(main, shownOn);
        return dialog;
    }

    private static TextView tagged(Dialog dialog, String tag) {
        // Buttons and texts are looked up by tag ("title", "content", "btn_left", "btn_right") in
        // the dialog's whole window.
        return (TextView) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void updateDialogShowsAndPuttingOffKeepsItAwayNextStart() throws Exception {
        Dialog dialog = launchToDialog();
        assertEquals("发现新版本", tagged(dialog, "title").getText().toString());
        assertEquals("2.0 版修复了一些问题，建议更新。", tagged(dialog, "content").getText().toString());
        assertEquals("以后再说", tagged(dialog, "btn_left").getText().toString());
        tagged(dialog, "btn_left").performClick();
        assertFalse(dialog.isShowing());
        // Putting the update off must close the dialog without starting any download service.
        assertNull(shadowOf(main).getNextStartedService());

        // Clears the recorded dialogs, so the emptiness check after the second launch only sees
        // dialogs from that launch.
        ShadowDialog.reset();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        launch();
        // Each default-named thread the second launch started is joined for up to 10 s. This lets
        // its version check finish, so an empty dialog list means the dialog was suppressed, not
        // that it was still coming.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void rightButtonDownloadsTheNewVersion() {
        Dialog dialog = launchToDialog();
        tagged(dialog, "btn_right").performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(TyeOutterService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + backend.port() + "/pai/files/update.apk", service.getStringExtra("url"));
        // The default of true means this assert fails when the extra is missing, not only when it
        // is true.
        assertFalse(service.getBooleanExtra("isSlient", true));
        assertEquals(2, service.getIntExtra("vncode", 0));
    }

    @Test
    public void forcedUpdateLeftButtonExitsTheApp() throws Exception {
        File dir = tmp.newFolder();
        // The data folder named by backend.data is copied, so the edit below never touches the
        // files the other tests share.
        for (File f : new File(System.getProperty("backend.data")).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File json = new File(dir, "version.json");
        // The replace matches the exact text "forceUpdate": 0, including its space; if
        // version.json were formatted differently, nothing would change and the dialog would not
        // be forced.
        Files.writeString(json.toPath(), Files.readString(json.toPath()).replace("\"forceUpdate\": 0", "\"forceUpdate\": 1"));
        BackendStub forced = BackendStub.start(0, dir);
        try {
            // The host property is set before the launch because the app takes its backend from
            // it, and this test's server port is only known once it has started.
            System.setProperty("app.backend.host", "127.0.0.1:" + forced.port());
            Dialog dialog = launchToDialog();
            // ShadowProcess records kill requests instead of killing, so the test can check the
            // process was not killed before the click and was killed after it.
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
            tagged(dialog, "btn_left").performClick();
            assertFalse(dialog.isShowing());
            assertTrue(main.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the extra server running.
            forced.stop();
        }
    }
}
