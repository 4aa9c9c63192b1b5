/*
 * Answers each load from the memory cache on the calling thread when it can; otherwise it clears
 * the view and starts a LoadTask on the thread pool. The task waits while work is paused, reads a
 * local or cached file (downloading it first if absent), decodes a down-sampled bitmap, stores it
 * in memory, and shows it only if it is still that view's latest task. mTasks links each view to
 * that latest task, so a newer load or closeCache cancels the older ones. setPauseWork and
 * setExitTasksEarly steer every task through fields shared with worker threads.
 */
package com.zenlanor.privacysecurity.utils.newImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads http images (or local picture files) into ImageViews off the UI thread, through an
 * ImageCacheForLoader (set with addImageCache before the first load). Bitmaps are decoded no
 * larger than needed for the image size. A new load into a view cancels the view's pending one.
 */
public class ImageFetcherForLoader {
	private static final int HTTP_TIMEOUT = 10 * 1000;
	private int mImageWidth;
	private int mImageHeight;
	private ImageCacheForLoader mImageCache;
	/**
	 * Volatile because worker threads read it in doInBackground while the UI thread sets it.
	 */
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Read and written only while holding mPauseWorkLock, which is also what paused tasks wait on.
	 */
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	// Touched on the UI thread only. A task leaves it when it ends or is cancelled.
	private final Map<ImageView, LoadTask> mTasks = new HashMap<ImageView, LoadTask>();

	public ImageFetcherForLoader(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcherForLoader(Context context, int imageWidth, int imageHeight) {
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void addImageCache(FragmentManager fm, ImageCacheForLoader.ImageCacheParams params) {
		mImageCache = ImageCacheForLoader.getInstance(fm, params);
	}

	public void loadImage(String url, ImageView imageView) {
		LoadTask pending = mTasks.remove(imageView);
		if (pending != null) {
			// Interrupting cancel also wakes the old task if it is waiting on the pause lock.
			pending.cancel(true);
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A recycled view must not show its old picture while the new one loads.
		imageView.setImageDrawable(null);
		LoadTask task = new LoadTask(url, imageView);
		mTasks.put(imageView, task);
		// On the thread pool, loads for several views run in parallel rather than one after
		// another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * While true, loads still queued are dropped and finished ones are not shown.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Releasing the pause lets waiting tasks reach the exit check and return null instead of
		// staying blocked.
		setPauseWork(false);
	}

	/**
	 * Holds loads before they start (e.g. while a list flings) until set back to false.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes every waiting task; pausing needs no signal because tasks check the flag
				// before they start.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	/**
	 * Cancels this fetcher's pending loads and trims the disk cache.
	 */
	public void closeCache() {
		// Each cancelled task gets no onPostExecute, and clearing the map also stops any task that
		// has already finished from matching its view.
		for (LoadTask task : mTasks.values()) {
			task.cancel(true);
		}
		mTasks.clear();
		flushCache();
	}

	private Bitmap fetch(String url) throws IOException {
		// A local path (a custom theme's picture) is read in place.
		File file = url.startsWith("/") ? new File(url) : mImageCache.getDiskCacheFile(url);
		if (!file.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			try {
				// Any status other than 200 yields null, so nothing is written and the view keeps
				// its cleared image.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Written aside and renamed, so a broken download never looks cached.
				File temp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8 * 1024];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				// The rename is done only after both streams are closed, so the cached name
				// appears only once the file is complete.
				temp.renameTo(file);
			} finally {
				conn.disconnect();
			}
		}
		// The first pass reads only the dimensions. Then inSampleSize doubles while half the
		// scaled size still exceeds the target in both directions. A 4000x3000 image aimed at
		// 500x500 stops at 4, decoding to 1000x750.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / 2 / options.inSampleSize > mImageWidth
				&& options.outHeight / 2 / options.inSampleSize > mImageHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// The loop rechecks after each wake-up, since notifyAll or an interrupt does not
				// mean the pause has ended.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						// cancel(true) interrupts; the loop then sees isCancelled().
					}
				}
			}
			// A task cancelled while paused, or told to exit early, skips the download entirely.
			if (isCancelled() || mExitTasksEarly) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				bitmap = fetch(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only successful decodes enter the memory cache; a failed load is tried again on the
			// next loadImage.
			if (bitmap != null) {
				mImageCache.addBitmapToMemCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Only the task still registered for this view may set it, so a result that arrives
			// after a newer load or after closeCache is dropped.
			if (mTasks.get(imageView) == this) {
				mTasks.remove(imageView);
				if (bitmap != null && !mExitTasksEarly) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
