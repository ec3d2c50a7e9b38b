/*
 * Immutable description of one multipart part: HttpClient.upload writes field as the form name,
 * the file's name as filename and mime as Content-Type.
 */
package app.common;

import java.io.File;

/**
 * One file of a multipart upload: the file, its form field name and its mime type.
 */
public final class UploadFile {
	private final File file;
	private final String field;
	private final String mime;

	public UploadFile(File file, String field, String mime) {
		this.file = file;
		this.field = field;
		this.mime = mime;
	}

	public File getFile() {
		return file;
	}

	public String getField() {
		return field;
	}

	public String getMime() {
		return mime;
	}
}
