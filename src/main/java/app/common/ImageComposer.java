/*
 * Paints JSON-described elements onto a copy of a source bitmap. composite parses every item into
 * a ShareInfo and sorts it by type into icons, texts and one QR code. It then paints icons, then
 * text, then the QR code, so later layers cover earlier ones. Any exception while parsing aborts
 * before drawing and returns null, leaving source untouched. On success source is recycled and the
 * mutable ARGB_8888 copy is returned. createQrBitmap renders the QR layer with ZXing.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ShareInfo;

/**
 * 图片合成类
 * 
 */
public final class ImageComposer {
	
	/**
	 * 生成合成后的图片
	 * 
	 * @param source 源图片
	 * @param jsonDescription 合成元素描述
	 * @return 合成后的Bitmap对象，解析失败时返回null
	 */
	public static Bitmap composite(Bitmap source, JSONArray jsonDescription) {
		List<ShareInfo> iconList = new ArrayList<ShareInfo>();
		List<ShareInfo> textList = new ArrayList<ShareInfo>();
		ShareInfo qrCodeInfo = null;
		boolean isParsed = true;
		try {
			for (int i = 0; i < jsonDescription.length(); i++) {
				JSONObject item = jsonDescription.getJSONObject(i);
				ShareInfo info = new ShareInfo();
				info.setContent(item.optString("content", ""));
				info.setHeight(item.optInt("height", 0));
				info.setWidth(item.optInt("width", 0));
				info.setTop(item.optInt("top", 0));
				info.setLeft(item.optInt("left", 0));
				info.setType(item.optInt("type", 0));
				info.setColor(item.optString("color", ""));
				// A missing shape defaults to 1, the circle crop, not to shape 0's plain draw.
				info.setShape(item.optInt("shape", 1));
				info.setRadius(item.optInt("radius", 0));
				info.setSize(item.optInt("size", 0));
				// Bold comes from the key "blod" as spelled. optBoolean gives false when it is
				// absent.
				info.setBold(item.optBoolean("blod"));
				info.setCenter(item.optBoolean("isCenter"));
				// Types other than 0, 1 and 2 are parsed and then dropped. Only one QR code is
				// kept: a later type 2 item replaces an earlier one.
				switch (info.getType()) {
				case 0: // 文本类型
					textList.add(info);
					break;
				case 1: // 图标类型
					// Icons whose path does not resolve, or whose file does not decode, are dropped
					// without notice.
					String iconUrl = PathResolver.resolve(info.getContent());
					if (!TextUtils.isEmpty(iconUrl)) {
						info.setThumbnail(BitmapFactory.decodeFile(iconUrl));
						iconList.add(info);
					}
					break;
				case 2: // 二维码类型
					qrCodeInfo = info;
					break;
				}
			}
		} catch (Exception e) {
			// Any exception, such as an entry that is not a JSON object, discards the whole
			// description.
			isParsed = false;
		}
		
		if (isParsed) {
			// Canvas needs a mutable bitmap, hence the copy. Source is recycled right after, so
			// callers must not use it once parsing succeeded.
			final Bitmap smartBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			source.recycle();
			Canvas canvas = new Canvas(smartBitmap);
			Paint paint = null;
			// Composite icons
			for (ShareInfo iconInfo : iconList) {
				if (iconInfo == null || iconInfo.getThumbnail() == null)
					continue;
				// Save and restore undo the translate of the circle and rounded cases, so each icon
				// is placed from the canvas origin.
				canvas.save();
				paint = new Paint();
				Bitmap thumbnail = iconInfo.getThumbnail();
				switch (iconInfo.getShape()) {
				case 1:
					// The circle's diameter is the shorter side. For a 120x100 item and a 300x200
					// thumbnail: length 100, sx 0.333 and sy 0.5, so the thumbnail is squeezed to
					// 100x100 before the circle is cut from it.
					int length = Math.min(iconInfo.getHeight(), iconInfo.getWidth());
					BitmapShader bitmapShader = new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					float sx = length * 1.0f / iconInfo.getThumbnail().getWidth();
					float sy = length * 1.0f / iconInfo.getThumbnail().getHeight();
					Matrix matrix = new Matrix();
					matrix.setScale(sx, sy);
					bitmapShader.setLocalMatrix(matrix);
					paint.setShader(bitmapShader);
					canvas.translate(iconInfo.getLeft(), iconInfo.getTop());
					// Integer division places the centre and radius at length/2. An odd length
					// such as 101 gives centre (50,50) and radius 50.
					canvas.drawCircle(length / 2, length / 2, length / 2, paint);
					break;
				case 2:
					// Rounded rectangle: the icon is stretched to width x height at left, top,
					// with corners of the item's radius.
					int width = iconInfo.getWidth();
					int height = iconInfo.getHeight();
					BitmapShader shader = new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Matrix scale = new Matrix();
					scale.setScale(width * 1.0f / thumbnail.getWidth(), height * 1.0f / thumbnail.getHeight());
					shader.setLocalMatrix(scale);
					paint.setShader(shader);
					paint.setAntiAlias(true);
					float radius = iconInfo.getRadius();
					canvas.translate(iconInfo.getLeft(), iconInfo.getTop());
					canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
					break;
				case 0:
				default:
					// Shape 0 and any unknown shape draw the thumbnail at its own pixel size;
					// width and height are ignored here.
					int left = iconInfo.getLeft();
					int top = iconInfo.getTop();
					canvas.drawBitmap(thumbnail, left, top, paint);
					break;
				}
				canvas.restore();
			}
			
			// Draw text
			for (ShareInfo textInfo : textList) {
				paint = new Paint();
				paint.setTextSize(textInfo.getSize()); // 设置字体大小
				// An empty or unrecognised colour falls back to white.
				try {
					paint.setColor(textInfo.getColor() != null && !textInfo.getColor().equals("") ? Color.parseColor(textInfo.getColor()) : Color.WHITE); // 设置字体颜色
				} catch (IllegalArgumentException e) {
					paint.setColor(Color.WHITE);
				}
				if (textInfo.isBold()) paint.setTypeface(Typeface.DEFAULT_BOLD);
				String text = textInfo.getContent();
				if (!TextUtils.isEmpty(text))  {
					float x = textInfo.getLeft();
					// Centering ignores left and uses the whole canvas width. On a 750-pixel
					// canvas, text 300 pixels wide starts at x = 225.
					if (textInfo.isCenter()) {
						Rect bounds = new Rect();
						paint.getTextBounds(text, 0, text.length(), bounds);
						x = (canvas.getWidth() - bounds.width()) / 2;
					}
					// drawText places its baseline at y, so the text sits on the bottom edge of
					// the item's box. With top 100 and height 40, the baseline is 140.
					float y = textInfo.getTop() + textInfo.getHeight();
					canvas.drawText(text, x, y, paint);
				}
			}
			
			if (qrCodeInfo != null) {
				// A blank QR content or a non-positive size makes createQrBitmap return null, and
				// then nothing is drawn.
				Bitmap qrImage = createQrBitmap(qrCodeInfo.getContent(), qrCodeInfo.getWidth(), qrCodeInfo.getHeight());
				if (qrImage != null) {
					canvas.drawBitmap(qrImage, qrCodeInfo.getLeft(), qrCodeInfo.getTop(), new Paint());
				}
			}
			
			return smartBitmap;
		} else {
			return null;
		}
	}

	/**
	 * 生成二维码位图
	 * 
	 * @param url
	 *            二维码内容
	 * @param outterWidth
	 *            二维码宽度
	 * @param outterHeight
	 *            二维码高度
	 * @return 二维码位图
	 */
	private static Bitmap createQrBitmap(String url, int outterWidth,
			int outterHeight) {
		Bitmap qrImage = null;
		// Empty content or a size below 1 yields null.
		if (TextUtils.isEmpty(url) || outterWidth <= 0 || outterHeight <= 0) {
			return qrImage;
		}

		try {
			// 设置二维码相关配置,生成BitMatrix(位矩阵)对象
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// "H" is ZXing's highest error-correction level, so the code stays readable even if an
			// overlay hides part of it.
			hints.put(EncodeHintType.ERROR_CORRECTION, "H"); // 指定纠错率
			// A margin of 0 drops the quiet zone, so the modules fill the whole requested area.
			hints.put(EncodeHintType.MARGIN, "0"); // 边框距离
			// Asking for the target width and height makes ZXing scale the modules itself, so the
			// matrix maps one bit to one output pixel.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, outterWidth, outterHeight, hints);
			int[] pixels = new int[outterWidth * outterHeight];
			// 逐行逐列把位矩阵转换为黑白像素
			for (int y = 0; y < outterHeight; y++) {
				for (int x = 0; x < outterWidth; x++) {
					if (bitMatrix.get(x, y)) {
						// Pixels are stored row by row. With width 200, the bit at x 3, y 2 lands
						// at index 403. Set bits become opaque black and clear bits opaque white.
						pixels[y * outterWidth + x] = 0xff000000;
					} else {
						pixels[y * outterWidth + x] = 0xffffffff;
					}
				}
			}
			qrImage = Bitmap.createBitmap(outterWidth, outterHeight,
					Bitmap.Config.ARGB_8888);
			qrImage.setPixels(pixels, 0, outterWidth, 0, 0, outterWidth,
					outterHeight);
			
		} catch (WriterException e) {
			// An encoding failure happens before createBitmap, so qrImage stays null.
			e.printStackTrace();
		}
		return qrImage;
	}
}
