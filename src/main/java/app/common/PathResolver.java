package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import paipaile.sokuba.zj.TycApplication;

/**
 * Turns a picture reference (local path, file:// or http(s) url) into a local file path,
 * downloading a web picture once into the app's cache.
 */
public final class PathResolver {

	/** @return the local path of the picture, or "" when there is none */
	public static String resolve(String url) {
		// Null, empty and whitespace-only input all give "".
		if (url == null || url.trim().isEmpty()) {
			return "";
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return download(url);
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		return new File(path).isFile() ? path : "";
	}

	private static String download(String url) {
		File dir = new File(TycApplication.getAppContext().getCacheDir(), "images");
		String name = AppInstallChecker.getFileName(url);
		int dot = name.lastIndexOf('.');
		// Example: ".../pic.png?x=1" gives the name "pic.png", so the file is the 32-hex-digit
		// hash plus ".png". A name without a dot gets no extension.
		File file = new File(dir, md5(url) + (dot >= 0 ? name.substring(dot) : ""));
		if (file.isFile()) {
			return file.getAbsolutePath();
		}
		// Writing to ".part" first means an interrupted download never matches the cache check
		// above.
		File part = new File(dir, file.getName() + ".part");
		try {
			dir.mkdirs();
			HttpURLConnection connection = HttpClient.open(url, "GET");
			try {
				int code = connection.getResponseCode();
				if (code < 200 || code >= 300) {
					return "";
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			// If renameTo fails, execution falls through, the ".part" file is deleted and "" is
			// returned.
			if (part.renameTo(file)) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		part.delete();
		return "";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive, and %032x restores leading zeros, so the name is
			// always 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
