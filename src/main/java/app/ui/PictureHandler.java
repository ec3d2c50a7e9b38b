/*
 * Handler tied to a JhPictureActivity; its handleMessage ignores every message.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

final class PictureHandler extends Handler {
	final JhPictureActivity activity;

    PictureHandler(JhPictureActivity paramJhPictureActivity)
    {
    	activity = paramJhPictureActivity;
    }

    public final void handleMessage(Message paramMessage)
    {
    }
}
