/*
 * Streams the response of HttpClient.open into the target file and throttles progress callbacks.
 * Every failure path, a non-2xx answer or any exception, ends with the file deleted and onFailed.
 * onFinished is called only after the streams are closed and the connection is released.
 */
package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file on the calling thread and reports progress, completion or failure to a
 * NotificationCallback.
 */
public final class Downloader {

	private final NotificationCallback callback;

	public Downloader(NotificationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Downloads info.getUrl() to the file info.getFilePath(). While reading, the percent is set as
	 * the info's progress and onProgress is called at each step of at least 5 % (only when the
	 * length is known); onFinished follows when done, onFailed after a failure, which deletes the file.
	 */
	public void download(NotificationInfo info) {
		File file = new File(info.getFilePath());
		try {
			HttpURLConnection connection = HttpClient.open(info.getUrl(), "GET");
			try {
				int code = connection.getResponseCode();
				// A non-2xx answer is thrown so that it takes the same delete-and-onFailed path as
				// an I/O error.
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code);
				}
				// This is -1 when the server sends no Content-Length; progress is then never
				// reported.
				long length = connection.getContentLengthLong();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							// The long arithmetic keeps done*100 from overflowing on large files.
							// Example: for 100000 bytes, 8192 read gives 8% (reported) and 16384
							// gives 16%. The second test forces a final 100 even when the last
							// step is smaller than 5, for example going from 97 to 100.
							int percent = (int) (done * 100 / length);
							if (percent - shown >= 5 || (percent >= 100 && shown < 100)) {
								shown = percent;
								info.setProgress(percent);
								callback.onProgress(info);
							}
						}
					}
				} finally {
					// Closing here flushes the file before onFinished lets anyone open it.
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			callback.onFailed(info);
			return;
		}
		callback.onFinished(info);
	}
}
