/*
 * Checks the footer tabs of the main screen. Each click changes the header title, the selected
 * icon and the page shown for that tab. A second click on the current tab tells its page. The
 * customer tab adds a right header button whose tap is reported to the page. A page may also set
 * that button's text and colour.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {

    /**
     * Calls the footer handler with the tab's view and idles so that the title, icons and page
     * load have settled.
     */
    private void click(int id) {
        main.doFooterMenuClick(main.findViewById(id));
        idle();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.main_header_title)).getText().toString();
    }

    /**
     * Returns the drawable resource the icon was made from. A name ending in 2 marks the selected
     * tab and one ending in 1 an idle tab, as the asserts show.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeTabLoadsTheHomePageFromTheBackend() {
        launch();
        assertEquals("首页", title());
        assertEquals(R.drawable.menu_home2, icon(R.id.menu_image_home));
        // The home address carries channel and vncode as query values, the same channel and
        // version code that getAppInfo reports.
        assertEquals("http://127.0.0.1:" + backend.port() + "/pai/?channel=official&vncode=1",
                pageUrl(main.homeFragment.getWebView()));
    }

    @Test
    public void eachTabLoadsItsPageAndSecondClickTellsThePage() {
        launch();
        click(R.id.main_menu_cashback);
        assertEquals("赚钱", title());
        assertEquals(R.drawable.menu_money2, icon(R.id.menu_image_cashback));
        assertEquals(R.drawable.menu_home1, icon(R.id.menu_image_home));
        assertTrue(pageUrl(main.cashbackFragment.getWebView()).contains("/pai/home/money?"));
        click(R.id.main_menu_me);
        assertEquals("我的", title());
        assertTrue(pageUrl(main.meFragment.getWebView()).contains("/pai/home/mecashback?"));
        click(R.id.main_menu_activity);
        assertTrue(pageUrl(main.activityFragment.getWebView()).contains("/pai/home/activity?"));
        // Clicking the tab that is already current loads no new page and instead sends onTabClick
        // with true.
        click(R.id.main_menu_activity);
        assertEquals("javascript:syncPageContent('onTabClick',true)", lastScript(main.currentH5View));
    }

    @Test
    public void customerTabShowsItsRightButtonThatTellsThePage() {
        launch();
        click(R.id.main_menu_customer);
        TextView right = main.findViewById(R.id.btn_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("常见问题", right.getText().toString());
        // Tapping the right button sends onRightBtnTap to the current page.
        main.doMyRightClick(right);
        assertEquals("javascript:syncPageContent('onRightBtnTap')", lastScript(main.currentH5View));
        // Leaving the customer tab hides the button again.
        click(R.id.main_menu_home);
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void pageSetsTheRightButtonOfItsOwnTab() {
        launch();
        TyBaseFragment.H5Interface api = (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
        // A six-digit colour is read with full alpha, so #00FF00 gives 0xFF00FF00.
        api.updateHeaderBtn("{\"name\":\"Rules\",\"color\":\"#00FF00\"}");
        idle();
        TextView right = main.findViewById(R.id.btn_right);
        assertEquals("Rules", right.getText().toString());
        assertEquals(0xFF00FF00, right.getCurrentTextColor());
        // a short colour that Android can't read gives the default colour
        api.updateHeaderBtn("{\"name\":\"Help\",\"color\":\"#0f0\"}");
        idle();
        assertEquals("Help", right.getText().toString());
        assertEquals(main.getResources().getColor(R.color.font_all_black), right.getCurrentTextColor());
    }
}
