/*
 * Reports free bytes on a storage volume whose path comes from scanning the output of the mount
 * command, with the platform's external storage directory as the fallback.
 * getSDCardsSpaceAvailableSize resolves the path through getSdcardPath and getsdcard, which runs
 * execute once and caches the trimmed match in a static field. getSpaceAvailableSize then picks a
 * StatFs helper by API level, and both multiply block size by available blocks.
 */
package com.zenlanor.privacysecurity.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageUtils {

	/**
	 * 获取Sd卡剩余空间大小
	 * 
	 * @return 字节大小
	 */
	public static long getSDCardsSpaceAvailableSize() {
		String sdcardPath = getSdcardPath();
		if (sdcardPath == null) {
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return getSpaceAvailableSize(sdcardPath);
	}

	public static long getSpaceAvailableSize(String sdCardPath) {
		// VERSION.SDK is the API level as a string; below FROYO (level 8) the helper that also
		// checks the mount state is used.
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			return getMemory(sdCardPath);
		} else {
			return getAvailableSize(sdCardPath);
		}
	}

	/**
	 * Returns 0 unless primary external storage reports MEDIA_MOUNTED, whatever Path is passed;
	 * slot 0 gets the total but only slot 1 is returned.
	 */
	private static long getMemory(String Path) {
		long[] sdCardInfo = new long[2];
		String state = Environment.getExternalStorageState();
		long availableSize = 0;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			StatFs sf = new StatFs(Path);
			// Held as longs so the products cannot overflow int: 4096-byte blocks times 1,000,000
			// blocks is 4,096,000,000.
			long bSize = sf.getBlockSize();
			long bCount = sf.getBlockCount();
			long availBlocks = sf.getAvailableBlocks();

			sdCardInfo[0] = bSize * bCount;// 总大小
			sdCardInfo[1] = bSize * availBlocks;// 可用大小
			availableSize = sdCardInfo[1];
		}
		return availableSize;
	}

	private static long getAvailableSize(String Path) {
		/* 取得sdcard文件路径 */
		@SuppressWarnings("deprecation")
		StatFs statFs = new StatFs(Path);
		/* 获取block的SIZE */
		long blocSize = statFs.getBlockSize();
		/* 空闲的Block的数量 */
		long availaBlock = statFs.getAvailableBlocks();
		/* 返回SD卡空闲大小 */
		return blocSize * availaBlock;
	}

	public static String getSdcardPath() {
		String path = getsdcard();
		if (TextUtils.isEmpty(path)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (path == null) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		return path;
	}

	public static String getInsideeSdcardPath() {
		String path = null;
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/**
	 * Shared by all callers; only a non-empty value is reused, so an empty scan makes getsdcard
	 * run the command again next time.
	 */
	private static String external_SdcardPath;

	/**
	 * 获取外置存储器的路径
	 */
	public static String getsdcard() {
		if (TextUtils.isEmpty(external_SdcardPath)) {
			String[] cmmand = { "mount" };
			String directory = "/";
			// execute returns an empty string, not null, when nothing matches or the command
			// fails, so trim below always has a value.
			String inputString = execute(cmmand, directory);
			Log.i("===========", inputString);
			external_SdcardPath = inputString.trim();
			return external_SdcardPath;
		} else {
			return external_SdcardPath;
		}
	}

	@SuppressWarnings("unused")
	public static String execute(String[] cmmand, String directory) {
		String result = "";
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(cmmand);
			if (directory != null) {
				builder.directory(new File(directory));
			}
			builder.redirectErrorStream(true);

			process = builder.start();

			InputStream is = process.getInputStream();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
			// This first output line is never matched, because the loop reads the next line before
			// testing.
			String line = buffer.readLine();

			// The lazy run stops at the first whitespace, which stays in the group:
			// '/mnt/sdcard/external_sd vfat' yields '/mnt/sdcard/external_sd ', trimmed later in
			// getsdcard.
			Pattern p = Pattern.compile("/mnt/sdcard\\S*?\\s");
			// Matches up to the first '_sd' after /mnt/, so '/mnt/ext_sd vfat' yields
			// '/mnt/ext_sd'; tried only on lines where p finds nothing.
			Pattern p1 = Pattern.compile("/mnt/\\S*?_sd");

			while ((line = buffer.readLine()) != null) {

				Matcher matcher = p.matcher(line);
				Matcher matcher1 = p1.matcher(line);
				if (matcher.find()) {

					String sdcard = matcher.group();
					// A match equal to the primary /mnt/sdcard entry or containing .android_secure
					// leaves result unchanged; otherwise the last matching line wins.
					if (!sdcard.equals("/mnt/sdcard/.android_secure ") && !sdcard.equals("/mnt/sdcard ") && !sdcard.contains(".android_secure")) {
						result = sdcard;
					}

				} else if (matcher1.find()) {
					result = matcher1.group();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ends the child and closes its pipes, on errors too.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
}
