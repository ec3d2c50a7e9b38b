/*
 * Runs an Alipay payment on a worker thread and hands the SDK's result map to the activity's
 * handler as message 2000. MainHandler checks the payment status there and reports success to the
 * page.
 */
package app.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

final class AlipayTask implements Runnable {
    final MainActivity activity;
    final String orderInfo;

    AlipayTask(MainActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public final void run() {
        // payV2 blocks until the user finishes or leaves the payment flow, so this runnable has to
        // run off the main thread.
        Map<String, String> payResult = new PayTask(activity).payV2(orderInfo, true);
        Message message = new Message();
        message.what = 2000;
        message.obj = payResult;
        activity.handler.sendMessage(message);
    }
}
