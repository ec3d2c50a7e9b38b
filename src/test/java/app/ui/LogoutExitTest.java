/*
 * Checks the three ways of leaving the app. The report form closes on the back key without sending
 * a script to the page. The stop action of TyeEcxitService finishes both the main screen and an
 * opened second page, then kills the process. Logout removes the web cookies. Each test starts
 * with launch(), which sets up main, and runs the service by building it with the intent the app
 * would send.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import app.service.TyeEcxitService;
import cn.elveza.frame.TyBaseFragment;

@RunWith(RobolectricTestRunner.class)
public class LogoutExitTest extends AppTestBase {

    /**
     * Casts the bridge object of the home tab's web view to the fragment's H5Interface, so the
     * tests call the bridge as the page would.
     */
    private TyBaseFragment.H5Interface homeApi() {
        return (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
    }

    @Test
    public void backKeyClosesTheReportFormAndTellsThePageNothing() {
        launch();
        homeApi().showReportDialog();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Taken before the key presses, so the last assert proves that closing the form loaded no
        // script into the page.
        String before = lastScript(main.homeFragment.getWebView());
        // Both press and release are sent, because an Android dialog tracks the back key on press
        // and acts on it at release.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(form.isShowing());
        assertEquals(before, lastScript(main.homeFragment.getWebView()));
    }

    @Test
    public void stopActionFinishesEveryActivity() {
        launch();
        homeApi().openNewWin("{\"url\":\"http://127.0.0.1:" + backend.port() + "/pai/x\",\"title\":\"T\"}");
        // The second page is built from the intent main recorded, so it is a live activity that
        // the stop action must also finish.
        MyH5Activity h5 = Robolectric.buildActivity(MyH5Activity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Shows the process was still alive before the stop, so the last assert can only be caused
        // by the stop action.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent stop = new Intent(main, TyeEcxitService.class).setAction("ACTION.TYD_STOP");
        Robolectric.buildService(TyeEcxitService.class, stop).create().startCommand(0, 1);
        assertTrue(main.isFinishing());
        assertTrue(h5.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void logoutClearsTheWebCookies() {
        launch();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://127.0.0.1/", "session=abc");
        assertNotNull(cookies.getCookie("http://127.0.0.1/"));
        // startLogout only records a service intent on main; the test takes it and runs the
        // service itself, since Robolectric starts no service on its own.
        TyeEcxitService.startLogout(main);
        Intent logout = shadowOf(main).getNextStartedService();
        Robolectric.buildService(TyeEcxitService.class, logout).create().startCommand(0, 1);
        // Polled rather than asserted once, because the cookie removal completes after
        // startCommand returns.
        waitFor(() -> cookies.getCookie("http://127.0.0.1/") == null);
    }
}
