/*
 * Drives a full-page loading overlay with three states: an animated loading bar, a failure panel
 * with a reload button, and hidden. showLoading starts the animation and a 25 second Timer. If the
 * overlay is still loading when the Timer fires, TimeoutTask and TimeoutRunnable move to the main
 * thread and showFailure swaps in the failure panel. dismissLoading and hideLoading end loading by
 * fading or hiding the root, and the reload button calls showLoading before the ReloadCallback.
 * The shared loading flag stops a late timeout or a second dismiss from acting.
 */
package loader.ali.tool;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public final class LoadingHelper {
	View rootView;
	/**
	 * Held weakly so the overlay does not keep its owner alive. It is null when the constructor
	 * got no callback, and the reload button then does nothing.
	 */
	public WeakReference<ReloadCallback> listener;
	private ImageView loadingImg;
	
	private View loadingView;
	
	private View failView;
	private TextView failText;
	private Button reloadBtn;
	
	private Timer timer;
	
	private boolean ready;
	private boolean loading;
	
	public LoadingHelper(View root, ReloadCallback listener) {
		rootView = root;
		if (listener != null)
			this.listener = new WeakReference<ReloadCallback>(listener);
		
		ViewGroup.LayoutParams params;
		
		loadingView = rootView.findViewById(R.id.myLoadingView);
		// Sizes scale from a 750-wide design by screen width, using integer division. On a 1080 px
		// screen the bar is 500*1080/750 = 720 by 107*1080/750 = 154 px.
		int width = 500 * TycApplication.screenWidth / 750;
		int height = 107 * TycApplication.screenWidth / 750;
		params = loadingView.getLayoutParams();
		params.width = width;
		params.height = height;
		loadingView.setLayoutParams(params);
		
		// This local shadows the field. Only myLoadingImg2, which is stored in the field below, is
		// animated and hidden later.
		ImageView loadingImg = (ImageView) rootView.findViewById(R.id.myLoadingImg3);
		params = loadingImg.getLayoutParams();
		params.width = width;
		params.height = height;
		loadingImg.setLayoutParams(params);
		
		// The moving marker keeps the bar's height but is 92/750 of the screen width, which is 132
		// px at 1080.
		int milestoneWidth = 92 * TycApplication.screenWidth / 750;
		this.loadingImg = (ImageView) rootView.findViewById(R.id.myLoadingImg2);
		params = this.loadingImg.getLayoutParams();
		params.width = milestoneWidth;
		params.height = height;
		this.loadingImg.setLayoutParams(params);
		
		loadingImg = (ImageView) rootView.findViewById(R.id.myLoadingImg1);
		params = loadingImg.getLayoutParams();
		params.width = width;
		params.height = height;
		loadingImg.setLayoutParams(params);
		
		failView = rootView.findViewById(R.id.myFailView);
		ImageView failIcon = (ImageView) failView.findViewById(R.id.myFailImg);
		// The failure icon is square: 345 px at 1080. The reload button keeps that width with a
		// 35:120 height, 345*35/120 = 100 px.
		width = 240 * TycApplication.screenWidth / 750;
		height = width;
		params = failIcon.getLayoutParams();
		params.width = width;
		params.height = height;
		failIcon.setLayoutParams(params);
		failText = (TextView) failView.findViewById(R.id.myFailText);
		
		reloadBtn = (Button) failView.findViewById(R.id.myReloadBtn);
		height = width * 35 / 120;
		params = reloadBtn.getLayoutParams();
		params.width = width;
		params.height = height;
		reloadBtn.setLayoutParams(params);
		reloadBtn.setOnClickListener(new ReloadClickListener(this));
		
		ready = true;
	}
	
	/**
	 * loading stays true here, so a later dismissLoading(true) can still fade the overlay away
	 * after the failure panel has appeared.
	 */
	final void showFailure() {
		if (loading) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);
			// networkState 0 selects the slow-network text; any other value selects the timeout
			// text.
			if (TycApplication.networkState == 0)
				failText.setText(R.string.net_exception_slow);
			else
				failText.setText(R.string.net_timeout);
			loadingView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The timer is cancelled first. A timeout already posted to the main thread finds loading
	 * false and does nothing.
	 */
	private void hideWithAnimation(boolean animate) {
		if (loading) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			loading = false;
			loadingImg.clearAnimation();
			loadingImg.setVisibility(View.GONE);
			if (animate) {
				// With animation, the root stays visible until FadeOutListener sets it GONE when
				// the shareout_0 animation ends.
				rootView.clearAnimation();
				final Animation ani = AnimationUtils.loadAnimation(rootView.getContext(),
					R.anim.shareout_0);
				ani.setAnimationListener(new FadeOutListener(this));
				rootView.setAnimation(ani);
			} else {
				rootView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * true fades the overlay out; false keeps it on screen and switches to the failure panel.
	 * Nothing happens once loading has ended.
	 */
	public final void dismissLoading(boolean animate) {
		if (loading) {
			if (animate)
				hideWithAnimation(true);
			else
				 showFailure();
		}
	}
	
	public final void hideLoading() {
		hideWithAnimation(false);
	}
	
	public final void showLoading() {
		// The previous timer is cancelled first, so only the newest load can time out, for example
		// after a reload click.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		rootView.setVisibility(View.VISIBLE);
		failView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingImg.setVisibility(View.VISIBLE);
		loadingImg.clearAnimation();
		final Animation ani = AnimationUtils.loadAnimation(rootView.getContext(),
			R.anim.loading_move);
		loadingImg.setAnimation(ani);
		loading = true;
		// 25 秒后仍在加载则显示失败页
		timer = new Timer();
		final TimeoutTask task = new TimeoutTask(this);
		// The task runs on the Timer's own thread, so TimeoutTask posts to the main thread before
		// any view is touched.
		timer.schedule(task, 25000);
	}
}
