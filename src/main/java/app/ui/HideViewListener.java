/*
 * Hides the activity's header mask by setting it GONE when the animation it listens to ends; start
 * and repeat events are ignored.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

final class HideViewListener
  implements Animation.AnimationListener
{
  final MyH5Activity activity;

  HideViewListener(MyH5Activity paramMyH5Activity)
  {
    activity = paramMyH5Activity;
  }

  public final void onAnimationEnd(Animation paramAnimation)
  {
	  activity.headerMask.setVisibility(View.GONE);
  }

  public final void onAnimationRepeat(Animation paramAnimation)
  {
  }

  public final void onAnimationStart(Animation paramAnimation)
  {
  }
}
