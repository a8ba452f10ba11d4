// Stand-in for libzxing's camera scanner com.xys.libzxing.zxing.activity.CaptureActivity (a device; the
// library is not served by any registry). There is no camera here: the frame the camera would see is
// handed in with CaptureActivity.showToCamera(bitmap) (a run or a test holds a QR code in front of it),
// and the scanner decodes it with com.google.zxing:core and answers as libzxing does: RESULT_OK with the
// text in the Bundle string "result". With nothing to see, or nothing readable, it answers RESULT_CANCELED.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity
{
	private static Bitmap sFrame;

	public static synchronized void showToCamera(Bitmap frame)
	{
		sFrame = frame;
	}

	private static synchronized Bitmap takeFrame()
	{
		Bitmap frame = sFrame;
		sFrame = null;
		return frame;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String text = decode(takeFrame());
		if (text == null)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			Intent data = new Intent();
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private static String decode(Bitmap frame)
	{
		if (frame == null)
			return null;
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try
		{
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(image).getText();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
