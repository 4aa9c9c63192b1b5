/*
 * Accepts one image or video that another app shares through ACTION_SEND and resolves its content
 * Uri to a file path with the content resolver. It hands that file to SecretMasterManager for
 * hiding: images use the XOR method and videos the BEHEAD method. The activity has no screen of
 * its own and finishes right after starting the request. Results appear only as toasts on the
 * application context. Other actions, a missing type or other MIME types just finish without a
 * message.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.client.SecretInfoFactory;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.secret.client.SecretMasterObserver;
import com.mm.applock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicSecretShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				// EXTRA_STREAM is null when the sender gave no stream, and the query below is then
				// skipped.
				Uri receiveUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				
				Cursor cursor = null;
				if(receiveUri != null) {
					cursor = getContentResolver().query(receiveUri,null,null,null,null);
				}
				// Short-circuit order matters: a null Uri gives a null cursor, and an empty result,
				// a missing DATA column (index -1) or a path outside the shared media falls to the
				// error toast.
				if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1
						&& isSharableMedia(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)))){
					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					//需要加密了
					SecretInfo secretInfo = SecretInfoFactory.generateSecretInfo(filePath, SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR, SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE);
					List<SecretInfo> secretInfos = new ArrayList<SecretInfo>();
					secretInfos.add(secretInfo);
					// The callbacks toast through PrivacySecurityApplication rather than this
					// activity, because the activity is finished at the end of onCreate and may be
					// gone by the time they run.
					SecretMasterManager.getInstance().encrypt(secretInfos,new SecretMasterObserver() {
						
						@Override
						protected void onSingleStart(int totleCount, int nowCount, SecretInfo secretInfo) {
							
						}
						
						@Override
						protected void onSingleComplete(int totleCount, int nowCount, SecretInfo secretInfo) {
							// Only a hide that worked comes here; a failed one goes to onError alone.
							Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.encryped_success, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						protected void onError(int state, SecretInfo secretInfo) {
							Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.error_encrypt, Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onComplete() {
						}
					});
				} else {
					Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.error_encrypt, Toast.LENGTH_SHORT).show();
				}
				// Closed on both branches; the path string was already read out of it.
				if(cursor != null) {
					cursor.close();
				}
			} else if(type.startsWith("video/")) {
				Uri receiveUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				
				Cursor cursor = null;
				if(receiveUri != null) {
					cursor = getContentResolver().query(receiveUri,null,null,null,null);
				}
				if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1
						&& isSharableMedia(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)))){
					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					//需要加密了
					SecretInfo secretInfo = SecretInfoFactory.generateSecretInfo(filePath, SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD, SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO);
					List<SecretInfo> secretInfos = new ArrayList<SecretInfo>();
					secretInfos.add(secretInfo);
					SecretMasterManager.getInstance().encrypt(secretInfos,new SecretMasterObserver() {
						
						@Override
						protected void onSingleStart(int totleCount, int nowCount, SecretInfo secretInfo) {
							
						}
						
						@Override
						protected void onSingleComplete(int totleCount, int nowCount, SecretInfo secretInfo) {
							// Only a hide that worked comes here; a failed one goes to onError alone.
							Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.encryped_success, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						protected void onError(int state, SecretInfo secretInfo) {
							Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.error_encrypt, Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onComplete() {
						}
					});
				} else {
					Toast.makeText(PrivacySecurityApplication.getInstance(), R.string.error_encrypt, Toast.LENGTH_SHORT).show();
				}
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		
		// Runs for every intent, handled or not.
		finish();
	}

	/**
	 * Another app's provider may name any file: only media on external storage, outside the
	 * vault's own folder, is hidden. The path is resolved first, so ".." and links stay inside.
	 */
	private static boolean isSharableMedia(String filePath) {
		// e.g. with storage root /sdcard/, /sdcard/DCIM/a.jpg passes, /sdcard/DCIM/../../etc/x
		// resolves outside and fails, and files under the vault folder fail. The trailing
		// separator on root stops a sibling such as /sdcardx/ from matching. Failing
		// canonicalisation returns false.
		if(filePath == null) {
			return false;
		}
		try {
			String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
			String path = new File(filePath).getCanonicalPath();
			return path.startsWith(root) && !path.startsWith(root + SecretMasterConstant.CY_SECRET_FILE_FOLDER_NAME_V2 + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
