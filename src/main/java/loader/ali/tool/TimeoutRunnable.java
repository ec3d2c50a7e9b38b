/*
 * Runs on the main thread after the load timeout and shows the failure panel. It does nothing if
 * loading has already ended.
 */
package loader.ali.tool;

final class TimeoutRunnable implements Runnable {
	final TimeoutTask task;
	
	TimeoutRunnable(TimeoutTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		task.helper.showFailure();
	}
}
