/*
 * Path and file helpers for external storage: building a PrivacySecurity directory under the
 * storage root, listing a directory's files optionally filtered by name prefix, copying a file by
 * channels, and checking the mount state. addSlash is the shared building block that guarantees a
 * trailing separator before names are appended.
 */
package com.zenlanor.privacysecurity.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtil {
	public static final String mInternalDir = "download";
	public static final String mExternalDir = "PrivacySecurity";
	public static final String ZIP_FILE_SUFFIX = ".zip";
	public static final String TMP_FILE_SUFFIX = ".tmp";

	public static String addSlash(String path) {
		// Example: "a/b" becomes "a/b/", "a/b/" stays as is, and null or "" becomes just the
		// separator.
		if (TextUtils.isEmpty(path)) {
			path = File.separator;
		} else if (path.charAt(path.length() - 1) != File.separatorChar) {
			path = path + File.separatorChar;
		}
		return path;
	}

	public static String getSdcardTmpDir() {
		File file = new File(addSlash(Environment.getExternalStorageDirectory().getAbsolutePath())+mExternalDir);
		// A plain file with the directory's name is deleted first so mkdir can create the
		// directory; null is returned if creation still fails.
		if (!file.exists()||file.isFile()) {
			file.delete();
			file.mkdir();
		}
		return file.exists() && file.isDirectory() ? file
				.getAbsolutePath() : null;
	}

	public static String getSdcardTmpDirNoCreate() {
		File file = new File(addSlash(Environment.getExternalStorageDirectory().getAbsolutePath())+mExternalDir);
		return file.exists() && file.isDirectory() ? file
				.getAbsolutePath() : null;
	}

	public static File[] getFiles(final String filePath, final String filePrefix) {
		if (TextUtils.isEmpty(filePath) == false) {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				if (TextUtils.isEmpty(filePrefix)) {
					return file.listFiles();
				} else {
					// Only names starting with filePrefix are kept; without a prefix the unsorted
					// listFiles() result is returned instead.
					String[] fileNames = file.list(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (filename.startsWith(filePrefix)) {
								return true;
							}

							return false;
						}
					});

					if (fileNames != null && fileNames.length > 0) {
						// Reverse natural order, so "b.tmp" comes before "a.tmp".
						Arrays.sort(fileNames, new Comparator<String>() {

							@Override
							public int compare(String lhs, String rhs) {
								return rhs.compareTo(lhs);
							}
						});
						File[] files = new File[fileNames.length];
						for (int i = 0; i < fileNames.length; i++) {
							files[i] = new File(addSlash(filePath)
									+ fileNames[i]);
						}

						return files;
					}
				}
			}
		}
		// Null covers an empty path, a missing directory, and a prefix that matches nothing.
		return null;
	}

	/**
	 * Copy a file to another path
	 */
	public static void copyToOtherPath(String sourcePath, String toPath) {
		// I/O errors are caught and only logged, so the caller cannot tell whether the copy
		// happened.
		try {
			FileInputStream fosfrom = new FileInputStream(sourcePath);
			FileChannel in = fosfrom.getChannel();
			FileOutputStream fosto = new FileOutputStream(toPath);
			FileChannel out = fosto.getChannel();
			in.transferTo(0, in.size(), out);
			out.transferFrom(in, 0, in.size());
		} catch (FileNotFoundException e) {
			System.out.println("找不到文件");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Implemented in native code; its library must be loaded before the first call or the JVM
	 * throws UnsatisfiedLinkError.
	 */
	public static native boolean isEmptyFolder(String path,
			int layers, List<String> whiteFiles,
			List<String> whiteDirectory);
}
