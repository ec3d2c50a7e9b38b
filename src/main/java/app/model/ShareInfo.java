/*
 * Plain mutable holder with a getter and a setter for each field and no other logic; values are
 * stored as passed, with Java's zero, false and null as defaults.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * One element of a composed share picture: a text, an icon or a QR code, with its place and look.
 */
public final class ShareInfo {
	private boolean center;
	private int height;
	private int top;
	private boolean bold;
	/**
	 * shape and type are plain ints, and no range is enforced here.
	 */
	private int shape;
	private int size;
	private int left;
	private int radius;
	/**
	 * width, height, top and left are stored as given; negative values are not rejected.
	 */
	private int width;
	private String content;
	private int type;
	/**
	 * Colour is kept as text exactly as given; nothing here parses or validates it.
	 */
	private String color;
	/**
	 * setThumbnail stores the caller's Bitmap reference itself, so later changes to that bitmap
	 * show through here.
	 */
	private Bitmap thumbnail;

	public final String getContent() {
		return this.content;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setBold(boolean bold) {
		this.bold = bold;
	}

	public final int getType() {
		return this.type;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setColor(String color) {
		this.color = color;
	}

	public final void setCenter(boolean center) {
		this.center = center;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setTop(int top) {
		this.top = top;
	}

	public final int getTop() {
		return this.top;
	}

	public final void setLeft(int left) {
		this.left = left;
	}

	public final int getLeft() {
		return this.left;
	}

	public final void setShape(int shape) {
		this.shape = shape;
	}

	public final Bitmap getThumbnail() {
		return this.thumbnail;
	}

	public final int getRadius() {
		return this.radius;
	}

	public final void setRadius(int radius) {
		this.radius = radius;
	}

	public final int getShape() {
		return this.shape;
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final String getColor() {
		return this.color;
	}

	public final int getSize() {
		return this.size;
	}

	public final boolean isBold() {
		return this.bold;
	}

	public final boolean isCenter() {
		return this.center;
	}
}
