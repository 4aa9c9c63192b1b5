/*
 * Serves the encrypt, decrypt and exit calls of the secret-master binder. Each array of SecretInfo
 * is queued onto one of two worker threads, one for encryption and one for decryption, and a
 * thread that has quit is replaced. Each thread's hooks forward progress to the client callback
 * most recently given for that direction. After a successful encryption the original's MediaStore
 * row is deleted. After a successful decryption a row is inserted for the original path and a
 * media scan broadcast is sent for it. On construction, unconfirmed records and their encrypted
 * files are removed.
 */
package com.zenlanor.privacysecurity.secret.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.zenlanor.privacysecurity.secret.ISecretMasterBinder;
import com.zenlanor.privacysecurity.secret.ISecretMasterCallbackBinder;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDao;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;

import java.io.File;
import java.util.List;

/**
 * 定义一个加密的类
 */
public class SecretMasterImpl extends ISecretMasterBinder.Stub {
    /**
     * Replaced when the thread has died and set to null by exit, so each direction has at most one
     * live worker referenced here.
     */
    private EncryptTask mEncryptTask;
    private DecryptTask mDecryptTask;
    // 加密文件的回调
    private ISecretMasterCallbackBinder mEncryptCallback;
    // 解密文件的回调
    private ISecretMasterCallbackBinder mDecryptCallback;
    private Context mContext;
    private ContentResolver mResolver;
    
    public SecretMasterImpl(Context context) {
        mContext = context;
        // 清理未确认的数据
        clearDataWithoutConfirm();
        mResolver = mContext.getContentResolver();
    }
    
	/**
	 * 删除未确认的记录及其加密文件
	 */
	private void clearDataWithoutConfirm() {
		SecretInfoDao dao = new SecretInfoDaoImpl(mContext);
		List<SecretInfo> list = dao.findAllInfoWithoutConfirm();
		// Removes each unconfirmed record first, then its encrypted file if present; original
		// files are not touched here.
		for (int i = 0; i < list.size(); i++) {
			SecretInfo info = list.get(i);
			dao.deleteSecretInfoById(info.id);
			File file = new File(info.encryptPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

    @Override
    public void encrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback) throws RemoteException {
        // Replaces any earlier callback, so progress for items still queued from a previous call
        // is reported to this caller.
        mEncryptCallback = callback;
        // A worker that quit after its idle timeout or after exit is no longer alive, so a new one
        // is started; getHandler then waits for its looper.
        if (mEncryptTask == null || !mEncryptTask.isAlive()) {
            mEncryptTask = new EncryptTask(mContext);
            mEncryptTask.start();
        }
        for (int i = 0, count = secret.length; i < count; i++) {
            Message msg = Message.obtain();
            msg.what = SecretBaseThread.CMD_ENCRYPT;
            msg.obj = secret[i];
            // One message per item; the handler counts it toward the total as it is queued.
            mEncryptTask.getHandler().sendMessage(msg);
        }
    }
    
    @Override
    public void decrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback) throws RemoteException {
        mDecryptCallback = callback;
        if (mDecryptTask == null || !mDecryptTask.isAlive()) {
            mDecryptTask = new DecryptTask(mContext);
            mDecryptTask.start();
        }
        for (int i = 0, count = secret.length; i < count; i++) {
            Message msg = Message.obtain();
            msg.what = SecretBaseThread.CMD_DECRYPT;
            msg.obj = secret[i];
            mDecryptTask.getHandler().sendMessage(msg);
        }
    }

    @Override
    public void exit() throws RemoteException {
        if (mDecryptTask != null && mDecryptTask.isAlive()) {
            // The release clears that worker's pending items and quits its looper once the current
            // item finishes; dropping the reference makes the next call start a fresh thread.
            mDecryptTask.getHandler().sendEmptyMessage(SecretBaseThread.CMD_RELEASE);
            mDecryptTask = null;
        }
        if (mEncryptTask != null && mEncryptTask.isAlive()) {
            mEncryptTask.getHandler().sendEmptyMessage(SecretBaseThread.CMD_RELEASE);
            mEncryptTask = null;
        }
    }
    
    /**
     * Registers the original path as a JPEG row in external images and asks the media scanner to
     * scan that file path.
     */
    private void refreshImageMedia(SecretInfo currentInfo) {
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, currentInfo.originPath);
		mResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ currentInfo.originPath)));
	}
    private void refreshVideoMedia(SecretInfo currentInfo) {
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, currentInfo.originPath);
		mResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ currentInfo.originPath)));
	}
    
    class DecryptTask extends SecretBaseThread {
        
        public DecryptTask(Context context) {
            super(context);
        }
        
        @Override
        protected void onSingleStart(int totalCount, int doneCount, SecretInfo info) {
            if (mDecryptCallback != null) {
                try {
                    mDecryptCallback.onSingleStart(totalCount, doneCount, info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onSingleComplete(int totalCount, int doneCount, SecretInfo info) {
            if (mDecryptCallback != null) {
                try {
                    mDecryptCallback.onSingleComplete(totalCount, doneCount, info.returnState, info);
                    // Media refresh runs only after the client callback returns normally; a
                    // RemoteException from the client skips it, and nothing happens when no
                    // callback is set.
                    switch (info.fileFormat) {
						case SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE:
							if (info.returnState == SecretMasterConstant.THAT_IS_OK) {
								refreshImageMedia(info);
							}
							break;
						case SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO:
							if (info.returnState == SecretMasterConstant.THAT_IS_OK) {
								refreshVideoMedia(info);
							}
							break;
					}
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onComplete() {
            if (mDecryptCallback != null) {
                try {
                    mDecryptCallback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    class EncryptTask extends SecretBaseThread {
        
        public EncryptTask(Context context) {
            super(context);
        }
        
        @Override
        protected void onSingleStart(int totalCount, int doneCount, SecretInfo info) {
            if (mEncryptCallback != null) {
                try {
                    mEncryptCallback.onSingleStart(totalCount, doneCount, info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onSingleComplete(int totalCount, int doneCount, SecretInfo info) {
            if (mEncryptCallback != null) {
                try {
                	mEncryptCallback.onSingleComplete(totalCount, doneCount, info.returnState, info);
					switch (info.fileFormat) {
						case SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE:
							if (info.returnState == SecretMasterConstant.THAT_IS_OK) {
								String[] where = { info.originPath };
								// Removes the original's row after the file is encrypted; the path
								// is matched with LIKE, so % or _ in it act as wildcards.
								mResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " LIKE ?",
										where);
							}
							break;
						case SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO:
							if (info.returnState == SecretMasterConstant.THAT_IS_OK) {
								String[] where = { info.originPath };
								mResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " LIKE ?", where);
							}
							break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onComplete() {
            if (mEncryptCallback != null) {
                try {
                    mEncryptCallback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
