/*
 * Carries one encrypted file's record (paths, password, format, algorithm, time, status) between
 * Android components through a Parcel. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order and with the same types. Otherwise every later field is read from the
 * wrong position.
 */
package com.zenlanor.privacysecurity.secret;

import android.os.Parcel;
import android.os.Parcelable;

public class SecretInfo implements android.os.Parcelable {

	/** id */
	public String id;
	/** 加密文件的文件名 */
	public String fileName;
	/** 加密文件的密码 */
	public String password;
	/** 加密文件的格式 */
	public int fileFormat;
	/** 加密文件的时间 */
	public long encryptTime;
	/** 加密文件的算法 */
	public int encryptArithmetic;
	/** 返回状态 */
	public int returnState;
	/** 原文件路径（加密文件的原始路径） */
	public String originPath;
	/** 加密文件路径 */
	public String encryptPath;
	/** 加密文件原文件拷贝路径 */
	public String encryptBackupPath;
	/** 是否已确认 */
	public boolean confirmed;
	
	

	public SecretInfo() {
		super();
	}

	@Override
	public String toString() {
		return "SecretInfo [id=" + id + ", fileName=" + fileName + ", password=" + password
				+ ", fileFormat=" + fileFormat + ", encryptArithmetic=" + encryptArithmetic
				+ ", originPath=" + originPath + ", encryptPath=" + encryptPath
				+ ", encryptBackupPath=" + encryptBackupPath + ", encryptTime=" + encryptTime
				+ ", returnState=" + returnState + ", confirmed=" + confirmed
				+ "]";
	}

	/**
	 * Rebuilds a SecretInfo by reading the fields back in the order writeToParcel wrote them.
	 */
	public static Parcelable.Creator<SecretInfo> CREATOR = new Creator<SecretInfo>() {
		@Override
		public SecretInfo[] newArray(int size) {
			return new SecretInfo[size];
		}
		
		@Override
		public SecretInfo createFromParcel(Parcel source) {
			
			SecretInfo sInfo = new SecretInfo();
			
			sInfo.id =  source.readString();
			sInfo.fileName = source.readString();
			sInfo.password = source.readString();
			sInfo.fileFormat = source.readInt();
			sInfo.encryptTime = source.readLong();
			sInfo.encryptArithmetic = source.readInt();
			sInfo.returnState = source.readInt();
			sInfo.originPath = source.readString();
			sInfo.encryptPath = source.readString();
			sInfo.encryptBackupPath = source.readString();
			
			// confirmed travels as a one-element boolean array, so the reader must supply an array
			// of that same length.
			boolean[] booleanArray = new boolean[1];
			source.readBooleanArray(booleanArray);
			sInfo.confirmed = booleanArray[0];
			
			return sInfo;
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fileName);
		dest.writeString(password);
		dest.writeInt(fileFormat);
		dest.writeLong(encryptTime);
		dest.writeInt(encryptArithmetic);
		dest.writeInt(returnState);
		dest.writeString(originPath);
		dest.writeString(encryptPath);
		dest.writeString(encryptBackupPath);
		// The last field written; any new field must be added here and at the same position in
		// createFromParcel.
		dest.writeBooleanArray(new boolean[]{confirmed});
	}
	
	

}
