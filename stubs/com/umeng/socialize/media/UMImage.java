// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (not served by any registry).
// Holds the image to share (a resource id, a bitmap or a URL) and its thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage
{
	private int mResId;
	private Bitmap mBitmap;
	private String mUrl;
	private UMImage mThumb;

	public UMImage(Context context, int resId)
	{
		mResId = resId;
	}

	public UMImage(Context context, Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public UMImage(Context context, String url)
	{
		mUrl = url;
	}

	public void setThumb(UMImage thumb)
	{
		mThumb = thumb;
	}

	public UMImage getThumbImage()
	{
		return mThumb;
	}

	public boolean isEmpty()
	{
		return mResId == 0 && mBitmap == null && (mUrl == null || mUrl.length() == 0);
	}
}
