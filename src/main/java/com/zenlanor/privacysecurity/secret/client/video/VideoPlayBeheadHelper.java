/*
 * Prepares an encrypted video for playback and later undoes that preparation. prepareSecretVideo
 * first records the video's id in a comma-separated list kept in GlobPre. It then copies the
 * content after the header into the file from SecretArithmeticBehead.getBeheaderFile, passing each
 * buffer through SecretArithmeticBehead.encode, and reports the new path or null through the
 * callback. The redress methods read that list, call SecretArithmeticBehead.behead on each listed
 * video's file and remove the handled ids. Every write to the list and all file work run under the
 * VideoPlayBeheadHelper class lock.
 */
package com.zenlanor.privacysecurity.secret.client.video;

import android.text.TextUtils;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.utils.GlobPre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 播放视频时 所做的额外工作
 *
 */
public class VideoPlayBeheadHelper {
	
	/**
	 * 
	 * 用于播放准备就绪的 回调
	 *
	 */
	public interface OnSecretVideoPrepareCallback {
		/**
		 * Called on the worker thread with the absolute path of the prepared file, or null when
		 * the record, the header or the copy fails.
		 */
		public void onSecretVideoPrepare(String beheadedVideoPath);
	}
	
	
	/**
	 * 准备播放的视频
	 *
	 * @param secretInfoId
	 * @param callback
	 */
	public static void prepareSecretVideo(final String secretInfoId, final OnSecretVideoPrepareCallback callback) {
		// 准备下一个资源前，清理过去资源
		redressSecretVideoHistory();
		// Older videos are queued for restoring first; both threads take the class lock, so their
		// work runs one at a time.
		new Thread() {
			@Override
			public void run() {
				synchronized (VideoPlayBeheadHelper.class) {
					// The id is appended before any file is written, so a later redress pass
					// covers this video even if the copy below fails or stops; e.g. a stored "a,b"
					// and id "c" give "a,b,c", and an empty list gives just "c".
					String redressIds = GlobPre.getIns(PrivacySecurityApplication.getInstance()).getSecretVideoRedressList();
					
					if(TextUtils.isEmpty(redressIds)) {
						GlobPre.getIns(PrivacySecurityApplication.getInstance()).setSecretVideoRdressList(secretInfoId);
					} else {
						GlobPre.getIns(PrivacySecurityApplication.getInstance()).setSecretVideoRdressList(redressIds + "," + secretInfoId);
					}
					
					SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getInstance());
					SecretInfo secretInfo = resolver.findSecretInfoById(secretInfoId);
					if (secretInfo == null || secretInfo.encryptPath == null) {
						callback.onSecretVideoPrepare(null);
						return;
					}
					String secretPath = secretInfo.encryptPath;
					SecretFileBean secretFileBean = SecretFileBeanPaser.parse(secretPath);
					// A content index of zero is rejected the same way as an unparsable file.
					if (secretFileBean == null || secretFileBean.encryptContentIndex == 0) {
						callback.onSecretVideoPrepare(null);
						return;
					}
					FileInputStream in = null;
					RandomAccessFile writeRaf = null;
					try {
						in = new FileInputStream(secretPath);
						// Skips the header so that only content bytes are copied.
						in.skip(secretFileBean.encryptContentIndex);
						
						File beheaderFile = SecretArithmeticBehead.getBeheaderFile(secretInfo);
						writeRaf = new RandomAccessFile(beheaderFile, "rw");

						int len = 0;
						byte[] buffer = new byte[1024];
						// Only the first len bytes of each encoded buffer are written, so a short
						// final read of 300 out of 1024 bytes adds exactly 300 bytes.
						while ((len = in.read(buffer)) > 0) {
							writeRaf.write(SecretArithmeticBehead.encode(buffer), 0, len);
						}
						
						callback.onSecretVideoPrepare(beheaderFile.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
						callback.onSecretVideoPrepare(null);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (writeRaf != null) {
							try {
								writeRaf.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}.start();
	}

	
	/**
	 * 恢复过去 资源
	 *
	 * @param videoIds
	 */
	private static void redressSecretVideo(String[] videoIds) {
		// A null or empty array returns at once and leaves the stored list untouched.
		if(videoIds == null || videoIds.length == 0) {
			return;
		}
		
		for (int i = 0; i < videoIds.length; i++) {
			// Ids with no record or no encrypted path are skipped here but are still removed from
			// the stored list below.
			SecretMasterResolver resolver = new SecretMasterResolver(PrivacySecurityApplication.getInstance());
			SecretInfo secretInfo = resolver.findSecretInfoById(videoIds[i]);
			if (secretInfo == null || secretInfo.encryptPath == null) {
				continue;
			}
	
			File beheaderFile = SecretArithmeticBehead.getBeheaderFile(secretInfo);
			// The length from caculateBeheadLength is narrowed to int before behead receives it.
			int beheadAlength = (int) SecretArithmeticBehead.caculateBeheadLength(beheaderFile);
			SecretArithmeticBehead.behead(beheaderFile, beheadAlength);
		}
		
		String redressIds = GlobPre.getIns(PrivacySecurityApplication.getInstance()).getSecretVideoRedressList();
		if(redressIds == null || redressIds.length() == 0) {
			return;
		}
		
		String[] aSecretInfoIDs = redressIds.split(",");
		
		// Rebuilds the list without any id found in videoIds, including repeated copies; e.g. a
		// stored "a,b,c,b" with videoIds {"b"} leaves "a,c".
		List<String> secretVideoList = new LinkedList<String>();
		for (int i = 0; i < aSecretInfoIDs.length; i++) {
			String id = aSecretInfoIDs[i];
			
			boolean same = false;
			for (int j = 0; j < videoIds.length; j++) {
				if(id.equals(videoIds[j])) {
					same = true;
				}
			}
			
			if(!same) {
				secretVideoList.add(id);
			}
		}
		
		if(secretVideoList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < secretVideoList.size(); i++) {
				if(i == 0) {
					builder.append(secretVideoList.get(i));
				} else {
					builder.append("," + secretVideoList.get(i));
				}
			}
			GlobPre.getIns(PrivacySecurityApplication.getInstance()).setSecretVideoRdressList(builder.toString());
		}  else {
			// An empty string means nothing is left to restore.
			GlobPre.getIns(PrivacySecurityApplication.getInstance()).setSecretVideoRdressList("");
		}
	}
	
	/**
	 * 恢复过去 资源
	 *
	 * @param videoId
	 */
	public static void redressSecretVideo(String videoId) {
		// Queues the other pending videos on their own thread, then restores this one on the
		// calling thread under the same lock.
		redressSecretVideoHistory();
		
		String[] videoIds = new String[]{videoId};
		// The same lock as the worker threads, which may be writing this video's head back.
		synchronized (VideoPlayBeheadHelper.class) {
			redressSecretVideo(videoIds);
		}
	}
	
	/**
	 * 恢复过去 资源
	 */
	public static void redressSecretVideoHistory() {
		String redressIds = GlobPre.getIns(PrivacySecurityApplication.getInstance()).getSecretVideoRedressList();
		if(TextUtils.isEmpty(redressIds)) {
			return;
		}
		
		// The ids are split outside the lock, so the thread works on the list as it stood when
		// this method was called.
		final String[] videoIds = redressIds.split(",");
		new Thread(){
			@Override
			public void run() {
				synchronized (VideoPlayBeheadHelper.class) {
					redressSecretVideo(videoIds);
				}
			}
		}.start();
	}
}
