// Stands in for the maker's upgrade library: progress and end of an apk download.
package com.zenlanor.client.UpAndAuLib;

public interface UlibDownloadListener {
	/**
	 * Bytes received so far and in all, called on the download thread.
	 */
	void onPublish(long current, long total);

	/**
	 * The path of the downloaded apk, or "" when the download failed.
	 */
	void onFinish(String filePath);
}
