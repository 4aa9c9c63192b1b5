/*
 * Static helpers that pack files into a zip archive and extract the first entry of an archive into
 * a single output file. createZipFiles and the recursive zip write entries through a
 * ZipOutputStream. Both unzip overloads read only the archive's first entry: one can check an MD5
 * hex digest, and the other writes through a .tmp file and then deletes the archive. The calls
 * share no state.
 */
package com.zenlanor.privacysecurity.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

	/**
	 * Adds each existing source as a root-level entry named by its bare file name and skips
	 * missing ones. Returns false for null arguments or any IOException, including the
	 * ZipException that ZipOutputStream throws when two sources share a name.
	 */
	public static boolean createZipFiles(File[] srcFiles, File zippedFile) {
		boolean ret = false;

		try {
			if (srcFiles != null && zippedFile != null) {
				int len = 1024;
				byte[] buffer = new byte[len];
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zippedFile));
				FileInputStream in = null;
				for (int i = 0; i < srcFiles.length; i++) {
					if (srcFiles[i].exists()) {
						in = new FileInputStream(srcFiles[i]);
						ZipEntry entry = new ZipEntry(srcFiles[i].getName());
						out.putNextEntry(entry);
						int length;
						while ((length = in.read(buffer, 0, len)) > 0) {
							out.write(buffer, 0, length);
						}
						in.close();
					}
				}
				out.flush();
				out.close();
				ret = true;
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return ret;
	}

	/**
	 * Extracts only the first entry to out. With a non-empty checksum, the MD5 hex of the copied
	 * bytes must equal it, ignoring case; an empty checksum skips the check. Returns false for an
	 * empty archive, an exception or a mismatch, and then the output file is deleted.
	 */
	public static boolean unzip(String zip, String out, String checksum) {
		boolean succ = false;
		InputStream is = null;
		FileOutputStream os = null;
		ZipFile zipfile = null;

		try {
			zipfile = new ZipFile(zip);
			Enumeration entries = zipfile.entries();
			MessageDigest digest = null;
			// only the first entry is extracted
			if (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				is = zipfile.getInputStream(ze);
				if (!TextUtils.isEmpty(checksum)) {
					digest = MessageDigest.getInstance("MD5");
					is = new DigestInputStream(is, digest);
				}
				byte[] readContent = new byte[4096];
				os = new FileOutputStream(out);
				int i;

				while ((i = is.read(readContent)) > 0) {
					os.write(readContent, 0, i);
				}
				os.flush();

				if (digest != null) {
					final byte[] ds = digest.digest();
					String md5 = MD5Util.encodeHex(ds);
					if (md5.compareToIgnoreCase(checksum) != 0) {
						// The finally block still runs with succ false, so the output that failed
						// verification is deleted.
						return false;
					}
				}

				succ = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}

				if (zipfile != null) {
					zipfile.close();
				}

				if (!succ) {
					File destFile = new File(out);
					destFile.delete();
				}
			} catch (Exception ex) {

			}
		}

		return succ;
	}
	
	
	/**
	 * Adds f under the entry name base. A directory gets a base + "/" entry, then each child is
	 * added as base/childName; a file's bytes are copied one at a time. For example, base "docs"
	 * holding a.txt gives "docs/" and "docs/a.txt". The caller owns out and closes it.
	 */
	public static void zip(ZipOutputStream out, File f, String base) {
		FileInputStream in = null;
		try {
			if (f.isDirectory()) {
				File[] fl = f.listFiles();
				out.putNextEntry(new ZipEntry(base + "/"));
				// An empty base puts the children at the archive root rather than under a leading
				// slash.
				base = base.length() == 0 ? "" : base + "/";
				for (int i = 0; i < fl.length; i++) {
					zip(out, fl[i], base + fl[i].getName());
				}
			} else {
				out.putNextEntry(new ZipEntry(base));
				in = new FileInputStream(f);
				System.out.println(base);
				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Copies the first entry to out + ".tmp" and renames it to out only after the copy finishes.
	 * The archive file is deleted on success and on failure alike; on failure the .tmp file is
	 * removed too.
	 */
	public static boolean unzip(String zip, String out) {
		boolean succ = false;
		InputStream is = null;
		FileOutputStream os = null;
		ZipFile zipfile = null;

		try {
			zipfile = new ZipFile(zip);
			Enumeration entries = zipfile.entries();
			// only the first entry is extracted
			if (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				is = zipfile.getInputStream(ze);
				byte[] readContent = new byte[4096];
				File uZipTmpFile = new File(out+".tmp");
				os = new FileOutputStream(uZipTmpFile);
				int i;

				while ((i = is.read(readContent)) > 0) {
					os.write(readContent, 0, i);
				}
				os.flush();
                
				succ = true;
				uZipTmpFile.renameTo(new File(out));
				//del zip file
				new File(zip).delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (is != null) {
					is.close();
				}

				if (zipfile != null) {
					zipfile.close();
				}

				if (!succ) {
					File destFile = new File(out+".tmp");
					destFile.delete();
					File srcFile = new File(zip);
					srcFile.delete();
				}
			} catch (Exception ex) {

			}
		}

		return succ;
	}
	
}
