/*
 * Turns a SecretMasterConstant result code into a long Toast. getIns keeps a lazily created
 * singleton and overwrites the static Context on every call, so messages use the most recently
 * passed Context. showErrorToast picks a string resource per code, and for some codes errorModel
 * decides between the encrypt and decode messages.
 */
package com.zenlanor.privacysecurity.secret;

import android.content.Context;
import android.widget.Toast;

import com.mm.applock.R;

public class SecretMasterErrorUtil {

	private static SecretMasterErrorUtil errorUtil;
	
	private static Context mContext ;
	
	/**
	 * Pass as errorModel; any value other than ERROR_ENCRYPT gets the decode message where the two
	 * messages differ.
	 */
	public static final int ERROR_ENCRYPT = 0x01;
	
	public static final int ERROR_DECODE = 0x02;

	private SecretMasterErrorUtil() {
	};
	public static SecretMasterErrorUtil getIns(Context context) {
		mContext = context;
		if (errorUtil == null) {
			errorUtil = new SecretMasterErrorUtil();
		}
		return errorUtil;
	}
	/**
	 * 根据错误代码显示错误信息
	 * @param errorCode
	 */
	public void showErrorToast(int errorCode ,SecretInfo info, int errorModel) {
		// Codes with no case, such as THAT_IS_OK, ERROR_ORIGIN_NOT_EXIST and ERROR_UNKOWN, show
		// nothing.
		switch (errorCode) {
			case SecretMasterConstant.ERROR_INFO_IS_NULL :
				// 保密记录为null
				show(mContext.getResources().getString(R.string.error_in_encrypt_file));
				break;
			// Only this case, ERROR_ON_CREATE_FILE and ERROR_DELETE_ORIGIN_FILE_FAILED look at
			// errorModel; ERROR_IO, for example, shows error_encrypt whatever errorModel is.
			case SecretMasterConstant.ERROR_DEST_HAS_EXIST :
				// 目标文件已经存在
				if (errorModel == ERROR_ENCRYPT) {
					show(mContext.getResources().getString(R.string.error_encrypt));
				} else {
					show(mContext.getResources().getString(R.string.error_decode));
				}
				break;
			case SecretMasterConstant.ERROR_ON_CREATE_FILE :
				// 文件创建失败
				if (errorModel == ERROR_ENCRYPT) {
					show(mContext.getResources().getString(R.string.error_encrypt));
				} else {
					show(mContext.getResources().getString(R.string.error_decode));
				}
				break;
			case SecretMasterConstant.ERROR_FILE_FORMAT_ERROR :
				// 文件格式异常
				show(mContext.getResources().getString(R.string.error_file_format_error));
				break;
			case SecretMasterConstant.ERROR_NO_ENOUGH_SPACE :
				// 空间不足
				show(mContext.getResources().getString(R.string.error_no_enough_space));
				break;
			// Shares the file-format message, so users see the same text for a missing header mark
			// and a format error.
			case SecretMasterConstant.ERROR_NOT_CY_SECRET :
				// 该文件没有加密的文件 标识
				show(mContext.getResources().getString(R.string.error_file_format_error));
				break;
			case SecretMasterConstant.ERROR_FILE_IS_BREAK :
				// 文件损坏
				show(mContext.getResources().getString(R.string.error_file_is_break));
				break;
			case SecretMasterConstant.ERROR_ARITHMETIC_DISSYMMETRY :
				// 加密方法使用不对称的加密
				show(mContext.getResources().getString(R.string.error_encrypt));
				break;
			case SecretMasterConstant.ERROR_ARITHMETIC_NULL :
				// 没有指定加密方法
				show(mContext.getResources().getString(R.string.error_encrypt));
				break;
			case SecretMasterConstant.ERROR_IO :
				// 加密过程中 IO错误
				show(mContext.getResources().getString(R.string.error_encrypt));
				break;
			case SecretMasterConstant.ERROR_ORIGIN_FILE_HAS_GONE :
				// 原文件已经没有了
				show(mContext.getResources().getString(R.string.error_in_encrypt_file));
				break;
			case SecretMasterConstant.ERROR_IN_ENCRYPT_FILE :
				// 加密过程中的错误
				show(mContext.getResources().getString(R.string.error_in_encrypt_file));
				break;
			case SecretMasterConstant.ERROR_DATABASE :
				show(mContext.getResources().getString(R.string.error_encrypt));
				break;
			case SecretMasterConstant.ERROR_DELETE_ORIGIN_FILE_FAILED :
				if (errorModel == ERROR_ENCRYPT) {
					show(mContext.getResources().getString(R.string.error_encrypt));
				} else {
					show(mContext.getResources().getString(R.string.error_decode));
				}
				break;
			default:
				break;
		}
	}
	
	public void show(String msg) {
		// Toast needs a thread with a Looper, normally the main thread, so callers on background
		// threads must post there first.
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
