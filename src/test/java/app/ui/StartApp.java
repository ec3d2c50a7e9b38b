/*
 * Builds StartActivity, passes the intent it starts into MainActivity, waits for the welcome
 * bitmap, then prints the title, the selected tab, the home page's last loaded URL and the welcome
 * image size. It asserts nothing, so it succeeds whatever the screen shows.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import paipaile.sokuba.zj.R;

/**
 * The app's start in its host here (Robolectric), run by the README's start command: launches
 * StartActivity as Android does, follows it into MainActivity and prints what the home screen shows.
 * It talks to the backend that -Dapp.backend.host names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The welcome image is loaded off the main thread, so each round idles the main looper and
        // sleeps 20 ms. The loop stops after 100 rounds (about two seconds of sleeping); if the
        // bitmap still hasn't arrived, "none" is printed.
        for (int i = 0; i < 100 && main.welcomeBitmap == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        TextView title = main.findViewById(R.id.main_header_title);
        // The ids must stay in the order of currentTab's values, 0 for home through 4 for me,
        // because currentTab indexes this array directly.
        int[] tabs = {R.id.menu_text_home, R.id.menu_text_activity, R.id.menu_text_cashback,
                R.id.menu_text_customer, R.id.menu_text_me};
        TextView tab = main.findViewById(tabs[main.currentTab]);
        main.currentH5View.refresh();
        System.out.println("screen: " + main.getClass().getSimpleName());
        System.out.println("title: " + title.getText());
        System.out.println("selected tab: " + main.currentTab + " (" + tab.getText() + ")");
        System.out.println("home page: " + shadowOf(AppTestBase.webView(main.currentH5View)).getLastLoadedUrl());
        System.out.println("welcome image: " + (main.welcomeBitmap == null ? "none"
                : main.welcomeBitmap.getWidth() + "x" + main.welcomeBitmap.getHeight()));
    }
}
