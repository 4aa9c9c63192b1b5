// Stands in for the maker's upgrade library: checks Host.HOST_DATA + Host.APP_UPDATE, caches the answer, downloads the apk.
package com.zenlanor.client.UpAndAuLib;

import android.app.Activity;
import android.content.Context;

import com.zenlanor.client.UpAndAuLib.cache.UpgradeMsgCache;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.task.LoadUpgradeCacheThread;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.privacysecurity.http.Host;
import com.zenlanor.privacysecurity.http.MoboHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UpgradeAndAuxiliaryLib {

	private static UpgradeAndAuxiliaryLib mInstance;

	private final AtomicLong mLastId = new AtomicLong();
	/**
	 * Running checks and downloads by task id. shutoff interrupts one, and an interrupted task
	 * calls back nothing.
	 */
	private final Map<Long, Thread> mTasks = new ConcurrentHashMap<Long, Thread>();

	public static synchronized UpgradeAndAuxiliaryLib getInstance() {
		if (mInstance == null) {
			mInstance = new UpgradeAndAuxiliaryLib();
		}
		return mInstance;
	}

	/**
	 * Checks in the background so that the cache is filled for loadSyncCache.
	 */
	public void init(Context ctx) {
		final Context app = ctx.getApplicationContext();
		startTask(new Runnable() {
			@Override
			public void run() {
				check(app);
			}
		});
	}

	public long sync(Activity act, final UpgradeAndAuxiliaryCallback callback) {
		final Context app = act.getApplicationContext();
		return startTask(new Runnable() {
			@Override
			public void run() {
				ULibResponse response = check(app);
				if (!Thread.currentThread().isInterrupted()) {
					callback.onCallback(response);
				}
			}
		});
	}

	/**
	 * Calls back, on a worker thread, only when an answer is cached for the installed version.
	 */
	public void loadSyncCache(Activity act, final UpgradeAndAuxiliaryCallback callback) {
		new LoadUpgradeCacheThread(act.getApplicationContext()) {
			@Override
			protected void onLoadCacheOver(ULibResponse response) {
				callback.onCallback(response);
			}
		}.start();
	}

	public void shutoff(long id) {
		Thread task = mTasks.remove(id);
		if (task != null) {
			task.interrupt();
		}
	}

	/**
	 * The apk already downloaded whole for this answer, or null.
	 */
	public String findApkCache(Activity act, ULibResponse response) {
		File apk = getApkFile(act, response);
		return apk.isFile() && apk.length() == response.getmSize() ? apk.getPath() : null;
	}

	public long download(Activity act, final ULibResponse response, final UlibDownloadListener listener) {
		final File apk = getApkFile(act, response);
		return startTask(new Runnable() {
			@Override
			public void run() {
				File part = new File(apk.getPath() + ".part");
				try {
					InputStream in = new URL(response.getmUrl()).openStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					long current = 0;
					int n;
					while (!Thread.currentThread().isInterrupted() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						listener.onPublish(current, response.getmSize());
					}
					in.close();
					out.close();
					if (!Thread.currentThread().isInterrupted()) {
						listener.onFinish(part.renameTo(apk) ? apk.getPath() : "");
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (!Thread.currentThread().isInterrupted()) {
						listener.onFinish("");
					}
				}
				part.delete();
			}
		});
	}

	private long startTask(final Runnable job) {
		final long id = mLastId.incrementAndGet();
		Thread task = new Thread() {
			@Override
			public void run() {
				try {
					job.run();
				} finally {
					mTasks.remove(id);
				}
			}
		};
		mTasks.put(id, task);
		task.start();
		return id;
	}

	/**
	 * Asks the server about the installed version and channel; the answer is cached under the
	 * installed version code. Null when the server can't be reached or answers no JSON.
	 */
	private ULibResponse check(Context ctx) {
		int versionCode = ManifestUtil.getVersionCode(ctx);
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionCode", String.valueOf(versionCode));
		params.put("channelId", String.valueOf(ManifestUtil.getChannelID(ctx)));
		params.put("packageName", ctx.getPackageName());
		try {
			String json = MoboHttpClient.getInstance().executeGetHttp(Host.HOST_DATA + Host.APP_UPDATE, params);
			ULibResponse response = ULibResponse.parse(json);
			new UpgradeMsgCache(ctx, versionCode).save(json, response);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File getApkFile(Context ctx, ULibResponse response) {
		return new File(ctx.getExternalFilesDir("upgrade"), ctx.getPackageName() + "_" + response.getmVersionCode() + ".apk");
	}
}
