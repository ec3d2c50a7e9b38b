/*
 * Tests WeChat login, pay and share from the home tab, plus ImageComposer's poster drawing.
 * start() optionally installs a WeChat package carrying the signature the SDK compares against,
 * then launches the app and takes the home page's API; it must run before app or api are used.
 * Requests the SDK sends appear as activities started on the application and aimed at
 * com.tencent.mm, and sentToWeChat returns their extras. answer() delivers WeChat's reply through
 * MMessageActV2 to the named entry screen. The page's last script is then checked.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.common.Constants;
import app.common.ImageComposer;
import cn.elveza.frame.TyBaseFragment;
import paipaile.sokuba.zj.wxapi.WXEntryActivity;
import paipaile.sokuba.zj.wxapi.WXPayEntryActivity;

/** WeChat login, pay and share from a tab, WeChat's answers sent through the SDK's own channel. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends AppTestBase {
    /**
     * This is static because JUnit makes a new instance for every test; each instance's
     * initialiser bumps it once, giving wxtest1, wxtest2 and so on.
     */
    private static int ids;
    /** a new id per test: the manager keeps its api (and the context it was made with) per id */
    private final String appId = "wxtest" + (++ids);
    private Application app;
    private TyBaseFragment.H5Interface api;

    private void start(boolean weChat) throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (weChat) {
            // The private WX_APP_SIGNATURE is read by reflection, so the fake package's signature
            // equals the one the SDK holds.
            Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sig.setAccessible(true);
            PackageInfo info = new PackageInfo();
            info.packageName = "com.tencent.mm";
            info.signatures = new Signature[] {new Signature((String) sig.get(null))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.metaData = new Bundle();
            // the screen WeChat names for payments
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        launch();
        api = (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
        // Requests here are started on the application rather than main, so this loop drains the
        // application's queue after launch. That way sentToWeChat sees only the test's request.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private String page() {
        return lastScript(main.currentH5View);
    }

    /** The request the SDK sent toward WeChat (waits for a background share task). */
    private Bundle sentToWeChat() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat's answer, sent with the SDK's own channel to the entry screen it names. */
    private void answer(BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        // Writes the response's fields, such as errCode and code, into the bundle, where the entry
        // screen receives them as extras.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // With a null class name, MMessageActV2 targets the app's default .wxapi.WXEntryActivity;
        // the check on the started component confirms which screen was used.
        args.targetClassName = entry == WXEntryActivity.class ? null : entry.getName();
        // The content carries this test's appId, the same id passed to wxInit, wxLogin or wxPay.
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        // A wrapper that reports com.tencent.mm as its package makes the answer appear to come
        // from WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        // setup() runs the entry screen through create and resume so it handles the intent; idle()
        // then lets its result reach the page.
        Robolectric.buildActivity(entry, intent).setup();
        idle();
    }

    @Test
    public void loginSendsTheRequestToWeChatAndItsAnswerReachesThePage() throws Exception {
        start(true);
        api.wxInit(appId);
        // wxInit must broadcast a registration whose content names this test's appId.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ("weixin://registerapp?appid=" + appId).equals(i.getStringExtra("_mmessage_content"))));
        api.wxLogin(appId);
        assertEquals(1, sentToWeChat().getInt("_wxapi_command_type"));
        // wxLogin also stores the appId, and Constants reads it back from the application.
        assertEquals(appId, Constants.getWxAppId(app));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        // A new SendAuth.Resp has errCode 0, so the page should get errCode 0 together with the
        // code "c0de".
        answer(resp, WXEntryActivity.class);
        assertEquals("javascript:syncPageContent('wxLoginResult','{\"errCode\":0,\"code\":\"c0de\"}')", page());
    }

    @Test
    public void withoutWeChatLoginAnswersZeroAndPayWarns() throws Exception {
        start(false);
        // Without WeChat installed, login still answers the page with errCode 0 but no code, while
        // pay only shows a toast.
        api.wxLogin(appId);
        idle();
        assertEquals("javascript:syncPageContent('wxLoginResult','{\"errCode\":0}')", page());
        api.wxPay("{\"appid\":\"" + appId + "\",\"partnerid\":\"p\"}");
        idle();
        assertEquals("请检查是否安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswerReachesThePageOnlyWhenPaid() throws Exception {
        start(true);
        api.wxPay("{\"appid\":\"" + appId + "\",\"partnerid\":\"p1\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"sign\":\"s\"}");
        idle();
        assertEquals(5, sentToWeChat().getInt("_wxapi_command_type"));
        String before = page();
        // errCode -2 must leave the page untouched. A fresh PayResp with errCode 0 is the only
        // answer that produces result 0.
        PayResp failed = new PayResp();
        failed.errCode = -2;
        answer(failed, WXPayEntryActivity.class);
        assertEquals(before, page());
        answer(new PayResp(), WXPayEntryActivity.class);
        assertEquals("javascript:syncPageContent('wxPayResult','{\"result\":0}')", page());
    }

    @Test
    public void eachShareSendsItsMessageTypeAndTheAnswerReachesThePage() throws Exception {
        start(true);
        String img = "http://127.0.0.1:" + backend.port() + "/pai/files/welcome.png";
        String link = "\"url\":\"http://127.0.0.1/x\",\"title\":\"T\",\"description\":\"D\"";
        String poster = "[{\"type\":0,\"content\":\"Hi\",\"color\":\"#FF0000\",\"size\":12,\"left\":5,\"top\":5,\"height\":12},"
                + "{\"type\":1,\"content\":\"" + img + "\",\"shape\":0,\"left\":0,\"top\":0},"
                + "{\"type\":1,\"content\":\"" + img + "\",\"shape\":1,\"width\":20,\"height\":20,\"left\":10,\"top\":40},"
                + "{\"type\":1,\"content\":\"" + img + "\",\"shape\":2,\"width\":30,\"height\":20,\"radius\":5,\"left\":40,\"top\":40},"
                + "{\"type\":2,\"content\":\"poster\",\"width\":42,\"height\":42,\"left\":10,\"top\":100}]";
        // Each row holds the share's JSON fields, the suffix of the SDK message object's class
        // name, and the prefix its transaction id must have, followed by digits, e.g. "text123".
        // Poster elements are text (type 0), images (type 1, shape 1 a circle, shape 2 a rounded
        // rectangle) and a QR code (type 2).
        String[][] cases = {
                {"\"type\":1,\"description\":\"hello\"", "WXTextObject", "text"},
                {"\"type\":2,\"bigImg\":\"" + img + "\"", "WXImageObject", "img"},
                {"\"type\":3," + link, "WXMusicObject", "music"},
                {"\"type\":4," + link, "WXVideoObject", "video"},
                {"\"type\":5,\"scene\":2," + link, "WXWebpageObject", "webpage"},
                {"\"type\":6,\"useIcon\":true,\"userName\":\"gh_1\",\"path\":\"p\"," + link, "WXWebpageObject", "webpage"},
                {"\"type\":2,\"bigImg\":\"" + img + "\",\"modelParam\":" + poster, "WXImageObject", "img"}};
        for (String[] c : cases) {
            api.wxShare("{\"appid\":\"" + appId + "\"," + c[0] + "}");
            Bundle sent = sentToWeChat();
            assertTrue(c[0], sent.getString("_wxobject_identifier_").endsWith("." + c[1]));
            assertTrue(c[0], sent.getString("_wxapi_basereq_transaction").matches(c[2] + "\\d+"));
            // the scene a page asks for (2: timeline) and a mini program's fields, which this SDK
            // sends along a web page for WeChat versions without mini programs
            assertEquals(c[0].contains("scene") ? 1 : 0, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals(c[0].contains("gh_1") ? "gh_1" : null, sent.getString("_wxminiprogram_username"));
            // only a composed poster gets a small thumbnail besides its image
            assertEquals(c[0], c[0].contains("modelParam"), c[1].equals("WXImageObject") && sent.getByteArray("_wxobject_thumbdata") != null);
        }
        // One answer after all the shares is enough, because only the page's last script is
        // checked.
        answer(new SendMessageToWX.Resp(), WXEntryActivity.class);
        assertEquals("javascript:syncPageContent('wxShareResult','{\"errCode\":0,\"code\":\"\"}')", page());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWithAPictureThatDoesNotDecodeGoesWithoutItsThumbnail() throws Exception {
        start(true);
        File note = new File(app.getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "not a picture".getBytes());
        api.wxShare("{\"appid\":\"" + appId + "\",\"type\":5,\"img\":\"" + note + "\",\"url\":\"http://127.0.0.1/x\",\"title\":\"T\"}");
        Bundle sent = sentToWeChat();
        assertTrue(sent.getString("_wxobject_identifier_").endsWith(".WXWebpageObject"));
        // The share is still sent as a web page; only the thumbnail is missing.
        assertNull(sent.getByteArray("_wxobject_thumbdata"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void composerDrawsRoundedIconCircleAndQrCode() throws Throwable {
        // A 20×20 red icon, saved as a PNG, is drawn onto a 120×120 blue source, so any pixel it
        // covers turns red and every other pixel stays blue.
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap source = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        String path = file.getAbsolutePath();
        Bitmap out = ImageComposer.composite(source, new JSONArray("["
                + "{\"type\":1,\"content\":\"" + path + "\",\"shape\":2,\"left\":10,\"top\":10,\"width\":50,\"height\":30,\"radius\":10},"
                + "{\"type\":1,\"content\":\"" + path + "\",\"shape\":1,\"left\":70,\"top\":10,\"width\":40,\"height\":40},"
                + "{\"type\":2,\"content\":\"qr\",\"left\":10,\"top\":60,\"width\":50,\"height\":50}]"));
        // inside the rounded rect, a rounded-off corner, just right of it; the circle's centre and corner
        assertEquals(Color.RED, out.getPixel(55, 35));
        // The rounded rectangle spans x 10–59 and y 10–39 with radius 10. (55,35) is inside, the
        // corner (10,10) is cut off by the arc, and (61,25) lies just past its right edge.
        assertEquals(Color.BLUE, out.getPixel(10, 10));
        assertEquals(Color.BLUE, out.getPixel(61, 25));
        // The 40×40 circle at (70,10) has its centre at (90,30), which is red; (71,11), the corner
        // of its bounding box, stays blue.
        assertEquals(Color.RED, out.getPixel(90, 30));
        assertEquals(Color.BLUE, out.getPixel(71, 11));
        boolean dark = false, light = false;
        // The QR code covers x 10–59 and y 60–109; finding both black and white pixels there shows
        // a code was drawn rather than a plain fill.
        for (int x = 10; x < 60; x++) {
            for (int y = 60; y < 110; y++) {
                dark |= out.getPixel(x, y) == Color.BLACK;
                light |= out.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(dark && light);

        // a QR code without a size, an icon whose file does not decode and a text colour that
        // Android can't read are left out or drawn white
        File note = new File(file.getParent(), "note.png");
        Files.write(note.toPath(), "not a picture".getBytes());
        Bitmap plain = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);
        out = ImageComposer.composite(plain, new JSONArray("[{\"type\":2,\"content\":\"qr\"},"
                + "{\"type\":1,\"content\":\"" + note + "\",\"shape\":1,\"width\":40,\"height\":40},"
                + "{\"type\":0,\"content\":\"Hi\",\"color\":\"#fff\",\"size\":12,\"left\":30,\"height\":12}]"));
        // The call must not throw. (10,10) would lie under the QR code or the 40-pixel icon if
        // either were drawn at the origin, so it staying blue shows neither was drawn.
        assertEquals(Color.BLUE, out.getPixel(10, 10));
    }
}
