/*
 * Loads bitmaps for ImageViews on a two-thread pool and hands them back on the main thread.
 * loadImage runs on the UI thread: it checks the shared cache under the key path#widthxheight, and
 * on a miss it clears the view and queues a LoadTask recorded in mTasks. Each task waits while
 * work is paused, then decodes a plain file, a vault file or a video thumbnail, caches the result
 * and posts it back. The view only shows the result if it still waits for that task. setPauseWork
 * and setExitTasksEarly act on tasks that have not yet started decoding.
 */
package com.zenlanor.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterUtil;
import com.zenlanor.privacysecurity.secret.client.video.ThumbnailUtils;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticXor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures and video thumbnails into ImageViews off the UI thread, through the shared
 * memory cache. Vault files are decrypted in memory; nothing decrypted is written to disk. A new
 * load into an ImageView cancels the one it was waiting for.
 */
public class ImageFetcher {

	private static final int FADE_IN_TIME = 200;

	// Daemon threads, so a pending decode never keeps the process alive.
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ImageCache mImageCache;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	// The load each ImageView waits for. Touched on the UI thread only.
	private Map<ImageView, LoadTask> mTasks = new WeakHashMap<ImageView, LoadTask>();
	private boolean mFadeInBitmap;
	/**
	 * Volatile because pool threads read it while the UI thread sets it.
	 */
	private volatile boolean mExitTasksEarly;
	private boolean mPauseWork;
	private final Object mPauseWorkLock = new Object();

	public ImageFetcher(Context context) {
		// Reuses the application's cache so every fetcher shares one set of bitmaps; the first
		// fetcher creates the cache and registers it.
		PrivacySecurityApplication app = (PrivacySecurityApplication) context.getApplicationContext();
		mImageCache = app.getCache();
		if (mImageCache == null) {
			mImageCache = new ImageCache();
			app.setImageCache(mImageCache);
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Holds back loads that have not started decoding yet, e.g. while a grid flings.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes every task blocked in run so they go on to decode.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * While true, loads that have not started decoding are dropped.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Also unpauses, so tasks blocked in run wake up and skip decoding instead of waiting on.
		setPauseWork(false);
	}

	/**
	 * Nothing to write: the cache lives in memory only.
	 */
	public void flushCache() {
	}

	/**
	 * Drops the decoded bitmaps.
	 */
	public void closeCache() {
		mImageCache.clearCache();
	}

	public void loadImage(String path, ImageView imageView, int width, int height, boolean encrypted) {
		loadImage(path, imageView, width, height, encrypted, false);
	}

	/**
	 * @param encrypted path is a vault file (header plus encrypted payload)
	 * @param video     show the video's thumbnail
	 */
	public void loadImage(String path, ImageView imageView, int width, int height, boolean encrypted, boolean video) {
		// Size is part of the key, so one file at two sizes gives two cache entries, for example
		// /a.jpg#100x100 and /a.jpg#200x200.
		String key = path + "#" + width + "x" + height;
		LoadTask pending = mTasks.get(imageView);
		if (pending != null) {
			// The view already waits for this very image, so a second task would only repeat the
			// work.
			if (pending.mKey.equals(key)) {
				return;
			}
			// Marks the old task so that a paused one stops waiting and a queued one skips
			// decoding. cancel(false) does not interrupt a decode already running; that result is
			// still cached, but it is never shown in this view.
			pending.mCancelled = true;
			pending.mFuture.cancel(false);
			mTasks.remove(imageView);
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the old picture so a reused view does not show another item's image while this
		// one loads.
		imageView.setImageDrawable(null);
		LoadTask task = new LoadTask(key, path, imageView, width, height, encrypted, video);
		mTasks.put(imageView, task);
		// mFuture is assigned after submit returns, while the task may already be running. Only
		// loadImage reads it, on the UI thread.
		task.mFuture = sExecutor.submit(task);
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (mFadeInBitmap) {
			// Starts from transparent so that freshly loaded bitmaps fade in; cache hits in
			// loadImage are set directly, with no fade.
			imageView.setAlpha(0f);
			imageView.animate().alpha(1f).setDuration(FADE_IN_TIME);
		}
	}

	private class LoadTask implements Runnable {
		final String mKey;
		final String mPath;
		final ImageView mImageView;
		final int mWidth;
		final int mHeight;
		final boolean mEncrypted;
		final boolean mVideo;
		Future<?> mFuture;
		volatile boolean mCancelled;

		LoadTask(String key, String path, ImageView imageView, int width, int height, boolean encrypted, boolean video) {
			mKey = key;
			mPath = path;
			mImageView = imageView;
			mWidth = width;
			mHeight = height;
			mEncrypted = encrypted;
			mVideo = video;
		}

		@Override
		public void run() {
			synchronized (mPauseWorkLock) {
				// Waits while work is paused; a cancelled task stops waiting at once.
				while (mPauseWork && !mCancelled) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			Bitmap bitmap = null;
			// The flags are checked after the wait. A task that was cancelled or told to exit
			// early skips decoding but still posts, which removes its mTasks entry.
			if (!mExitTasksEarly && !mCancelled) {
				bitmap = decode();
				if (bitmap != null) {
					// Cached even if the view has moved on, so a later request for the same key is
					// a cache hit.
					mImageCache.addBitmapToCache(mKey, bitmap);
				}
			}
			final Bitmap result = bitmap;
			// The view is touched only on the main thread, through mMainHandler.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only the load the view still waits for may set it.
					if (mTasks.get(mImageView) == LoadTask.this) {
						mTasks.remove(mImageView);
						// A failed decode leaves the view empty, as loadImage left it.
						if (result != null) {
							setImageBitmap(mImageView, result);
						}
					}
				}
			});
		}

		private Bitmap decode() {
			try {
				if (mVideo) {
					// Encrypted videos go through the app's own ThumbnailUtils with just the path,
					// and plain ones through the platform's at MINI_KIND. Width and height do not
					// apply to thumbnails.
					return mEncrypted ? ThumbnailUtils.createVideoThumbnail(mPath)
							: android.media.ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
				}
				return mEncrypted ? decodeSecretPicture(mPath, mWidth, mHeight) : decodeFile(mPath, mWidth, mHeight);
			} catch (Exception e) {
				// Any exception becomes a null bitmap, which leaves the view empty and caches
				// nothing.
				e.printStackTrace();
				return null;
			}
		}
	}

	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, so getSampleSize can pick a
		// power-of-two reduction before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decrypts a vault picture in memory, decodes it at about width x height and turns it upright
	 * by the EXIF orientation stored in the header.
	 */
	private static Bitmap decodeSecretPicture(String path, int width, int height) throws IOException {
		SecretFileBean bean = SecretFileBeanPaser.parse(path);
		// A file whose header does not parse yields no bitmap.
		if (bean == null) {
			return null;
		}
		byte[] data = readPlainContent(path, bean);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int degrees = 0;
		// Only image entries with a four-byte formatInfo carry an orientation. It is read as an
		// int and compared with the ExifInterface rotation constants; any other value leaves the
		// bitmap as decoded.
		if (bean.format == SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE && bean.formatInfo.length == 4) {
			switch (SecretMasterUtil.byteToInt(bean.formatInfo)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		}
		if (bitmap != null && degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// filter true smooths the rotated pixels, and the rotated copy replaces the decoded
			// bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * The original file's bytes. XOR: the whole payload, decoded. BEHEAD: the payload is the
	 * original's head, decoded; the rest is read from the body file.
	 */
	private static byte[] readPlainContent(String path, SecretFileBean bean) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		byte[] head;
		try {
			// Everything from encryptContentIndex to the end of the file is payload. For example,
			// a 5,000-byte file with the index at 200 gives 4,800 bytes.
			head = new byte[(int) (raf.length() - bean.encryptContentIndex)];
			raf.seek(bean.encryptContentIndex);
			raf.readFully(head);
		} finally {
			raf.close();
		}
		// Every arithmetic other than BEHEAD is treated as XOR, with each payload byte XORed with
		// SecretArithmeticXor.PASSWORD.
		if (bean.arithmetic != SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD) {
			for (int i = 0; i < head.length; i++) {
				head[i] ^= SecretArithmeticXor.PASSWORD;
			}
			return head;
		}
		// The head is restored in place by SecretArithmeticBehead.encode before it is joined with
		// the body.
		SecretArithmeticBehead.encode(head);
		File bodyFile = SecretArithmeticBehead.getBeheaderFile(path, bean.originFilePath);
		// If the body file is no longer than the head, the head alone is the whole content.
		if (bodyFile.length() <= head.length) {
			return head;
		}
		// The restored head comes first, then the body file's bytes from offset head.length on.
		// For example, a 1,024-byte head and a 50,000-byte body read 48,976 bytes starting at
		// offset 1,024.
		byte[] data = new byte[(int) bodyFile.length()];
		System.arraycopy(head, 0, data, 0, head.length);
		raf = new RandomAccessFile(bodyFile, "r");
		try {
			raf.seek(head.length);
			raf.readFully(data, head.length, data.length - head.length);
		} finally {
			raf.close();
		}
		return data;
	}

	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// Doubles as long as one more halving still leaves both sides at least the requested size.
		// For example, 4000x3000 for 500x500 goes 1, 2, 4 and stops, because 3000/8 = 375 is below
		// 500; it returns 4, which decodes to 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
