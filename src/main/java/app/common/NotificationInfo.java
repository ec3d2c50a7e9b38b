package app.common;

import android.app.Notification;

/**
 * Holds one notification's data. Type, title and content are fixed at construction; the rest is
 * set later.
 */
public final class NotificationInfo {
	
	private String ticker;
	private String label;
	private String title;
	private String iconUrl;
	private String sound;
	private String content;
	private int type;
	private int count;
	private int badge;
	private int priority;
	private int flags;
	private boolean enabled;
	
	/**
	 * Stays null until setNotification is called.
	 */
	private Notification notification;
	
	public NotificationInfo(int type, String title, String content, boolean enabled) {
		this.type = type;
		this.title = title;
		this.content = content;
		this.enabled = enabled;
	}

	public final int getType() {
		return type;
	}

	public final String getTitle() {
		return title;
	}

	public final String getContent() {
		return content;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final String getTicker() {
		return ticker;
	}

	public final void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	/** the download url: the content the info was made with */
	public final String getUrl() {
		return content;
	}

	/** tells two downloads apart: their url */
	public final String getKey() {
		return content;
	}

	/** the path the download is written to */
	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getBadge() {
		return badge;
	}

	public final void setBadge(int badge) {
		this.badge = badge;
	}

	/** the download's progress in percent */
	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final String getSound() {
		return sound;
	}

	public final void setSound(String sound) {
		this.sound = sound;
	}

	public final void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public final Notification getNotification() {
		return this.notification;
	}
	
	/**
	 * Enabled can only be switched on here, never back off.
	 */
	public final void enable() {
		this.enabled = true;
	}
}
