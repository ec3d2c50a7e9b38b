package app.ui;

import app.common.VersionCheckListener;

final class VersionCheckCallback
  implements VersionCheckListener
{
  final H5Handler handler;

  VersionCheckCallback(H5Handler handler)
  {
    this.handler = handler;
  }

  /**
   * Answered with no update posts 301 after 500 ms. No answer means the check failed (302).
   * Answered with an update only closes the progress bar.
   */
  public final void onChecked(boolean answered, int needUpdate)
  {
    MyH5Activity activity = handler.activityRef.get();
    if(activity == null)
    	return;
    if ((answered) && (needUpdate == 0))
    	handler.sendEmptyMessageDelayed(301, 500L);
    else if(!answered)
    	handler.sendEmptyMessage(302);
    else
    	handler.sendEmptyMessage(11);
  }
}
