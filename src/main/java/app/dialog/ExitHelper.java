/*
 * Shows one toast at a time: show cancels the previous toast and records an uptime until which the
 * new one counts as visible. isShowing compares that time with the current uptime, and cancel
 * resets both the toast and the time.
 */
package app.dialog;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Shows short messages as toasts and tells whether the last one is still on screen (used for
 * press-back-twice-to-exit).
 */
public final class ExitHelper {
	private final Context context;
	private Toast toast;
	/** uptime until which the last toast stays on screen */
	private long shownUntil;

	public ExitHelper(Context context, int unused) {
		this.context = context;
	}

	/** @param length 0 = short, 1 = long */
	public final void show(String text, int length) {
		cancel();
		toast = Toast.makeText(this.context, text, length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		// Uptime is not affected by wall-clock changes. Example: a short toast shown at uptime
		// 10000 counts as showing until 12000, a long one until 13500.
		shownUntil = SystemClock.uptimeMillis() + (length == 1 ? 3500 : 2000);
	}

	public final void showWarning(String text, int length) {
		show(text, length);
	}

	public final boolean isShowing() {
		return toast != null && SystemClock.uptimeMillis() < shownUntil;
	}

	public final void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		// Zero makes isShowing false even before a new toast exists.
		shownUntil = 0;
	}
}
