/*
 * Keeps decoded bitmaps in a memory LruCache sized in kilobytes, and downloaded files in a folder
 * named by ImageCacheParams. getInstance stores the cache on a retained, view-less fragment, so an
 * activity recreated by a configuration change gets the same memory cache back. Callers look up
 * memory first and ask getDiskCacheFile where a download lives. flush then trims that folder by
 * age.
 */
package com.zenlanor.privacysecurity.utils.newImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.zenlanor.privacysecurity.password.PasswordManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps by url: a memory LruCache, kept across configuration changes by a retained fragment,
 * over a folder of downloaded files under the cache dir.
 */
public class ImageCacheForLoader {
	private static final String TAG = "ImageCacheForLoader";
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	private ImageCacheForLoader(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
		// sizeOf counts kilobytes, matching memCacheSize: a 500x500 ARGB_8888 bitmap of 1,000,000
		// bytes weighs 976 against the default 5120.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Returns the cache held by the fragment manager's retained fragment, making both if needed.
	 */
	public static ImageCacheForLoader getInstance(FragmentManager fm, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			// commitAllowingStateLoss lets this run even after the activity saved its state. The
			// cache is attached to the fragment at once, not in its onCreate.
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		// A found fragment can still lack a cache, because the field is not part of saved state,
		// so a fresh one is made here.
		if (fragment.cache == null) {
			fragment.cache = new ImageCacheForLoader(params);
		}
		return fragment.cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/**
	 * Where the download of url is kept; it may not exist yet.
	 */
	public File getDiskCacheFile(String url) {
		// The file is named by the digest of the url, so the url's slashes and query never become
		// part of the path.
		return new File(mDiskCacheDir, PasswordManager.getMd5(url));
	}

	/**
	 * Deletes the oldest files until the folder fits DISK_CACHE_SIZE.
	 */
	public void flush() {
		File[] files = mDiskCacheDir.listFiles();
		// listFiles returns null when the folder is missing or cannot be read, and then there is
		// nothing to trim.
		if (files == null) {
			return;
		}
		// Newest first, so the newest files are the ones that fit.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		for (File file : files) {
			total += file.length();
			// Sizes are summed even after a deletion, so the file that crosses the limit and every
			// older one go. With 6, 3, 2 and 1 MB newest first, the totals are 6, 9, 11 and 12, so
			// the last two files are deleted.
			if (total > DISK_CACHE_SIZE) {
				file.delete();
			}
		}
	}

	public static class ImageCacheParams {
		private File diskCacheDir;
		/**
		 * The default of 5 * 1024 KB is 5 MB.
		 */
		private int memCacheSize = 5 * 1024; // KB

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Memory cache size as a share of the heap limit, e.g. 0.25f.
		 */
		public void setMemCacheSizePercent(float percent) {
			// maxMemory is in bytes, so dividing by 1024 gives KB: 0.25 of a 64 MB heap is 16384.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public static class RetainFragment extends Fragment {
		private ImageCacheForLoader cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps the fragment, and the cache it holds, across activity
			// recreation.
			setRetainInstance(true);
		}
	}
}
