package app.ui;

import app.common.VersionCheckListener;

final class VersionCheckCallback
  implements VersionCheckListener
{
  final H5Handler handler;

  VersionCheckCallback(H5Handler paramH5Handler)
  {
    handler = paramH5Handler;
  }

  /**
   * Cached with no update posts 301 after 500 ms. Not cached means the check failed (302). Cached
   * with an update only closes the progress bar.
   */
  public final void onChecked(boolean isCache, int needUpdate)
  {
    MyH5Activity activity = (MyH5Activity)handler.activityRef.get();
    if(activity == null)
    	return;
    if ((isCache) && (needUpdate == 0))
    	handler.sendEmptyMessageDelayed(301, 500L);
    else if(!isCache)
    	handler.sendEmptyMessage(302);
    else
    	handler.sendEmptyMessage(11);
  }
}
