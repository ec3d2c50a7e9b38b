/*
 * Every request goes through open, which sets the method and the timeouts, and through read, which
 * returns the UTF-8 body of a 2xx answer or "" otherwise and always disconnects. get and post
 * catch every exception and return "". upload lets exceptions reach its caller.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP calls: GET, form POST and multipart upload, each returning the response body.
 */
public final class HttpClient {

	/**
	 * In milliseconds; it is applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	/** @return the body, or "" on any failure or a non-2xx answer */
	public static String get(String url) {
		try {
			return read(open(url, "GET"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Posts the params as an application/x-www-form-urlencoded UTF-8 body. */
	public static String post(String url, Map<String, Object> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Fields follow the map's iteration order. String.valueOf turns a null value into
			// "null". Example: {a: "x y"} becomes "a=x+y".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = open(url, "POST");
			// Must be set before getOutputStream, or the connection refuses to send a body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Sends the files as multipart/form-data, one part per file. */
	public static String upload(String url, List<UploadFile> files) throws Exception {
		// The same string starts each part in the header and body. The closing line adds "--" at
		// the end.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection connection = open(url, "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		byte[] buffer = new byte[8192];
		for (UploadFile upload : files) {
			File file = upload.getFile();
			// Each part is a delimiter line, Content-Disposition with the field and file name,
			// Content-Type, a blank line, the raw file bytes, and then a CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + upload.getField()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + upload.getMime()
					+ "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends the body. read then sends the request and collects the
		// answer.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/**
	 * Package-private so that Downloader and PathResolver share the same timeouts. It does not
	 * connect; connecting happens at getResponseCode or getOutputStream.
	 */
	static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		try {
			int code = connection.getResponseCode();
			// A non-2xx answer gives "" without reading the error body.
			if (code < 200 || code >= 300) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so no connection is left open.
			connection.disconnect();
		}
	}
}
