package app.common;

/**
 * Told the outcome of a version check.
 */
public interface VersionCheckListener {
	/**
	 * @param answered the backend answered
	 * @param needUpdate 1 when a newer version exists, else 0
	 */
	void onChecked(boolean answered, int needUpdate);
}
