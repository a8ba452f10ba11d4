/*
 * Wraps an LruCache of bitmaps whose budget is sized from the screen and counted in bytes, so the
 * least recently used bitmaps are evicted once the total exceeds it.
 */
package com.renrarix.scjy.util.network.downloads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.renrarix.scjy.util.android.NormalUtil;

import java.util.Set;

public class BitmapCache<Key> {
	private LruCache<Key, Bitmap> mBitmapCache;

	public BitmapCache(Context context) {
		// The budget is width × height × 10 bytes, so a 1080 × 1920 screen gives 20,736,000.
		int MaxMemory = NormalUtil.getScreenWidth(context) * NormalUtil.getScreenHeight(context) * 10;
		mBitmapCache = new LruCache<Key, Bitmap>(MaxMemory) {
			protected int sizeOf(Key key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getValue(Key key) {
		return mBitmapCache.get(key);
	}

	public void put(Key key, Bitmap value) {
		mBitmapCache.put(key, value);
	}

	public Bitmap remove(Key key) {
		return mBitmapCache.remove(key);
	}

	public boolean containKey(Key key) {
		// Checking a snapshot copy avoids get, so a lookup does not refresh the entry's recency.
		return mBitmapCache.snapshot().containsKey(key);
	}

	public void clear() {
		mBitmapCache.evictAll();
	}

	public Set<Key> keySet() {
		return mBitmapCache.snapshot().keySet();
	}
}
