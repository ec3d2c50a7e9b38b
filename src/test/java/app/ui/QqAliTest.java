/*
 * Tests the home page's QQ share, Alipay payment and Alipay security-service bridges under
 * Robolectric. Each UI test first calls start(), which launches the app and clears the activities
 * launch asked results from, so that only intents the test itself causes are seen later. The test
 * then calls the page API and checks either the intent handed to QQ or the last script sent to the
 * current H5 view. Sharing and paying run off the main thread, so sentToQq and andItsThreads wait
 * before anything is asserted. The security-service test calls b_2 directly, without launching the
 * app.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.b.a.a.c.b_2;
import com.alipay.sdk.app.PayTask;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.elveza.frame.TyBaseFragment;

@RunWith(RobolectricTestRunner.class)
public class QqAliTest extends AppTestBase {

    private TyBaseFragment.H5Interface start() {
        launch();
        // getNextStartedActivityForResult removes each entry it returns, so this empty loop drains
        // whatever launch() started. Without it, sentToQq could pick up a launch intent instead of
        // the share.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return (TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView());
    }

    private String page() {
        return lastScript(main.currentH5View);
    }

    /** The share the QQ stand-in handed to QQ (the share task runs in the background). */
    private ShadowActivity.IntentForResult sentToQq() {
        // peek leaves the entry queued, so the condition can be polled repeatedly; the following
        // get then takes that same intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        // The intent's text is the failure message, so a wrong request code shows what was
        // actually started.
        assertEquals(String.valueOf(sent.intent), 10103, sent.requestCode);
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        return sent;
    }

    @Test
    public void qqShareHandsLinkAndImageToQqAndItsAnswerReachesThePage() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under QQ's name is all that makes QQ look installed; the no-QQ
        // test skips this step to reach the warning.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        TyBaseFragment.H5Interface api = start();
        // A type 1 share is a link: it must arrive as req_type 1 with the page's url as targetUrl.
        api.qqShare("{\"type\":1,\"title\":\"T\",\"url\":\"http://127.0.0.1/x\"}");
        ShadowActivity.IntentForResult link = sentToQq();
        assertEquals(1, link.intent.getIntExtra("req_type", 0));
        assertEquals("http://127.0.0.1/x", link.intent.getStringExtra("targetUrl"));
        // the image is read from the (empty) key the share task uses
        api.qqShare("{\"type\":2,\"\":\"http://127.0.0.1:" + backend.port() + "/pai/files/welcome.png\"}");
        ShadowActivity.IntentForResult image = sentToQq();
        assertEquals(5, image.intent.getIntExtra("req_type", 0));
        // The page passes an http URL, but QQ receives a local path; the file's existence shows
        // the image was fetched before the hand-off.
        assertTrue(new File(image.intent.getStringExtra("imageLocalUrl")).isFile());
        // QQ's answers: done 1, cancelled 2, failed 0
        int[][] answers = {{Activity.RESULT_OK, 1}, {Activity.RESULT_CANCELED, 2}, {Activity.RESULT_FIRST_USER, 0}};
        for (int[] a : answers) {
            // Every answer is delivered against the link share's intent. The page gets it under
            // the wxShareResult event with an empty code, e.g. RESULT_CANCELED becomes errCode 2.
            shadowOf(main).receiveResult(link.intent, a[0], new Intent());
            // idle() runs the work the result posted to the main thread before the page's last
            // script is read.
            idle();
            assertEquals("javascript:syncPageContent('wxShareResult','{\"errCode\":" + a[1] + ",\"code\":\"\"}')", page());
        }
    }

    @Test
    public void qqShareWithoutQqWarnsOnAnOpenedPage() {
        TyBaseFragment.H5Interface api = start();
        api.openNewWin("{\"url\":\"http://127.0.0.1:" + backend.port() + "/pai/x\"}");
        // openNewWin starts MyH5Activity; building that activity from the captured intent gives
        // the opened page its own H5 view and API, which is where the QQ call is made.
        Intent open = shadowOf(main).getNextStartedActivity();
        MyH5Activity h5 = Robolectric.buildActivity(MyH5Activity.class, open).setup().get();
        idle();
        ((H5Interface) pageApi(h5.h5View)).qqShare("{\"type\":1,\"url\":\"http://127.0.0.1/x\"}");
        idle();
        assertEquals("请检查是否已安装QQ", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the call and waits for the threads it started to end. */
    private static void andItsThreads(Runnable call) {
        // Threads are snapshotted before the call, so the set difference afterwards holds only
        // threads that appeared during it.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        call.run();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Only default-named threads ("Thread-" plus a number, as Java names unnamed threads) are
        // kept. Other new threads may be long-lived and would never satisfy the wait.
        started.removeIf(t -> !t.getName().startsWith("Thread-"));
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aliPayTellsThePageOnlyWhenPaid() {
        TyBaseFragment.H5Interface api = start();
        String before = page();
        // No result status is set for this payment. Waiting for its threads to end shows the page
        // was left unchanged, rather than not yet updated.
        andItsThreads(() -> api.aliPay("order=1"));
        idle();
        assertEquals(before, page());
        // Only after status "9000" is set does the next payment put aliPayResult with result 0 on
        // the page.
        PayTask.setNextResultStatus("9000");
        api.aliPay("order=2");
        waitFor(() -> page().contains("aliPayResult"));
        assertEquals("javascript:syncPageContent('aliPayResult','{\"result\":0}')", page());
    }

    @Test
    public void securityServiceReportsDataAndCollectsOnlyNonBlankLogs() throws Exception {
        // The expected values match what h_2's local services compute. DataReportService echoes
        // bizType as resultCode and copies bizData. BugTrackMessageService reports success only
        // for content that is not blank after trimming, so " " gives false.
        b_2 service = b_2.a(RuntimeEnvironment.getApplication(), "app");
        DataReportRequest request = new DataReportRequest();
        request.bizType = "1";
        request.bizData = Map.of("k", "v");
        DataReportResult result = service.a(request);
        assertTrue(result.success);
        assertEquals("1", result.resultCode);
        assertEquals(Map.of("k", "v"), result.resultData);
        assertTrue(service.a("content"));
        assertFalse(service.a(" "));
    }
}
