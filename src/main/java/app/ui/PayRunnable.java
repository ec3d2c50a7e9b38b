/*
 * Calls the Alipay SDK's payV2 with the given order string, then posts the returned result map to
 * the activity's handler.
 */
package app.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 调起支付宝
 */
final class PayRunnable implements Runnable {
    final private String orderInfo;
    final private MyH5Activity activity;

    PayRunnable( final MyH5Activity activity, final String orderInfo ) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public final void run() {
        PayTask alipay = new PayTask( activity );
        Map<String, String> result = alipay.payV2( orderInfo, true );
        Message msg = new Message();
        msg.what = 2000;
        msg.obj = result;
        // The result is not handled here; the handler recognises this message by what = 2000.
        activity.handler.sendMessage( msg );
    }

}
