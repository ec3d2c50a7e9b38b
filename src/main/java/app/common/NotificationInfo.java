/*
 * Plain holder for one download's notification state, and the object NotificationCallback receives
 * for progress, failure and finish. Apart from the constructor's values, each field keeps its Java
 * default (null, 0 or false) until its setter runs. The Android Notification is kept alongside the
 * data so whoever holds the info can reach the same notification again. No method validates
 * values; progress, type and versionCode take any int.
 */
package app.common;

import android.app.Notification;

/**
 * Holds one download's notification data. Id, name and url are fixed at construction; the rest is
 * set later.
 */
public final class NotificationInfo {
	
	private String packageName;
	private String receObj;
	private String name;
	private String filePath;
	private String img;
	private String url;
	/**
	 * Assigned only in the constructor; there is no setter.
	 */
	private int id;
	/**
	 * Can be set through setSpareType, but no getter reads it back.
	 */
	private int spareType;
	private int type;
	private int progress;
	private int versionCode;
	/**
	 * Starts from the constructor argument and can later change only through silence().
	 */
	private boolean silent;
	
	/**
	 * Null until setNotification is called.
	 */
	private Notification notification;
	
	/**
	 * packageName, receObj, filePath, img and notification start null; spareType, type, progress
	 * and versionCode start 0.
	 */
	public NotificationInfo(int id, String name, String url, boolean silent) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.silent = silent;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getUrl() {
		return url;
	}
	
	public final boolean isSilent() {
		return silent;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getReceObj() {
		return receObj;
	}

	public final void setReceObj(String receObj) {
		this.receObj = receObj;
	}

	/** the path the download is written to */
	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final void setSpareType(int spareType) {
		this.spareType = spareType;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/** the download's progress in percent */
	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		// Stored as given, with no clamp to 0..100.
		this.progress = progress;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final String getImg() {
		return img;
	}

	public final void setImg(String img) {
		this.img = img;
	}

	public final void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public final Notification getNotification() {
		return this.notification;
	}
	
	/**
	 * Silent can only be switched on here, never back off.
	 */
	public final void silence() {
		this.silent = true;
	}
}
