// Stand-in for the ID-card reader's photo decoder cn.ywho.api.decode.DecodeWlt (a device library with a
// native part; not served by any registry). The card's photo comes as 1024 bytes of the reader's
// compressed "wlt" form, which only the vendor's native code can expand; no reader is here, so the
// stand-in gives a blank photo of the card's size (102 x 126) for any wlt it is given, and null for none.
package cn.ywho.api.decode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DecodeWlt
{
	public static final int PHOTO_WIDTH = 102;
	public static final int PHOTO_HEIGHT = 126;

	public static Bitmap hxgc_Wlt2Bmp2(byte[] wlt)
	{
		if (wlt == null || wlt.length == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
