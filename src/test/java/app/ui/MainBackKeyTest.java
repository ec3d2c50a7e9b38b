/*
 * Exercises the back key on the main screen. A page may set a back script and a download back
 * script, and while either is set the menu mask shows. Each press runs one of them once. When none
 * is left, a press shows the exit toast, and a second press soon after finishes the activity and
 * kills the process. Presses call onKeyDown directly and then drain the main looper.
 */
package app.ui;

import static org.junit.Assert.*;

import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;

@RunWith(RobolectricTestRunner.class)
public class MainBackKeyTest extends AppTestBase {

    /**
     * Idles after the key so posted view changes and toasts are in place before the asserts read
     * them.
     */
    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private TyBaseFragment.H5Interface api() {
        return (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
    }

    @Test
    public void backRunsThePagesBackFunctionsOnceEachWhileTheMaskShows() {
        launch();
        View mask = main.findViewById(R.id.menu_mask);
        assertEquals(View.GONE, mask.getVisibility());
        // The mask only turns visible after idle(), so these setters post their view changes
        // rather than making them at once.
        api().setKeybackDlFunc("dlBack()");
        api().setKeybackFunc("goBack()");
        idle();
        assertEquals(View.VISIBLE, mask.getVisibility());
        back();
        // goBack() runs before dlBack() and each runs once, so the third press reaches the exit
        // toast and the last script stays dlBack().
        assertEquals("javascript:goBack()", lastScript(main.currentH5View));
        back();
        assertEquals("javascript:dlBack()", lastScript(main.currentH5View));
        back();
        assertEquals(main.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:dlBack()", lastScript(main.currentH5View));
        api().setKeybackFunc("");
        idle();
        // Lets delayed looper work run; the mask hides only once neither back function remains.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void secondBackPressExitsTheApp() {
        launch();
        back();
        assertEquals(main.getString(R.string.exitapp), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pressAgainCountsWhileTheToastShowsAndOpenLocalOrClearingEndsTheBackFunctions() {
        launch();
        back();
        // Three seconds outlast the toast, so the next press starts a fresh exit prompt, giving a
        // second toast instead of finishing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        back();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        api().setKeybackFunc("goBack()");
        // clearKeybackFunc drops goBack(), and openLocal then drops dlBack(). The later press
        // therefore loads no script and only shows the third toast.
        api().clearKeybackFunc();
        api().setKeybackDlFunc("dlBack()");
        String local = "http://127.0.0.1:" + backend.port() + "/pai/local";
        api().openLocal("{\"url\":\"" + local + "\"}");
        idle();
        assertEquals(local, lastScript(main.currentH5View));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        back();
        assertEquals(local, lastScript(main.currentH5View));
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
