/*
 * Covers the error paths and rules behind the vault's jobs: failed hides and restores, video heads
 * left restored, old vault folders, the DAO's update by id and the video server's shutdown. Tests
 * share VaultFixture's helpers and start state. block makes a restore fail by putting a plain file
 * where the original's folder was, and hideInto hides a video into a folder other than the
 * vault's. Grid positions start at 2 for the newest item, so short sleeps keep the hides in a
 * fixed order.
 */
package com.zenlanor.privacysecurity;

import static com.zenlanor.privacysecurity.TestSupport.waitFor;
import static com.zenlanor.privacysecurity.VaultFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.GridView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.GalleryWidget.GalleryViewPager;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.client.SecretInfoFactory;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.zenlanor.privacysecurity.secret.client.SecretScaner;
import com.zenlanor.privacysecurity.secret.client.video.VideoPlayBeheadHelper;
import com.zenlanor.privacysecurity.secret.server.SecretExecutorFactory;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;
import com.zenlanor.privacysecurity.secret.server.videoserver.SecretVideoServer;
import com.zenlanor.privacysecurity.service.SecretMasterService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Error paths and rules under the vault's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VaultRulesTest {

	@Before
	public void setUp() throws Exception {
		VaultFixture.setUp();
	}

	/** Where the original's folder can't be made again (a file took its name), restoring fails with code 4. */
	private static File block(SecretInfo info) throws Exception {
		// delete succeeds only on an empty folder, so the original must already have left it.
		File dir = new File(info.originPath).getParentFile();
		// A plain file of the same name now stands where the folder must be made again.
		assertTrue(dir.delete() && dir.createNewFile());
		// Returned so a test can delete it and let a later restore through.
		return dir;
	}

	/**
	 * Sharing a zero-byte picture shows the hide error as its one toast and leaves the file.
	 */
	@Test
	public void sharingAnEmptyPictureToastsTheHideErrorAlone() throws Exception {
		File empty = ext("Download/e.png");
		assertTrue(empty.createNewFile());
		Media.register(empty);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/0"));
		Robolectric.buildActivity(PicSecretShareActivity.class, send).setup();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Half a second more lets any further toast appear before the count is read.
		TestSupport.idle(500);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app().getString(R.string.error_encrypt), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.exists());
	}

	/**
	 * A restore stopped by block toasts error_decode and keeps both the grid item and its
	 * encrypted file.
	 */
	@Test
	public void failedRestoreInVaultToastsTheRestoreErrorAndKeepsTheItem() throws Exception {
		SecretInfo info = hide(picture("DCIM/x/p.png", 30), false);
		block(info);
		MainActivity main = openVault();
		tap((GridView) main.findViewById(R.id.lv_safe_folder), 2, true);
		clickAction(main, R.string.photo_value_check_all);
		clickAction(main, R.string.photo_value_unlock);
		confirm();
		restoresDone();
		assertEquals(app().getString(R.string.error_decode), ShadowToast.getTextOfLatestToast());
		assertEquals(1, gridCount(main));
		assertTrue(new File(info.encryptPath).exists());
	}

	/**
	 * After a failed restore the next unlock opens a new dialog. After a good restore the viewer
	 * lands on a remaining page, and its play button builds the right playlist.
	 */
	@Test
	public void viewerStaysUsableAfterAFailedRestoreAndKeepsItsPageAfterOne() throws Exception {
		SecretInfo pic = hide(picture("DCIM/x/p.png", 30), false);
		Thread.sleep(2);
		SecretInfo older = hide(video("DCIM/v1.mp4", 4096), true);
		Thread.sleep(2);
		SecretInfo newer = hide(video("DCIM/v0.mp4", 4096), true);
		File blocker = block(pic);
		// Position 4 is the picture, the oldest of the three, page 2 of the viewer.
		PictureViewerActivity viewer = openViewer(openVault(), 4);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.my_viewer);
		assertEquals(2, pager.getCurrentItem());

		viewer.findViewById(R.id.unlockpic).performClick();
		confirm();
		restoresDone();
		// The dialog left after the failure, compared below with the one the next unlock opens.
		Dialog failed = ShadowDialog.getLatestDialog();
		// Removing the blocker lets the second restore succeed.
		assertTrue(blocker.delete());
		viewer.findViewById(R.id.unlockpic).performClick();
		assertNotSame(failed, ShadowDialog.getLatestDialog());
		confirm();
		restoresDone();
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(new File(pic.originPath).exists());

		// With page 2 gone the pager is on page 1, the older video; the idle comes before its play
		// button is looked up.
		assertEquals(1, pager.getCurrentItem());
		TestSupport.idle(500);
		((View) pager.mCurrentView.getParent()).findViewById(R.id.iv_vid_play).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		// The playlist holds both videos newest first, so the older one sits at position 1.
		assertEquals(Arrays.asList(newer.id, older.id), Arrays.asList(play.getStringArrayExtra("playlist")));
		assertEquals(1, play.getIntExtra("playlistPosition", -1));
	}

	/**
	 * When the application starts in SecretMasterService's own process, a video head left restored
	 * by a playback that never ended is zeroed again.
	 */
	@Test
	public void secretServiceProcessStartRehidesAVideoHeadLeftRestored() throws Exception {
		SecretInfo info = hide(video("Movies/c.mp4", 4096), true);
		File body = SecretArithmeticBehead.getBeheaderFile(info);
		AtomicBoolean ready = new AtomicBoolean();
		// prepareSecretVideo restores the head; a non-null path means the video is ready.
		VideoPlayBeheadHelper.prepareSecretVideo(info.id, path -> ready.set(path != null));
		waitFor(ready::get);
		assertFalse(Arrays.equals(new byte[4096], bytes(body)));

		// The app dies while playing; the system then starts the service's own process.
		String process = app().getPackageManager()
				.getServiceInfo(new ComponentName(app(), SecretMasterService.class), 0).processName;
		assertNotEquals(app().getPackageName(), process);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo(process, Process.myPid(), new String[] { app().getPackageName() })));
		app().onCreate();
		waitFor(() -> Arrays.equals(new byte[4096], read(body)));
	}

	/**
	 * Leaving the player zeroes the played video's head even when the stored list holds an id with
	 * no row, and empties that list.
	 */
	@Test
	public void leavingThePlayerZeroesItsVideoEvenAfterAnIdThatIsGone() throws Exception {
		SecretInfo info = hide(video("Movies/v.mp4", 4096), true);
		File body = SecretArithmeticBehead.getBeheaderFile(info);
		GlobPre.getIns(app()).setSecretVideoRdressList("12345");
		Intent intent = new Intent(app(), VideoPlayActivity.class).putExtra("playlist", new String[] { info.id });
		ActivityController<VideoPlayActivity> vpa = play(intent, body);
		MediaPlayer player = ReflectionHelpers.getField(vpa.get(), "mMediaPlayer");
		waitFor(player::isPlaying);
		assertFalse(Arrays.equals(new byte[4096], bytes(body)));
		// pause alone is enough to zero the head and clear the list.
		vpa.pause();
		waitFor(() -> Arrays.equals(new byte[4096], read(body)));
		waitFor(() -> GlobPre.getIns(app()).getSecretVideoRedressList().isEmpty());
	}

	/** A video hidden into folder (below the sdcard) instead of the vault's own. */
	private static SecretInfo hideInto(File f, String folder) {
		// The generated row is never inserted; only its encrypted file name is kept.
		SecretInfo info = SecretInfoFactory.generateSecretInfo(f.getAbsolutePath(), 512, 2);
		// Same file name, but in folder below the sdcard.
		info.encryptPath = ext(folder + "/" + new File(info.encryptPath).getName()).getPath();
		// 0 is the result the tests take as success, as for decrypt below.
		assertEquals(0, SecretExecutorFactory.getInstance(app()).fetchEncryptor(512, 2).encrypt(info));
		return info;
	}

	/**
	 * A scan of old vault folders brings their videos into the vault without pairing a video with
	 * another's body: the kept video still decrypts to its original, and the bodiless one gets a
	 * row in the vault folder.
	 */
	@Test
	public void gatheringOldVaultFoldersKeepsEachVideoWithItsBody() throws Exception {
		File v = video("Movies/v.mp4", BIG);
		byte[] original = bytes(v);
		SecretInfo kept = hide(v, true);
		// An older vault folder holds a video hidden from the same path, and one whose body is gone.
		hideInto(video("Movies/v.mp4", 4096), "Old/.EncryptedFolder");
		SecretInfo bodiless = hideInto(video("Movies/w.mp4", 4096), "Old/.EncryptedFolder");
		// Leaves an encrypted file whose body is gone.
		assertTrue(SecretArithmeticBehead.getBeheaderFile(bodiless).delete());

		// The scan creates the row for bodiless, as hideInto inserted none.
		new SecretScaner().scanSecret2CareDb(app());
		File moved = new File(vaultDir(), new File(bodiless.encryptPath).getName());
		assertEquals(moved.getPath(), new SecretMasterResolver(app()).findSecretInfoById(bodiless.id).encryptPath);
		// kept still decrypts to its original bytes, so the other video hidden from Movies/v.mp4
		// did not take its body's place.
		assertEquals(0, SecretExecutorFactory.getInstance(app()).fetchDecryptor(512, 2).decrypt(kept));
		assertArrayEquals(original, bytes(new File(kept.originPath)));
	}

	/**
	 * modifySecretInfoById updates the row named by its id argument even when the record passed in
	 * has a null id.
	 */
	@Test
	public void modifyingARecordByIdUpdatesThatRow() throws Exception {
		SecretInfo info = hide(picture("DCIM/p.png", 30), false);
		SecretInfoDaoImpl dao = new SecretInfoDaoImpl(app());
		SecretInfo changed = dao.findSecretInfoById(info.id);
		changed.id = null;
		changed.fileName = "q.png";
		assertTrue(dao.modifySecretInfoById(info.id, changed));
		assertEquals("q.png", dao.findSecretInfoById(info.id).fileName);
	}

	/**
	 * After shutdown the port reads -1 and still does half a second later, so the server does not
	 * come back up by itself.
	 */
	@Test
	public void videoServerStaysDownAfterShutdown() throws Exception {
		SecretVideoServer server = SecretVideoServer.getIns();
		server.startup();
		waitFor(() -> server.getServerPort() != -1);
		server.shutdown();
		Thread.sleep(500);
		assertEquals(-1, server.getServerPort());
	}
}
