/*
 * Fires on the Timer thread when the 25 second load timeout expires. It hands the work to the
 * overlay view's main-thread queue, because views may only be changed there.
 */
package loader.ali.tool;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	final LoadingHelper helper;
	
	TimeoutTask(LoadingHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void run() {
		final TimeoutRunnable tRun = new TimeoutRunnable(this);
		helper.rootView.post(tRun);
	}
}
