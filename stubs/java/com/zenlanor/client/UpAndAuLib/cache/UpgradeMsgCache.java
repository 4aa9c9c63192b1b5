// Stands in for the maker's upgrade library: the last update answer, kept per installed version code.
package com.zenlanor.client.UpAndAuLib.cache;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class UpgradeMsgCache {

	private File mFile;
	private ULibResponse mResponse;

	public UpgradeMsgCache(Context ctx, long versionCode) {
		mFile = new File(ctx.getFilesDir(), "upgrade_" + versionCode + ".json");
	}

	/**
	 * This cache with its response loaded, or null when nothing is kept for this version code.
	 */
	public UpgradeMsgCache findCache() {
		try {
			if (mFile.isFile()) {
				mResponse = ULibResponse.parse(new String(Files.readAllBytes(mFile.toPath()), "UTF-8"));
				return this;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ULibResponse getCacheResponse() {
		return mResponse;
	}

	/**
	 * Keeps an answer that offers an update; any other answer clears the cache.
	 */
	public void save(String json, ULibResponse response) {
		if (response == null || !response.isUpdate()) {
			mFile.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
