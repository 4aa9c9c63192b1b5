/*
 * Fixtures shared by the vault tests. set-up mounts storage, installs an in-memory MediaStore and
 * waits for the app's first secret-file scan. Pictures are real random-pixel PNGs; videos are
 * random bytes whose metadata and frame are registered with the shadow retriever. The vault is
 * seeded by encrypting through the service's own encryptor. The remaining helpers act as the user
 * (grid taps, pinches, action items, Back, dialogs) or build the viewer and player. Waits move the
 * main looper while background workers finish.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.zenlanor.privacysecurity.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.client.SecretInfoFactory;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.secret.server.SecretBaseThread;
import com.zenlanor.privacysecurity.secret.server.SecretExecutorFactory;
import com.zenlanor.privacysecurity.service.SecretMasterService;

/** Files, seeds and waits shared by the vault tests. */
final class VaultFixture {

	static final int BIG = 600 * 1024;
	/**
	 * One seeded stream is shared by every call in the run, so a file's content depends on how
	 * many values were drawn before it.
	 */
	private static final Random RANDOM = new Random(7);

	private VaultFixture() {
	}

	static PrivacySecurityApplication app() {
		return (PrivacySecurityApplication) RuntimeEnvironment.getApplication();
	}

	/** Mounted storage with an empty MediaStore, fresh singletons and a bindable SecretMasterService. */
	static void setUp() throws Exception {
		TestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered under the authority "media" before the service binds, so the
		// first scan finds no files.
		Media.register();
		// The first start's scan (PrivacySecurityApplication) runs on a worker: let it end first.
		AtomicBoolean scanned = new AtomicBoolean();
		// The observer is registered before the service binds, so the scan's completion event
		// cannot be missed.
		PrivacySecurityEventManager.getIns().registObserver(PrivacySecurityEventManager.EVENT_TAG_SECRET_FILE_SCAN,
				tag -> scanned.set(true));
		TestSupport.bindServices(app(), SecretMasterService.class);
		// Blocks until the scan event sets the flag, up to the 60 s limit of waitFor.
		waitFor(scanned::get);
	}

	static File ext(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// Parent directories are created so that writers can open the file; the file itself is not
		// created here.
		f.getParentFile().mkdirs();
		return f;
	}

	/** A real PNG of random pixels, side x side; a side of 430 gives a file over 512 KiB. */
	static File picture(String path, int side) throws Exception {
		BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				img.setRGB(x, y, RANDOM.nextInt());
		File f = ext(path);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** A "video" of random bytes, with the frame the host gives for its thumbnail. */
	static File video(String path, int size) throws Exception {
		File f = ext(path);
		byte[] data = new byte[size];
		RANDOM.nextBytes(data);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		String p = f.getAbsolutePath();
		// The shadow retriever answers by path: width 64, height 48 and a duration of 1000 ms,
		// with a 64x48 frame at 500,000 microseconds.
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(p, 500000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		return f;
	}

	/** Seeds the vault through the service's Encryptor, as SecretMasterImpl does. */
	static SecretInfo hide(File f, boolean video) {
		SecretInfo info = SecretInfoFactory.generateSecretInfo(f.getAbsolutePath(), video ? 512 : 256, video ? 2 : 1);
		// The encryptor is chosen by the info's arithmetic and format, and encrypt must return 0.
		assertEquals(0, SecretExecutorFactory.getInstance(app()).fetchEncryptor(info.encryptArithmetic, info.fileFormat).encrypt(info));
		return info;
	}

	/** MainActivity with the drawer's "Photo Vault" item chosen. */
	static MainActivity openVault() {
		return TestSupport.openFromDrawer(R.id.cm_menu_item_photo_vault).get();
	}

	static int gridCount(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.lv_safe_folder);
		// The adapter counts two cells that are not files, so they are subtracted. A grid with no
		// adapter yet counts as empty.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount() - 2;
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * Returns an empty array instead of throwing when the file cannot be read, for example after
	 * it has been deleted.
	 */
	static byte[] read(File f) {
		try {
			return bytes(f);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	static List<String> sorted(List<String> list) {
		// Sorts a copy, so the caller's list stays in its order.
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	static List<File> allFiles(File dir) {
		List<File> result = new ArrayList<File>();
		// listFiles gives null when dir is missing or is not a directory, so dir must be an
		// existing directory.
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				result.addAll(allFiles(f));
			else
				result.add(f);
		}
		return result;
	}

	/** Taps the vault grid's cell at position and starts the viewer it asks for. */
	static PictureViewerActivity openViewer(MainActivity main, int position) {
		tap((GridView) main.findViewById(R.id.lv_safe_folder), position, false);
		// The viewer's intent is taken from main's queue of started activities and removed from
		// it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class, intent).setup().get();
		TestSupport.idle(200);
		return viewer;
	}

	/** Starts the player on intent; the host's MediaPlayer knows the bodies as 64x48 videos of 5 s. */
	static ActivityController<VideoPlayActivity> play(Intent intent, File... bodies) {
		// Each body is registered by path as 5000 ms long with no preparation delay.
		for (File body : bodies)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(body.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Every MediaPlayer created afterwards reports 64x48 through its shadow fields. The
		// listener stays set for later players too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 64);
			ReflectionHelpers.setField(shadow, "videoHeight", 48);
		});
		ActivityController<VideoPlayActivity> vpa = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		SurfaceView surface = (SurfaceView) vpa.get().findViewById(R.id.sv_videoplay);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder's callbacks are called by hand, so code that waits for the surface can
		// go on.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		return vpa;
	}

	/** Two fingers moving apart across the middle of v. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Pointer 0 goes down at the centre. When pointer 1 joins, the fingers sit 60 px either
		// side, 120 px apart.
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, x, y, 0));
		v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 60));
		// Each of the ten moves widens half by 15 px, from 75 to 210, so the fingers end 420 px
		// apart.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(touch(t + 10 * i, MotionEvent.ACTION_MOVE, 2, x, y, 60 + 15 * i));
		// Pointer index 1 lifts first, then the remaining finger lifts with ACTION_UP.
		v.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 210));
		v.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, 1, x, y, 0));
	}

	private static MotionEvent touch(long down, int action, int pointers, float x, float y, float half) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half to the left of x and every other pointer half to the right; all
			// share y.
			coords[i].x = x + (i == 0 ? -half : half);
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// No meta state or buttons, precision 1 on both axes, no edge flags, device 0, touchscreen
		// source.
		return MotionEvent.obtain(down, down, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static File vaultDir() {
		return new File(Environment.getExternalStorageDirectory(), ".EncryptedFolder");
	}

	/** Lets the service's restore worker finish what it was given, then delivers its reports. */
	static void restoresDone() throws InterruptedException {
		// Reads private fields of the manager and its proxy to reach the decrypt worker, so
		// renaming either field breaks this lookup.
		Object service = ReflectionHelpers.getField(SecretMasterManager.getInstance(), "mSecretMasterProxy");
		SecretBaseThread worker = ReflectionHelpers.getField(service, "mDecryptTask");
		AtomicBoolean done = new AtomicBoolean();
		// A task posted to the worker's handler runs only after the tasks queued before it. The
		// flag therefore means that earlier restores have finished.
		worker.getHandler().post(() -> done.set(true));
		waitFor(done::get);
		// The worker's reports reach the screen through the main looper.
		TestSupport.idle(100);
	}

	/** Confirms the latest MyAlertDialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_alert_positive).performClick();
		TestSupport.idle(100);
	}

	/** Taps the action-mode (or action bar) item titled title, as the user does. */
	static void clickAction(Activity activity, int title) {
		ArrayList<View> found = new ArrayList<View>();
		// The title is matched against both text and content description, because an action item
		// may show only an icon.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no item " + activity.getString(title), found.isEmpty());
		// When several views share the title, the first match is clicked.
		found.get(0).performClick();
		TestSupport.idle(100);
	}

	/** The Back key, which ends an action mode first. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.idle(100);
	}

	/** Taps the grid cell at position (header cells included). */
	static void tap(GridView grid, int position, boolean longPress) {
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible position. A cell that is off screen gives null.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		if (longPress)
			grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
		else
			grid.performItemClick(cell, position, position);
		TestSupport.idle(100);
	}

	/** MediaStore for the tests: _id, _data, date_added of pictures and videos, with deletes by path. */
	public static class Media extends ContentProvider {
		/**
		 * A row's _id is its index in the list, so removing a row shifts the ids of later rows
		 * down by one.
		 */
		final List<String> images = new ArrayList<String>();
		final List<String> videos = new ArrayList<String>();

		static Media register(File... files) {
			Media media = Robolectric.setupContentProvider(Media.class, "media");
			for (File f : files)
				(f.getName().endsWith(".mp4") ? media.videos : media.images).add(f.getAbsolutePath());
			return media;
		}

		private List<String> rows(Uri uri) {
			// Any URI with /video/ in its path reads the video rows; every other URI reads the
			// images.
			return uri.getPath().contains("/video/") ? videos : images;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "date_added" });
			List<String> rows = rows(uri);
			for (int i = 0; i < rows.size(); i++)
				if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals("" + i))
					c.addRow(new Object[] { i, rows.get(i), 1000 + i });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows(uri).add(values.getAsString("_data"));
			// The new row's index, which is its _id, is appended to the URI.
			return Uri.withAppendedPath(uri, "" + (rows(uri).size() - 1));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes by the path in args[0] and ignores the selection. Returns 1 if a row held
			// that path, otherwise 0.
			return rows(uri).remove(args[0]) ? 1 : 0;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
