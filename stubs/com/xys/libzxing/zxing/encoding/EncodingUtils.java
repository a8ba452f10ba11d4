// Stand-in for libzxing's com.xys.libzxing.zxing.encoding.EncodingUtils (the library is not served by
// any registry): it hands the QR encoding on to com.google.zxing:core and draws the matrix into a
// bitmap, with the logo (if any) in the middle.
package com.xys.libzxing.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a QR code at error-correction level H with margin 2. It paints set modules black
 * and the rest white, and centres a logo scaled to a fifth of the width. Empty text, a
 * non-positive size or a WriterException gives null.
 */
public class EncodingUtils
{
	public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm)
	{
		if (content == null || content.length() == 0 || widthPix <= 0 || heightPix <= 0)
			return null;
		try
		{
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++)
				for (int x = 0; x < widthPix; x++)
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null)
				bitmap = addLogo(bitmap, logoBm);
			return bitmap;
		}
		catch (WriterException e)
		{
			return null;
		}
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo)
	{
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (logoWidth == 0 || logoHeight == 0)
			return src;
		// the logo covers a fifth of the code's width
		float scale = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
		return bitmap;
	}
}
