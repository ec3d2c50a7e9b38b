package app.common;

/**
 * Receives the progress, failure and end of a download, each with its info.
 */
public interface NotificationCallback {
	void onProgress(NotificationInfo info);
	void onFailed(NotificationInfo info);
	void onFinished(NotificationInfo info);
}
