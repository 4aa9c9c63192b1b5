/*
 * Holds a file's path, its add time as a long and a type code as an int in mutable fields with
 * plain getters and setters that neither check nor convert the values.
 */
package com.zenlanor.privacysecurity.file.resolver;

/**
 * @tag FileInfo
 * @Description:文件描述类用于表示加密文件的基本信息
 */
public class FileInfo {
	// 文件路径
	String filePath;
	//文件添加时间
	long fileAddTime;
	//文件类型
	int fileType;
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public long getFileAddTime() {
		return fileAddTime;
	}
	public void setFileAddTime(long fileAddTime) {
		this.fileAddTime = fileAddTime;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
  
}
