/*
 * Runs each Photo Vault job through the screens a user would touch, on a phone-sized Robolectric
 * screen, then checks the files, database rows and media entries left behind. Each test starts
 * from VaultFixture.setUp, makes originals with picture or video, and often hides them directly
 * with hide. It then opens screens with openVault or openViewer. Vault grid positions start at 2
 * for the newest item, and the short sleeps between hides keep that newest-first order fixed.
 * Background work is awaited with waitFor or restoresDone before any assertion reads the outcome.
 */
package com.zenlanor.privacysecurity;

import static com.zenlanor.privacysecurity.TestSupport.waitFor;
import static com.zenlanor.privacysecurity.VaultFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.GalleryWidget.GalleryViewPager;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.file.resolver.SecretPicContentResolver;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.client.SecretInfoFactory;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;
import com.zenlanor.privacysecurity.service.SecretMasterService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** The Photo Vault's jobs, each from where the program starts it, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VaultJobsTest {

	/**
	 * Length of the video head held apart from the body: a video row's encrypted file is its
	 * content index plus this many bytes, and the body keeps zeros over that range. A 4096-byte
	 * video lies wholly inside the head, so its whole body reads as zeros while hidden, as the
	 * player test expects after stop.
	 */
	private static final int HEAD = 512 * 1024;

	@Before
	public void setUp() throws Exception {
		VaultFixture.setUp();
	}

	/**
	 * Only confirmed rows reach the grid, and opening the vault leaves a half-written item's file
	 * and row in place, unlike the service bind in
	 * bindingTheServiceDeletesHalfFinishedEncryptions.
	 */
	@Test
	public void vaultListShowsConfirmedItemsAndLeavesOnesBeingHidden() throws Exception {
		MainActivity main = openVault();
		// With nothing hidden yet, the empty page shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty_page).getVisibility());
		hide(picture("DCIM/a.png", 20), false);
		hide(video("DCIM/b.mp4", 4096), true);
		// one still being encrypted: its row unconfirmed, its file not written out yet
		SecretInfo busy = hide(picture("DCIM/c.png", 20), false);
		// Marks the third row unconfirmed, so it looks like an encryption still running.
		new SecretInfoDaoImpl(app()).confirmSecretInfoById(busy.id, false);
		// Cuts its encrypted file to 40 bytes, as a file not fully written.
		try (RandomAccessFile f = new RandomAccessFile(busy.encryptPath, "rw")) {
			f.setLength(40);
		}
		// Opened again so the grid is built from the rows as they now stand.
		main = openVault();
		// Two items: the picture and the video; the busy row is skipped.
		assertEquals(2, gridCount(main));
		assertEquals(View.GONE, main.findViewById(R.id.rl_empty_page).getVisibility());
		assertTrue(new File(busy.encryptPath).exists());
		assertNotNull(new SecretInfoDaoImpl(app()).findSecretInfoById(busy.id));
	}

	/**
	 * The picker, reached from the vault's add button, hides a picture and a video chosen in its
	 * edit mode; the originals and their media entries go, and each encrypted file is checked byte
	 * by byte against its original.
	 */
	@Test
	public void pickerHidesPictureAndVideoInEditMode() throws Exception {
		File pic = picture("DCIM/Camera/p.png", 30), vid = video("DCIM/Camera/v.mp4", BIG);
		byte[] picBytes = bytes(pic), vidBytes = bytes(vid);
		// The images and videos lists of media must be empty at the end, so the hide has to drop
		// both entries from the media store.
		Media media = Media.register(pic, vid);
		MainActivity main = openVault();
		main.findViewById(R.id.iv_add_pic).performClick();
		// The intent the add button started builds the picker here and later carries its result
		// back to main.
		Intent pick = shadowOf(main).getNextStartedActivity();
		PictureListActivity picker = Robolectric.buildActivity(PictureListActivity.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_imgs_list);
		// Wait until both items are laid out before tapping.
		waitFor(() -> grid.getChildCount() == 2);
		// The flagged tap enters edit mode; the plain taps then select items 0 and 1, which the
		// checks below need, since both originals must be gone.
		tap(grid, 0, true);
		tap(grid, 0, false);
		tap(grid, 1, false);
		clickAction(picker, R.string.photo_value_lock);
		waitFor(picker::isFinishing);
		// Even with a canceled result the vault shows both items, so its refresh does not wait on
		// RESULT_OK.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(2, gridCount(main));

		assertFalse(pic.exists() || vid.exists());
		assertTrue(media.images.isEmpty() && media.videos.isEmpty());
		// Every row is confirmed, and its encrypted file is the content index plus either the
		// picture's full length or HEAD for the video.
		for (SecretInfo info : new SecretMasterResolver(app()).findAllInfos()) {
			assertTrue(info.confirmed);
			// idx is the offset at which the stored content begins in the encrypted file.
			int idx = SecretFileBeanPaser.parse(info.encryptPath).encryptContentIndex;
			byte[] enc = bytes(new File(info.encryptPath));
			// Worked lengths: the video row must be idx + 524288 bytes, the picture row idx + the
			// picture's own byte count.
			assertEquals(idx + (info.fileFormat == 2 ? HEAD : picBytes.length), enc.length);
			// For fileFormat 1, each original byte sits at idx + i XORed with 0x7B.
			if (info.fileFormat == 1) {
				for (int i = 0; i < picBytes.length; i++)
					assertEquals((byte) (picBytes[i] ^ 0x7B), enc[idx + i]);
			} else {
				// For the video, the body file keeps the original from HEAD on, with the head
				// range zeroed.
				byte[] body = bytes(SecretArithmeticBehead.getBeheaderFile(info));
				assertArrayEquals(new byte[HEAD], Arrays.copyOf(body, HEAD));
				assertArrayEquals(Arrays.copyOfRange(vidBytes, HEAD, BIG), Arrays.copyOfRange(body, HEAD, BIG));
			}
		}
	}

	/**
	 * A picture shared through ACTION_SEND is hidden, while a stream naming a file in the app's
	 * own files folder is refused with the hide error and kept.
	 */
	@Test
	public void shareSheetHidesSharedPicture() throws Exception {
		File pic = picture("Download/s.png", 30);
		// a provider may name a file of the app's own: that one is refused and stays
		File own = new File(app().getFilesDir(), "own.png");
		try (FileOutputStream out = new FileOutputStream(own)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// Register order gives the ids: media/0 is pic and media/1 is own, so the first intent
		// below names the app's own file.
		Media.register(pic, own);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		Robolectric.buildActivity(PicSecretShareActivity.class, send).setup();
		assertEquals(app().getString(R.string.error_encrypt), ShadowToast.getTextOfLatestToast());
		assertTrue(own.exists());

		// Repointed at media/0; the package manager must resolve an image/png ACTION_SEND to
		// PicSecretShareActivity.
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/0"));
		String target = app().getPackageManager().resolveActivity(send, 0).activityInfo.name;
		assertEquals(PicSecretShareActivity.class.getName(), target);
		// The activity finishes at once and the hide ends later, so wait for the success toast
		// before checking the original is gone.
		assertTrue(Robolectric.buildActivity(PicSecretShareActivity.class, send).setup().get().isFinishing());
		waitFor(() -> app().getString(R.string.encryped_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pic.exists());
		assertEquals(1, SecretPicContentResolver.getIns(app()).getSecretPicPathList().size());
	}

	/**
	 * A hidden picture opens decoded at full width without a decrypted file on disk; a pinch lets
	 * it scroll sideways and taps toggle the action bar.
	 */
	@Test
	public void viewerShowsPictureDecryptedInMemoryZoomsAndTogglesBars() throws Exception {
		hide(picture("DCIM/big.png", 430), false);
		PictureViewerActivity viewer = openViewer(openVault(), 2);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.my_viewer);
		// The page view and its drawable appear only once the viewer has loaded the image.
		waitFor(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
		// 430 is the width the picture was made with, so the bitmap is not scaled down.
		assertEquals(430, ((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap().getWidth());
		// Every file under the vault folder's parent sits directly in the vault folder, so no
		// decrypted copy was written beside it.
		for (File f : allFiles(vaultDir().getParentFile()))
			assertTrue(f.getPath(), f.getParentFile().equals(vaultDir()));

		// Unzoomed the image can't scroll right; after the pinch it can.
		assertFalse(pager.mCurrentView.canScrollHorizontallyFroyo(1));
		pinch(pager.mCurrentView);
		assertTrue(pager.mCurrentView.canScrollHorizontallyFroyo(1));
		// One tap hides the action bar and the next shows it; the idle lets each toggle finish
		// before isShowing is read.
		pager.mCurrentView.performClick();
		TestSupport.idle(1000);
		assertFalse(viewer.getSupportActionBar().isShowing());
		pager.mCurrentView.performClick();
		TestSupport.idle(1000);
		assertTrue(viewer.getSupportActionBar().isShowing());
	}

	/**
	 * Playing hidden videos puts each one's head back into its body while it plays and zeroes it
	 * again when the player moves on or is left.
	 */
	@Test
	public void playerRestoresHeadWhilePlayingAndZeroesItWhenLeft() throws Exception {
		File v1 = video("Movies/1.mp4", BIG), v2 = video("Movies/2.mp4", 4096);
		byte[] b1 = bytes(v1), b2 = bytes(v2);
		File body1 = SecretArithmeticBehead.getBeheaderFile(hide(v1, true));
		// Keeps the hides apart so v2 is newer, at grid position 2, and v1 sits at 3.
		Thread.sleep(2);
		File body2 = SecretArithmeticBehead.getBeheaderFile(hide(v2, true));
		PictureViewerActivity viewer = openViewer(openVault(), 3);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.my_viewer);
		((View) pager.mCurrentView.getParent()).findViewById(R.id.iv_vid_play).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		// The playlist runs newest first, v2 then v1, so v1 is at position 1.
		assertEquals(1, play.getIntExtra("playlistPosition", -1));

		ActivityController<VideoPlayActivity> vpa = play(play, body1, body2);
		MediaPlayer player = ReflectionHelpers.getField(vpa.get(), "mMediaPlayer");
		// a tap on play while the first video still loads: the player acts as a device's does
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A tap on play while the video loads must still end in playback with no error toast, with
		// body1 then holding the full original.
		vpa.get().findViewById(R.id.iv_videoplay_pause).performClick();
		waitFor(player::isPlaying);
		assertArrayEquals(b1, bytes(body1));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Next: v2 plays from its restored body, and v1's head is zeroed again; both waits cover
		// work that ends after the click.
		vpa.get().findViewById(R.id.iv_videoplay_next).performClick();
		waitFor(() -> player.isPlaying() && Arrays.equals(b2, read(body2)));
		waitFor(() -> Arrays.equals(new byte[HEAD], Arrays.copyOf(read(body1), HEAD)));
		vpa.get().findViewById(R.id.iv_videoplay_pause).performClick();
		assertFalse(player.isPlaying());
		// Pausing and stopping zeroes the head of the video last played; v2's 4096 bytes all lie
		// within HEAD, so its whole body is zeros.
		vpa.pause().stop();
		waitFor(() -> Arrays.equals(new byte[4096], read(body2)));
	}

	/**
	 * Restoring all four items from edit mode writes each original back, and takes a numbered name
	 * where the original path is in use. Each file is rescanned, no rows remain, and the vault
	 * folder keeps only the files checked at the end.
	 */
	@Test
	public void restoreFromEditModeBringsOriginalsBackEvenWhenPathIsTaken() throws Exception {
		File[] files = { picture("DCIM/s.png", 30), picture("DCIM/b.png", 430), video("DCIM/s.mp4", 4096), video("DCIM/b.mp4", BIG) };
		List<byte[]> originals = new ArrayList<byte[]>();
		for (File f : files) {
			originals.add(bytes(f));
			hide(f, f.getName().endsWith(".mp4"));
		}
		// A new file at the big video's original path, written after it was hidden, so its restore
		// finds the path taken.
		byte[] newer = { 1, 2, 3 };
		try (FileOutputStream out = new FileOutputStream(files[3])) {
			out.write(newer);
		}
		Media media = Media.register();
		MainActivity main = openVault();
		GridView grid = (GridView) main.findViewById(R.id.lv_safe_folder);
		// The flagged tap enters edit mode, check all selects every item, and unlock with confirm
		// starts the restore.
		tap(grid, 2, true);
		clickAction(main, R.string.photo_value_check_all);
		clickAction(main, R.string.photo_value_unlock);
		confirm();
		// Done once the grid is empty and the progress bar has gone.
		waitFor(() -> gridCount(main) == 0 && main.findViewById(R.id.unlock_progressbar).getVisibility() == View.GONE);

		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty_page).getVisibility());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(originals.get(i), bytes(files[i]));
		// The newer file is untouched; the video went to b(1).mp4 beside it.
		assertArrayEquals(newer, bytes(files[3]));
		File renamed = ext("DCIM/b(1).mp4");
		assertArrayEquals(originals.get(3), bytes(renamed));
		assertEquals(sorted(Arrays.asList(files[0].getPath(), files[1].getPath())), sorted(media.images));
		assertEquals(sorted(Arrays.asList(renamed.getPath(), files[2].getPath())), sorted(media.videos));
		// One scan broadcast for each of the four restored files.
		assertEquals(4, shadowOf(app()).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
		assertTrue(new SecretMasterResolver(app()).findAllInfos().isEmpty());
		assertEquals(Arrays.asList(".nomedia", "DO-NOT-DELETE.txt"), sorted(Arrays.asList(vaultDir().list())));
	}

	/**
	 * Leaving edit mode drops what was selected in it: only the item selected after coming back is
	 * restored.
	 */
	@Test
	public void restoreTakesOnlyWhatTheEditModeNowSelects() throws Exception {
		SecretInfo older = hide(picture("DCIM/m1.png", 30), false);
		Thread.sleep(2);
		SecretInfo newer = hide(picture("DCIM/m2.png", 30), false);
		MainActivity main = openVault();
		GridView grid = (GridView) main.findViewById(R.id.lv_safe_folder);
		// Selects the older picture at position 3, then back leaves edit mode.
		tap(grid, 2, true);
		tap(grid, 3, false);
		back(main);
		// In the new edit mode only position 2, the newer picture, is selected.
		tap(grid, 2, true);
		tap(grid, 2, false);
		clickAction(main, R.string.photo_value_unlock);
		confirm();
		restoresDone();
		assertEquals(1, gridCount(main));
		assertTrue(new File(newer.originPath).exists());
		assertTrue(new File(older.encryptPath).exists() && !new File(older.originPath).exists());
	}

	/**
	 * The restore confirmed for one page moves that picture out even if the user swipes on before
	 * it ends, and the pager is left on the one page that remains.
	 */
	@Test
	public void viewerMovesOutThePictureConfirmedThoughTheUserSwipedOn() throws Exception {
		SecretInfo older = hide(picture("DCIM/w1.png", 30), false);
		Thread.sleep(2);
		SecretInfo newer = hide(picture("DCIM/w2.png", 30), false);
		// Position 2 is the newer picture, page 0 of the viewer.
		PictureViewerActivity viewer = openViewer(openVault(), 2);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.my_viewer);
		viewer.findViewById(R.id.unlockpic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_alert_positive).performClick();
		// Swipes to the older picture between the confirm and the end of the restore.
		pager.setCurrentItem(1);
		restoresDone();
		assertTrue(new File(newer.originPath).exists());
		List<MediaBean> left = ReflectionHelpers.getField(viewer, "secretPicPathList");
		assertEquals(older.id, left.get(0).getPicId());
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Deleting the older picture from edit mode, then the video from the viewer, removes their
	 * encrypted files, the video's body and every row.
	 */
	@Test
	public void deleteFromEditModeAndViewerRemovesItemsAndBodies() throws Exception {
		SecretInfo pic = hide(picture("DCIM/d.png", 30), false);
		Thread.sleep(2);
		SecretInfo vid = hide(video("DCIM/d.mp4", BIG), true);
		MainActivity main = openVault();
		GridView grid = (GridView) main.findViewById(R.id.lv_safe_folder);
		// Edit mode, then position 3 selects only the picture; the video at 2 stays.
		tap(grid, 2, true);
		tap(grid, 3, false);
		clickAction(main, R.string.photo_value_delete);
		confirm();
		waitFor(() -> gridCount(main) == 1 && main.findViewById(R.id.unlock_progressbar).getVisibility() == View.GONE);
		assertFalse(new File(pic.encryptPath).exists());
		assertTrue(new File(vid.encryptPath).exists());
		// back leaves edit mode before the viewer opens on the video at position 2.
		back(main);

		PictureViewerActivity viewer = openViewer(main, 2);
		viewer.findViewById(R.id.deletepic).performClick();
		confirm();
		// The viewer closes at once; the body is removed later, hence the wait.
		assertTrue(viewer.isFinishing());
		waitFor(() -> !SecretArithmeticBehead.getBeheaderFile(vid).exists());
		assertFalse(new File(vid.encryptPath).exists());
		assertTrue(new SecretMasterResolver(app()).findAllInfos().isEmpty());
		// the vault's own delete listener is gone: the viewer's delete does not report on the vault's bar
		assertEquals(pic.originPath, ((android.widget.TextView) main.findViewById(R.id.tv_move_path)).getText().toString());
	}

	/**
	 * With the rows deleted and the hidden files moved to another .EncryptedFolder, a start of the
	 * application rebuilds both rows from the files, moves the files into the vault folder and
	 * refreshes the open vault.
	 */
	@Test
	public void startUpRepairRebuildsRowsFromVaultFilesAndRefreshesTheVault() throws Exception {
		SecretInfo pic = hide(picture("DCIM/r.png", 30), false);
		SecretInfo vid = hide(video("DCIM/r.mp4", 4096), true);
		// stray is Backup/.EncryptedFolder; the picture, the video and the video's body all move
		// there.
		File stray = ext("Backup/.EncryptedFolder/x").getParentFile();
		for (File f : new File[] { new File(pic.encryptPath), new File(vid.encryptPath), SecretArithmeticBehead.getBeheaderFile(vid) })
			assertTrue(f.renameTo(new File(stray, f.getName())));
		app().getContentResolver().delete(SecretMasterResolver.getUri("secret_info"), null, null);
		MainActivity main = openVault();
		assertEquals(0, gridCount(main));

		// The scanned flag is set to true, and the repair still runs when onCreate is called
		// again.
		GlobPre.getIns(app()).setSecretFileScaned(true);
		app().onCreate();
		// The open vault refreshes by itself to the two rebuilt items.
		waitFor(() -> gridCount(main) == 2);
		assertFalse(stray.exists());
		List<String> origins = new ArrayList<String>();
		for (SecretInfo info : new SecretMasterResolver(app()).findAllInfos()) {
			origins.add(info.originPath);
			assertEquals(vaultDir(), new File(info.encryptPath).getParentFile());
		}
		assertEquals(sorted(Arrays.asList(pic.originPath, vid.originPath)), sorted(origins));
		assertTrue(SecretArithmeticBehead.getBeheaderFile(vid).exists());
	}

	/**
	 * Binding SecretMasterService deletes an encrypted file and its row when that row was inserted
	 * and never confirmed.
	 */
	@Test
	public void bindingTheServiceDeletesHalfFinishedEncryptions() throws Exception {
		// A row straight from the factory, with a 100-byte file under its encrypted name in
		// .EncryptedFolder.
		SecretInfo busy = SecretInfoFactory.generateSecretInfo(picture("DCIM/h.png", 20).getAbsolutePath(), 256, 1);
		File enc = ext(".EncryptedFolder/" + new File(busy.encryptPath).getName());
		try (FileOutputStream out = new FileOutputStream(enc)) {
			out.write(new byte[100]);
		}
		SecretInfoDaoImpl dao = new SecretInfoDaoImpl(app());
		dao.insertSecretInfo(busy);
		TestSupport.bindServices(app(), SecretMasterService.class);
		assertFalse(enc.exists());
		assertNull(dao.findSecretInfoById(busy.id));
	}
}
