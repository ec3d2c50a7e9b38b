package app.common;

/**
 * Receives the shown, dismissed and clicked events of a notification, each with its info.
 */
public abstract interface NotificationCallback {
	void onShown(NotificationInfo info);
	void onDismissed(NotificationInfo info);
	void onClicked(NotificationInfo info);
}
