/*
 * Wraps an LruCache of bitmaps under any key type, bounded either by total bitmap bytes or by a
 * plain item count, depending on the constructor. Reads, writes and removals go straight to the
 * LruCache, while key checks and key listing read a snapshot copy.
 */
package util.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Set;

public class BitmapCache<Key> {
	private LruCache<Key, Bitmap> bitmapCache;

	/**
	 * 设置Bitmap占用内存大小
	 * @param context
	 */
	public BitmapCache(Context context) {
		// The budget is screen pixels times 6 bytes, e.g. 1080 × 1920 × 6 = 12,441,600, against
		// which each bitmap counts its row bytes times its height.
		int maxMemory = MobilePhoneUtil.getScreenWidth(context) * MobilePhoneUtil.getScreenHeight(context) * 6;
		bitmapCache = new LruCache<Key, Bitmap>(maxMemory) {
			protected int sizeOf(Key key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 限制Bitmap数量，非限制Bimap占有空间
	 * @param bitmapCount
	 */
	public BitmapCache(Context context, int bitmapCount) {
		bitmapCache = new LruCache<Key, Bitmap>(bitmapCount) {
			protected int sizeOf(Key key, Bitmap bitmap) {
				// Every bitmap weighs 1, so at most bitmapCount entries stay before the least
				// recently used is evicted.
				return 1;
			}
		};
	}

	public Bitmap getValue(Key key) {
		return bitmapCache.get(key);
	}

	public void put(Key key, Bitmap value) {
		bitmapCache.put(key, value);
	}

	public Bitmap remove(Key key) {
		return bitmapCache.remove(key);
	}
	
	public boolean containKey (Key key){
		return bitmapCache.snapshot().containsKey(key);
	}

	public void clear() {
		bitmapCache.evictAll();
	}

	public Set<Key> keySet() {
		return bitmapCache.snapshot().keySet();
	}
}
