/*
 * Main-thread end of album loading: on message 1 it closes the progress bar, builds albumList from
 * the activity's albumMap and sets a new AlbumLoader as the list adapter. Other codes are ignored.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import cbc.ali.img.AlbumLoader;

final class AlbumHandler extends Handler {
	final JhAlbumActivity activity;

    AlbumHandler(JhAlbumActivity paramJhAlbumActivity)
    {
    	activity = paramJhAlbumActivity;
    }

    public final void handleMessage(Message paramMessage)
    {
      switch (paramMessage.what)
      {
      default:
        return;
      case 1:
        activity.closeProgressBar();
        activity.albumList = JhAlbumActivity.buildAlbumList(activity, activity.albumMap);
        activity.loader = new AlbumLoader(activity, activity.albumList);
        activity.listView.setAdapter(activity.loader);
      }
      
    }
}
