/*
 * encode first reads only the picture's bounds, picks a power-of-two sample size, decodes the
 * picture smaller and hands it to write. save writes into a folder under external storage instead.
 * Both go through write, which creates a uniquely named img_*.jpg and deletes it again when
 * compression fails or throws.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import paipaile.sokuba.zj.TycApplication;

/**
 * Writes pictures as JPEG files: scaled down for upload, or saved to external storage.
 */
public final class BitmapEncoder {

	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the picture with its longer side at most 1280 px and writes it as a new JPEG in the
	 * cache's "upload" folder.
	 *
	 * @return the new file's path, or the given path when the picture cannot be decoded or written
	 */
	public static String encode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// When the bounds cannot be read, both sizes stay negative, so the loop does not run and
		// the second decode returns null.
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Example 4000x3000: the sample grows 1→2 (2000 > 1280) →4 (1000 ≤ 1280), so the picture
		// is decoded at about 1000x750.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(TycApplication.getAppContext().getCacheDir(), "upload");
		dir.mkdirs();
		// Quality 80. write returns "" on failure, and in that case the caller gets the original
		// path back.
		String result = write(bitmap, 80, dir);
		// The bitmap is not used after writing, so its pixel memory is freed at once.
		bitmap.recycle();
		return result.isEmpty() ? path : result;
	}

	/**
	 * Writes the bitmap as a JPEG under a new name in the external storage folder dir.
	 *
	 * @return the file's path, or "" on failure
	 */
	public static String save(Bitmap bitmap, int quality, String dir) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		return write(bitmap, quality, folder);
	}

	private static String write(Bitmap bitmap, int quality, File dir) {
		File file = null;
		try {
			// createTempFile picks a name that does not exist yet in dir, so earlier files are
			// never overwritten.
			file = File.createTempFile("img_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			boolean written;
			try {
				written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
			if (written) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes the empty or partly written file left by a failed compress.
		if (file != null) {
			file.delete();
		}
		return "";
	}
}
