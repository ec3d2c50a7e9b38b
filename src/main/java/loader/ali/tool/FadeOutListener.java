/*
 * Finishes the overlay fade-out started by LoadingHelper. When the animation ends, the overlay
 * root is set to GONE so it no longer takes space or touches.
 */
package loader.ali.tool;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
	final LoadingHelper helper;
	
	FadeOutListener(LoadingHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		helper.rootView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}
}
