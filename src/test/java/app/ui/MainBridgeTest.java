/*
 * Checks the main screen's JavaScript bridge as a page would use it. It covers app info, opening a
 * second page or an outside app, per-tab pull-down refresh, and the report form. It also covers
 * sharing when the share app is missing, the album picker, and the broadcast receiver that runs
 * scripts sent to this screen. What reaches the page is read back as the last string loaded into
 * the current tab's view, usually a javascript: URL.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.Constants;
import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;

@RunWith(RobolectricTestRunner.class)
public class MainBridgeTest extends AppTestBase {

    /**
     * The home tab's bridge, used by every test except the one that must call from the cashback
     * tab.
     */
    private TyBaseFragment.H5Interface api() {
        return (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
    }

    private String page() {
        return lastScript(main.currentH5View);
    }

    @Test
    public void appInfoTellsChannelVersionAndPackage() throws Exception {
        launch();
        JSONObject info = new JSONObject(api().getAppInfo());
        assertEquals("official", info.getString("channel"));
        assertEquals(1, info.getInt("vncode"));
        assertEquals("paipaile.sokuba.zj", info.getString("pkg"));
    }

    @Test
    public void openNewWinOpensAPageThatCanCallBackOrAnOutsideApp() {
        launch();
        api().openNewWin("{\"url\":\"home/detail?id=3\",\"title\":\"Detail\"}");
        Intent win = shadowOf(main).getNextStartedActivity();
        assertEquals(MyH5Activity.class.getName(), win.getComponent().getClassName());
        // receFlag is main.toString(); the receiver test below shows that this same value is what
        // lets a script broadcast reach this screen.
        assertEquals(main.toString(), win.getStringExtra("receFlag"));
        // With isOutApp true, the address goes to a system VIEW intent instead of a second page.
        api().openNewWin("{\"url\":\"http://127.0.0.1/x\",\"isOutApp\":true}");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/x"), view.getData());
    }

    @Test
    public void setRefreshingReachesTheTabWhosePageAsks() {
        launch();
        // Switches to the cashback tab first, so that it is the cashback page that asks.
        main.doFooterMenuClick(main.findViewById(R.id.main_menu_cashback));
        idle();
        TyBaseFragment.H5Interface cashback = (TyBaseFragment.H5Interface) pageApi(main.cashbackFragment.getWebView());
        cashback.setRefreshing(true);
        idle();
        assertTrue(main.cashbackFragment.getWebView().isRefreshing());
        // The home tab is left alone, so the call acts only on the view whose bridge made it.
        assertFalse(main.homeFragment.getWebView().isRefreshing());
        cashback.setRefreshing(false);
        idle();
        assertFalse(main.cashbackFragment.getWebView().isRefreshing());
    }

    @Test
    public void reportFormSendsItsFieldsToThePageAndAsksForEmptyOnes() throws Exception {
        launch();
        api().showReportDialog();
        idle();
        // Found by its name field rather than taken as the latest dialog, so another dialog on
        // screen cannot be picked by mistake.
        Dialog form = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.report_name) != null).findFirst().get();
        String before = page();
        ((EditText) form.findViewById(R.id.report_tel)).setText("13800000000");
        ((EditText) form.findViewById(R.id.report_note)).setText("It's broken");
        // With the name empty, submit shows a toast, keeps the form open and sends nothing to the
        // page.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(before, page());
        ((EditText) form.findViewById(R.id.report_name)).setText("Li");
        form.findViewById(R.id.btn_submit).performClick();
        assertFalse(form.isShowing());
        String prefix = "javascript:syncPageContent('onReportRtn','";
        assertTrue(page(), page().startsWith(prefix) && page().endsWith("')"));
        // Cuts off the prefix and the trailing quote and parenthesis, leaving only the JSON
        // argument.
        JSONObject sent = new JSONObject(page().substring(prefix.length(), page().length() - 2));
        assertEquals("Li", sent.getString("name"));
        // The apostrophe arrives as a backtick, so the note cannot close the single-quoted script
        // argument early.
        assertEquals("It`s broken", sent.getString("content"));
        // The phone number is checked only as a substring, so its key name in the JSON is not
        // pinned by this test.
        assertTrue(sent.toString().contains("13800000000"));
    }

    @Test
    public void weChatShareWithoutWeChatWarns() {
        launch();
        api().wxShare("{\"appid\":\"wx1\",\"title\":\"t\"}");
        idle();
        assertEquals("请检查是否安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumOpensForOneOrSeveralPictures() {
        launch();
        // With the last argument true, one picture is requested: request code 101 and imgNum 1.
        // With false, the code is 201 and imgNum is the passed count, 5. The code is also put in
        // the intent as requestCode.
        api().selectFromAlbum("http://127.0.0.1/up", 5, true);
        var one = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(JhAlbumActivity.class.getName(), one.intent.getComponent().getClassName());
        assertEquals("101 1 101", one.requestCode + " " + one.intent.getIntExtra("imgNum", 0) + " "
                + one.intent.getIntExtra("requestCode", 0));
        api().selectFromAlbum("http://127.0.0.1/up", 5, false);
        var several = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("201 5 201", several.requestCode + " " + several.intent.getIntExtra("imgNum", 0) + " "
                + several.intent.getIntExtra("requestCode", 0));
    }

    @Test
    public void receiverListensForItsActionsAndRunsScriptsMeantForThisScreen() {
        launch();
        Set<String> actions = new HashSet<>();
        // Gathers the actions of every registered MainBroadcastReceiver. The set must then match
        // exactly, with no action missing or extra.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof MainBroadcastReceiver) {
                w.intentFilter.actionsIterator().forEachRemaining(actions::add);
            }
        }
        assertEquals(Set.of(Constants.ACTION_CALL_JS, Constants.ACTION_WX_LOGIN, Constants.ACTION_WX_PAY,
                Constants.ACTION_WX_SHARE), actions);
        String before = page();
        // A receFlag other than main.toString() is ignored, so bar() never reaches the page.
        main.sendBroadcast(new Intent(Constants.ACTION_CALL_JS).putExtra("receFlag", "other").putExtra("method", "bar()"));
        idle();
        assertEquals(before, page());
        main.sendBroadcast(new Intent(Constants.ACTION_CALL_JS).putExtra("receFlag", main.toString())
                .putExtra("method", "foo()"));
        idle();
        assertEquals("javascript:foo()", page());
    }
}
