/*
 * Makes the activity's header mask VISIBLE when the animation it listens to ends; start and repeat
 * events do nothing.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewListener
  implements Animation.AnimationListener
{
  final MyH5Activity activity;

  ShowViewListener(MyH5Activity paramMyH5Activity)
  {
	  activity = paramMyH5Activity;}

	public final void onAnimationEnd(Animation paramAnimation)
	{
		activity.headerMask.setVisibility(View.VISIBLE);
	}

	public final void onAnimationRepeat(Animation paramAnimation) {}

	public final void onAnimationStart(Animation paramAnimation) {}
}
