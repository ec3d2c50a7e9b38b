package app.model;

import android.graphics.Bitmap;

public final class ShareInfo {
	private boolean autoClose;
	private int action;
	private int flags;
	private boolean hasIcon;
	private int level;
	private int mode;
	private int platform;
	private int priority;
	private int scene;
	private String title;
	private int type;
	private String url;
	private Bitmap thumbnail;

	public final String getTitle() {
		return this.title;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public final int getType() {
		return this.type;
	}

	public final void setScene(int scene) {
		this.scene = scene;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public final int getScene() {
		return this.scene;
	}

	public final void setAction(int action) {
		this.action = action;
	}

	public final int getAction() {
		return this.action;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final int getFlags() {
		return this.flags;
	}

	public final void setPlatform(int platform) {
		this.platform = platform;
	}

	public final int getPlatform() {
		return this.platform;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final Bitmap getThumbnail() {
		return this.thumbnail;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final String getUrl() {
		return this.url;
	}

	public final int getMode() {
		return this.mode;
	}

	public final boolean getHasIcon() {
		return this.hasIcon;
	}

	public final boolean getAutoClose() {
		return this.autoClose;
	}
}
