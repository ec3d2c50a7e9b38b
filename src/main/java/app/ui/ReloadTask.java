/*
 * Runnable that calls MainActivity.reportEffect for the activity when it runs.
 */
package app.ui;

final class ReloadTask implements Runnable {
    final MainActivity activity;

    ReloadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.reportEffect(activity);
    }
}
