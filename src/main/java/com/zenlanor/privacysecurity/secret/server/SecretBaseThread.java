/*
 * Runs encryption or decryption jobs one at a time on a private Looper thread. Callers take the
 * Handler from getHandler, which waits until run() has built it, and post CMD_ENCRYPT or
 * CMD_DECRYPT messages that each carry a SecretInfo. The handler counts items as they are queued
 * and again as they are handled. Around each item it calls the subclass hooks, and execute stores
 * the result code in info.returnState. When the handled count reaches the queued count, it resets
 * both counters, calls onComplete and schedules a CMD_RELEASE that quits the looper after two idle
 * minutes.
 */
package com.zenlanor.privacysecurity.secret.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.utils.MLog;

/**
 * 加密线程基类
 * 子类需要实现各个执行阶段的回调
 */
public abstract class SecretBaseThread extends Thread {
	/**
	 * Assigned on this thread inside run(), so it stays null until the looper is prepared;
	 * getHandler relies on that.
	 */
	private Handler mHandler;
	private Context mContext;
	/** 当120秒没有任务进行时，释放资源 **/
	private static final long AUTO_RELEASE_TIME = 2 * 60 * 1000;
	public static final int CMD_ENCRYPT = 0x01;
	public static final int CMD_DECRYPT = 0x02;
	public static final int CMD_RELEASE = 0x03;
	
	public SecretBaseThread(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		mHandler = new EncrytHandler();
		Looper.loop();
	}
	
	/**
	 * 当业务执行完毕的回调
	 */
	protected abstract void onComplete();
	
	/**
	 * 单条开始执行的回调
	 * @param totalCount
	 *            总共任务个数
	 * @param doneCount
	 *            正在进行个数
	 * @param info
	 *            具体操作细节
	 */
	protected abstract void onSingleStart(int totalCount, int doneCount, SecretInfo info);
	
	/**
	 * 单条完成的回调
	 * @param totalCount
	 *            总共任务个数
	 * @param doneCount
	 *            正在进行个数
	 * @param info
	 *            具体操作细节
	 */
	protected abstract void onSingleComplete(int totalCount, int doneCount, SecretInfo info);
	

	/**
	 * 等待线程的Looper准备完毕后返回Handler
	 */
	public Handler getHandler() {
		// Sleeps 20 ms and recurses, so it returns only after run() has assigned the handler.
		if (mHandler == null) {
			try {
				sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getHandler();
		}
		return mHandler;
	}
	
	private class EncrytHandler extends Handler {
		// 记录总数
		private int mTotal;
		// 记录完成数
		private int mDone;
		
		// Callers queue from other threads while the looper counts, so both hold this handler's lock.
		@Override
		public synchronized boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// Every SecretInfo message is counted when it is queued, so the total includes items
			// added while others run; with 3 queued and the first running, hooks see (3, 1).
			if (msg != null && msg.obj instanceof SecretInfo) {
				SecretInfo info = (SecretInfo) msg.obj;
				if (info != null)
					mTotal++;
			}
			// A release drops all pending encrypt and decrypt work, while any other message
			// cancels a scheduled release, so new work within two minutes keeps the thread alive.
			if (CMD_RELEASE == msg.what) {
				removeMessages(CMD_ENCRYPT);
				removeMessages(CMD_DECRYPT);
			} else {
				removeMessages(CMD_RELEASE);
			}
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			// Quitting ends run(), so the thread dies and SecretMasterImpl's isAlive check starts
			// a new one on the next request.
			if (msg.what == CMD_RELEASE) {
				Looper.myLooper().quit();
			} else {
				SecretInfo info = (SecretInfo) msg.obj;
				if (info == null)
					return;
				// Incremented before onSingleStart, so doneCount is the 1-based position of the
				// item being started.
				mDone++;
				onSingleStart(mTotal, mDone, info);
				
				int errorCode = execute(info, msg.what);
				info.returnState = errorCode;
				
				onSingleComplete(mTotal, mDone, info);
				// Holds the same lock as sendMessageAtTime, so a concurrent enqueue is counted
				// either before this check or after the reset; after 3 of 3 both drop to 0 and a
				// release is queued 120000 ms out.
				synchronized (this) {
					if (mDone == mTotal) {
						mDone = 0;
						mTotal = 0;
						onComplete();
						sendEmptyMessageDelayed(CMD_RELEASE, AUTO_RELEASE_TIME);
					}
				}
			}
		}
		
		// 匹配算法、格式，并执行操作
		private int execute(SecretInfo info, int cmd) {
			// An unrecognised cmd falls through the switch and returns this unknown code; a
			// missing executor returns ERROR_ARITHMETIC_NULL at once and is not logged.
			int errorCode = SecretMasterConstant.ERROR_UNKOWN;
			Encryptor encryptor = null;
			Decryptor decryptor = null;
			SecretExecutorFactory factory = SecretExecutorFactory.getInstance(mContext);
			switch (cmd) {
				case CMD_ENCRYPT:
					encryptor = factory.fetchEncryptor(info.encryptArithmetic, info.fileFormat);
					if (encryptor != null) {
						errorCode = encryptor.encrypt(info);
					} else {
						return SecretMasterConstant.ERROR_ARITHMETIC_NULL;
					}
					break;
				case CMD_DECRYPT:
					decryptor = factory.fetchDecryptor(info.encryptArithmetic, info.fileFormat);
					if (decryptor != null) {
						errorCode = decryptor.decrypt(info);
					} else {
						return SecretMasterConstant.ERROR_ARITHMETIC_NULL;
					}
					break;
			}
			if (errorCode != SecretMasterConstant.THAT_IS_OK) {
				// 操作失败
				MLog.i("SecretMaster", "-->ERROR_CODE: " + errorCode + "<---\n" + info.toString());
			}
			return errorCode;
		}
	}
}
