package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存：全应用共用一个，按图片的字节数(KB)计算大小，用最大内存的1/8
 *
 */
public class LruImageCache implements ImageLoader.ImageCache {

	/**
	 * The one shared instance, created on the first call to instance().
	 */
	private static LruImageCache lruImageCache;

	private LruCache<String, Bitmap> mMemoryCache;

	private LruImageCache() {
		// 以KB为单位
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs a bitmap in KB with integer division. A 100x100 ARGB_8888 bitmap has 400
				// bytes per row, so 40000 bytes gives 39. Any bitmap under 1024 bytes weighs 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Synchronized, so threads that call this at the same moment still get one instance.
	 */
	public static synchronized LruImageCache instance() {
		if (lruImageCache == null) {
			lruImageCache = new LruImageCache();
		}
		return lruImageCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
