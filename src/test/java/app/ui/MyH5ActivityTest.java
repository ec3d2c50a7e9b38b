/*
 * Tests MyH5Activity, the second page that a page opens with openNewWin, through its bridge,
 * header, web client, back key and service starts. open() launches the main screen and asks the
 * home page to open a second page. It then builds the activity from the recorded intent and stores
 * the activity and its bridge in fields, so every test calls open() first. Loaded addresses and
 * scripts are read back with lastScript on the activity's view. Bridge calls that change views are
 * followed by idle() before any assert.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import app.service.TyeOutterService;
import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.R;

@RunWith(RobolectricTestRunner.class)
public class MyH5ActivityTest extends AppTestBase {
    /**
     * Set by open() and null until then; used by every helper below.
     */
    private MyH5Activity h5;
    /**
     * The bridge of the second page's view, set together with h5.
     */
    private H5Interface api;

    /**
     * Builds an address on the test backend, for example url("x") for the page that open() loads.
     * The tests use port 1 for a server that is not the backend.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + backend.port() + "/pai/" + path;
    }

    /** Opens the second page from the home tab, as the page does. */
    private MyH5Activity open() {
        launch();
        ((TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView()))
                .openNewWin("{\"url\":\"" + url("x") + "\",\"title\":\"T\",\"showHeader\":true}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        h5 = Robolectric.buildActivity(MyH5Activity.class, intent).setup().get();
        // Fetched after setup(), which runs create through resume, so the view and its bridge
        // exist.
        api = (H5Interface) pageApi(h5.h5View);
        idle();
        return h5;
    }

    /**
     * Last address or script loaded into the second page's own view, not the main screen's.
     */
    private String last() {
        return lastScript(h5.h5View);
    }

    private int visibility(int id) {
        return h5.findViewById(id).getVisibility();
    }

    private String failText() {
        return ((TextView) h5.findViewById(R.id.myFailText)).getText().toString();
    }

    /**
     * Presses back on the second page the same way the main screen tests do, then idles.
     */
    private void back() {
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void headerShowsTitleAndThePageSetsTitleAndButton() {
        open();
        TextView title = h5.findViewById(R.id.second_title);
        TextView right = h5.findViewById(R.id.btn_right);
        assertEquals("T", title.getText().toString());
        assertEquals(url("x"), pageUrl(h5.h5View));
        // The title and button change only after idle(), so both calls are checked together.
        api.updateHeaderTitle("New");
        api.updateHeaderBtn("{\"name\":\"Rules\",\"color\":\"#00FF00\"}");
        idle();
        assertEquals("New", title.getText().toString());
        assertEquals("Rules", right.getText().toString());
        assertEquals(0xFF00FF00, right.getCurrentTextColor());
        assertEquals(View.VISIBLE, right.getVisibility());
        // a short colour that Android can't read keeps the colour the button has
        api.updateHeaderBtn("{\"name\":\"Rules 2\",\"color\":\"#f00\"}");
        idle();
        assertEquals("Rules 2", right.getText().toString());
        assertEquals(0xFF00FF00, right.getCurrentTextColor());
        // The two-argument form sets visibility directly: false hides the button and true shows it
        // with the given text.
        api.updateHeaderBtn(false, null);
        idle();
        assertEquals(View.GONE, right.getVisibility());
        api.updateHeaderBtn(true, "Help");
        idle();
        assertEquals("Help", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        // An empty string also hides the button.
        api.updateHeaderBtn("");
        idle();
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheDeviceIdsAndLinksToOtherServersOpenOutside() throws Exception {
        open();
        // The device ids are included while the page is on the backend.
        assertTrue(new JSONObject(api.getAppInfo()).has("imei"));
        WebView web = webView(h5.h5View);
        Application app = RuntimeEnvironment.getApplication();
        // Drains activity starts left over from open(), so the checks below see only what the web
        // client starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // A link on the same backend is handled in place: the client returns true, loads the
        // address itself and starts no activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url("y")));
        assertEquals(url("y"), last());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A link to another server also returns true, but it goes to an outside VIEW intent and
        // the current page keeps its address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/z"));
        assertEquals(url("y"), last());
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1:1/z", outside.getDataString());

        // openLocal loads a foreign server in place. From then on, getAppInfo leaves out the
        // device ids but still gives the model.
        api.openLocal("{\"url\":\"http://127.0.0.1:1/other\"}");
        idle();
        assertEquals("http://127.0.0.1:1/other", last());
        JSONObject info = new JSONObject(api.getAppInfo());
        assertFalse(info.has("imei") || info.has("imsi") || info.has("androidID"));
        assertTrue(info.has("model"));
    }

    @Test
    public void backClosesAProgressDialogOnlyWhenItIsCancelable() {
        open();
        // The second argument true makes this dialog cancelable, so back closes it; the
        // one-argument form below gives a dialog that back does not close.
        h5.showProgressBar("上传中...", true);
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(upload.isShowing());
        h5.showProgressBar("");
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isShowing());
    }

    @Test
    public void loadingPageHidesOnceThePageIsLoaded() {
        open();
        WebView web = webView(h5.h5View);
        assertEquals(View.VISIBLE, visibility(R.id.myLoadingPage));
        // After onPageFinished the loading view still shows; only the page's
        // closePageLoading(true) hides the loading page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url("x"));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.myLoadingView));
        api.closePageLoading(true);
        idle();
        assertEquals(View.GONE, visibility(R.id.myLoadingPage));
    }

    @Test
    public void loadErrorShowsFailureThatTellsTheNetworkStateAndReloadLoadsThePageAgain() {
        open();
        WebView web = webView(h5.h5View);
        // Error code -2 while a network is up gives the timeout text, and the failing address is
        // kept for getFailingUrl.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "fail", url("x"));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.myFailView));
        assertEquals(h5.getString(R.string.net_timeout), failText());
        assertEquals(url("x"), api.getFailingUrl());
        // Reload hides the failure view, shows the loading view and loads the failing address
        // again.
        h5.findViewById(R.id.myReloadBtn).performClick();
        idle();
        assertEquals(View.GONE, visibility(R.id.myFailView));
        assertEquals(View.VISIBLE, visibility(R.id.myLoadingView));
        assertEquals(url("x"), last());
        // the network drops: Android tells the app, the page fails again
        ConnectivityManager cm = (ConnectivityManager) h5.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the connectivity broadcast sent, the same error now gets the
        // slow-network text instead of the timeout text.
        shadowOf(cm).setActiveNetworkInfo(null);
        h5.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "fail", url("x"));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.myFailView));
        assertEquals(h5.getString(R.string.net_exception_slow), failText());
    }

    @Test
    public void backRunsThePageBackFunctionsThenFinishes() {
        open();
        api.setKeybackFunc("kb()");
        api.setKeybackDlFunc("dl()");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.my_header_mask));
        // The download back function runs first and the back function second, each only once, so
        // the third press finishes the activity.
        back();
        assertEquals("javascript:dl()", last());
        back();
        assertEquals("javascript:kb()", last());
        assertFalse(h5.isFinishing());
        back();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void headerMaskStaysWhileEitherBackFunctionIsSet() {
        open();
        api.setKeybackFunc("kb()");
        api.setKeybackDlFunc("dl()");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.my_header_mask));
        // Null clears the back function, but the download one still keeps the mask. Clearing that
        // one with an empty string hides the mask, and back then finishes at once.
        api.setKeybackFunc(null);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.my_header_mask));
        api.setKeybackDlFunc("");
        idle();
        assertEquals(View.GONE, visibility(R.id.my_header_mask));
        back();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void closeMyPageCallsTheOpenersPageAndFinishes() {
        open();
        // The script runs in the opener's current view, not in this page, and then the page
        // finishes.
        api.closeMyPage("done()");
        idle();
        assertEquals("javascript:done()", lastScript(main.currentH5View));
        assertTrue(h5.isFinishing());
    }

    @Test
    public void aPageOpenedFromTheSecondPageCallsBackOnlyItsOpener() {
        open();
        api.openNewWin("{\"url\":\"" + url("z") + "\",\"title\":\"Z\"}");
        // The child is started from h5, so closing it must call back h5 alone: main's last script
        // is unchanged and h5 stays open.
        MyH5Activity child = Robolectric.buildActivity(MyH5Activity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Z", ((TextView) child.findViewById(R.id.second_title)).getText().toString());
        String mainLast = lastScript(main.currentH5View);
        ((H5Interface) pageApi(child.h5View)).closeMyPage("back()");
        idle();
        assertEquals("javascript:back()", last());
        assertEquals(mainLast, lastScript(main.currentH5View));
        assertTrue(child.isFinishing());
        assertFalse(h5.isFinishing());
    }

    @Test
    public void redirectToHomeSwitchesTabOrCallsTheCurrentPage() {
        open();
        // Type 1 starts MainActivity, which switches to the tab of the given path; home/customer
        // is tab 3. onNewIntent is called by hand to deliver the intent to the existing main.
        api.redirectToHome("{\"type\":1,\"url\":\"home/customer\"}");
        Intent home = shadowOf(h5).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        main.onNewIntent(home);
        idle();
        assertEquals(3, main.currentTab);
        assertEquals("客服", ((TextView) main.findViewById(R.id.main_header_title)).getText().toString());
        assertSame(main.customerFragment.getWebView(), main.currentH5View);
        // Type 2 instead runs the method in whichever main page is current.
        api.redirectToHome("{\"type\":2,\"method\":\"m()\"}");
        main.onNewIntent(shadowOf(h5).getNextStartedActivity());
        idle();
        assertEquals("javascript:m()", lastScript(main.currentH5View));
    }

    @Test
    public void sendSmsStartsTheSmsAppWithTheText() {
        open();
        // Gives a SENDTO intent whose data is smsto: plus the number, with the text in sms_body.
        api.sendSms("{\"tel\":\"10086\",\"content\":\"hi\"}");
        Intent sms = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
    }

    @Test
    public void openLocalLoadsInPlaceAndClearsBackFunctions() {
        open();
        // openLocal resets the header button and the back function set before it, so a single
        // press finishes the page.
        api.updateHeaderBtn(true, "Help");
        api.setKeybackFunc("kb()");
        api.openLocal("{\"url\":\"" + url("y") + "\",\"title\":\"Y\"}");
        idle();
        assertEquals(url("y"), last());
        assertEquals("Y", ((TextView) h5.findViewById(R.id.second_title)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.btn_right));
        back();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void setRefreshingTurnsThePullDownIndicatorOnAndOff() {
        open();
        api.setRefreshing(true);
        idle();
        assertTrue(h5.h5View.isRefreshing());
        api.setRefreshing(false);
        idle();
        assertFalse(h5.h5View.isRefreshing());
    }

    @Test
    public void checkVersionOffersTheNewerVersion() {
        open();
        api.checkVersion("检查中");
        // The version answer arrives later, so the test polls until a dialog containing
        // btns_dialog appears.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.btns_dialog) != null;
        });
        TextView title = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("title");
        assertEquals("发现新版本", title.getText().toString());
    }

    @Test
    public void checkVersionWithoutAnAnswerSaysItFailed() {
        open();
        // Points the backend host at port 1, where the version request gets no answer and a toast
        // reports the failure.
        System.setProperty("app.backend.host", "127.0.0.1:1");
        api.checkVersion("检查中");
        waitFor(() -> "版本信息获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportDialogSubmitTellsThePage() {
        open();
        api.showReportDialog();
        // The latest dialog is the report form here, because no other dialog has opened since
        // open().
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.report_name)).setText("Ann");
        ((EditText) d.findViewById(R.id.report_tel)).setText("13800000000");
        ((EditText) d.findViewById(R.id.report_note)).setText("it's broken");
        d.findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(last().startsWith("javascript:syncPageContent('onReportRtn','{"));
        assertTrue(last().contains("\"name\":\"Ann\""));
        // As on the main screen, the apostrophe is sent as a backtick.
        assertTrue(last().contains("\"content\":\"it`s broken\""));
        assertFalse(d.isShowing());
    }

    @Test
    public void doMyDlsomethStartsTheDownloadService() {
        open();
        // The JSON fields id, url and packageName are copied as extras into a TyeOutterService
        // intent.
        api.doMyDlsometh("{\"id\":5,\"url\":\"" + url("files/update.apk") + "\",\"name\":\"n\",\"packageName\":\"p.q\"}");
        idle();
        Intent service = shadowOf(h5).getNextStartedService();
        assertEquals(TyeOutterService.class.getName(), service.getComponent().getClassName());
        assertEquals(5, service.getIntExtra("id", 0));
        assertEquals(url("files/update.apk"), service.getStringExtra("url"));
        assertEquals("p.q", service.getStringExtra("packageName"));
    }

    @Test
    public void sharingWithoutQqOrWechatWarns() {
        open();
        // Both share calls end in a warning toast when their app is missing, and each is checked
        // after its own idle().
        api.qqShare("{\"title\":\"t\"}");
        idle();
        assertEquals("请检查是否已安装QQ", ShadowToast.getTextOfLatestToast());
        api.wxShare("{\"title\":\"t\"}");
        idle();
        assertEquals("请检查是否已安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayTellsThePageOnlyWhenPaid() throws Exception {
        open();
        api.aliPay("order");
        long end = System.currentTimeMillis() + 10000;
        // The payment result comes back from another thread as message 2000 on the handler, so the
        // loop waits up to ten seconds for it.
        while (!h5.handler.hasMessages(2000) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(h5.handler.hasMessages(2000));
        idle();
        // Without a result status set, no aliPayResult reaches the page. Status 9000 below is
        // answered with result 0.
        assertFalse(last().contains("aliPayResult"));
        PayTask.setNextResultStatus("9000");
        api.aliPay("order");
        waitFor(() -> "javascript:syncPageContent('aliPayResult','{\"result\":0}')".equals(last()));
    }
}
