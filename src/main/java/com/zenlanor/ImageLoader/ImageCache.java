/*
 * Keeps decoded bitmaps in an LruCache keyed by string and limited by total bytes. Get, put and
 * evictAll make up the whole interface, and the least recently used bitmaps drop out first once
 * the limit is passed.
 */
package com.zenlanor.ImageLoader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory-only cache of decoded bitmaps, one per application (see PrivacySecurityApplication).
 * It has no disk part on purpose: vault pictures are decrypted in memory and must stay there.
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache() {
		// An eighth of the heap, counted in bytes.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each entry in bytes to match the byte limit. For example, a 100x100
				// ARGB_8888 bitmap counts 40,000.
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
