/*
 * Builds and checks the local playback URLs that hand encrypted videos to the in-app video server.
 * getPlayUrl puts a record's id and an MD5 of id, encryptArithmetic and fileFormat into the query.
 * getAuthIdByUrl parses a request string, looks the id up in the database and accepts the record
 * only when the recomputed MD5 matches.
 */
package com.zenlanor.privacysecurity.secret.server.videoserver;

import android.text.TextUtils;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;
import com.zenlanor.privacysecurity.utils.MD5Util;

public class SecretVideoAuthentication {
	/**
	 * 传入一个 SecretInfo 得到视频播放的地址，如果传入的 SecretInfo 不完整，或者不存在该视频信息
	 * 则返回空
	 * @param info SecretInfo
	 * @return 播放地址，或者 null
	 */
	public static String getPlayUrl(SecretInfo info){
		String url = null;
		if(info != null && info.id != null){
			String ip = "http://127.0.0.1";
			// Returns -1 while the server is not running, which leaves url null.
			int port = SecretVideoServer.getIns().getServerPort();
			String path = "VIDEO";
			
			if(port >= 0){
				String id = info.id;
				// The three fields are concatenated before hashing. With id "7" and the other two
				// printing as 1 and 2, the hashed string is "712".
				String auth = MD5Util.getStringMD5(info.id + info.encryptArithmetic + info.fileFormat);
				
				url = ip + ":" + port + "/" + path + "?" + "id=" + id + "&auth=" + auth;
			}
		}
		return url;
	}
	
	/**
	 * 解析从视频播放地址中解析出要播放的视频的 SecretInfo
	 * @param url 视频播放地址
	 * @return 视频的 SecretInfo，或者 空（播放地址不存在）
	 */
	public static SecretInfo getAuthIdByUrl(String url){
		SecretInfo info = null;
		String id = "";
		String auth = "";
		String path = "";
		
		try {
			// Takes the text after the first '/' up to, but not including, the character just
			// before the last 'H'. A missing marker or a malformed pair throws, the exception is
			// swallowed, and the empty path, id or auth makes the method return null below.
			String middle = url.substring(url.indexOf("/") + 1, url.lastIndexOf("H") - 1);
			path = middle.substring(0, middle.indexOf("?"));
			
			middle = middle.substring(middle.indexOf("?") + 1, middle.length());
			String[] values = middle.split("&");
			if(values != null){
				for(int i = 0; i < values.length; i++){
					String pair = values[i];
					// A pair without '=' throws here and abandons the remaining pairs.
					String key = pair.split("=")[0];
					String value = pair.split("=")[1];
					if("id".equals(key)){
						id = value;
					}else if("auth".equals(key)){
						auth = value;
					}
				}
			}
		} catch (Exception e) {
		}
		
		if(!"VIDEO".equals(path)
				|| TextUtils.isEmpty(id) || TextUtils.isEmpty(auth)){
			return info;
		}
		
		SecretInfoDaoImpl secretInfoDao = new SecretInfoDaoImpl(PrivacySecurityApplication.getInstance());
		info = secretInfoDao.findSecretInfoById(id);
		if(info != null){
			// auth must equal the hash getPlayUrl would build for the stored record; otherwise
			// null is returned.
			String expectedAuth = MD5Util.getStringMD5(info.id + info.encryptArithmetic + info.fileFormat);
			if(!auth.equals(expectedAuth)){
				info = null;
			}
		}
		
		return info;
	}
}
