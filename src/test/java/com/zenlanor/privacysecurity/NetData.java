/*
 * Builds the files the local test server serves and reads back the files it writes. use() resets
 * shared test state, copies the stock stubs/data folder into a per-test directory, publishes that
 * directory through the stubs.dir and stubs.out system properties, and starts the server. explore,
 * releases and write then overwrite JSON and apk files in that copy, and out reads what the server
 * produced. Every helper resolves its path under the static sDir, so use must run first; clear
 * drops the properties afterwards.
 */
package com.zenlanor.privacysecurity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;


/**
 * Data the tests make for the local server (stubs.dir/data: the Explore switch and apps, the
 * releases and their apks) and the folder where it keeps what it receives (stubs.out).
 */
public final class NetData {

	/**
	 * Root set by use; each helper builds data/ or out/ paths under it.
	 */
	private static File sDir;

	private NetData() {
	}

	/**
	 * TestSupport.reset, then points the server at a copy of stubs/data in dir, for the test to
	 * change; call clear() when done.
	 */
	public static void use(File dir) throws Exception {
		TestSupport.reset();
		sDir = dir;
		new File(dir, "data").mkdirs();
		// Runs from the project root: listFiles returns null if stubs/data is missing. The
		// directory must be fresh, because Files.copy without REPLACE_EXISTING throws when a file
		// of the same name is already there, so use cannot run twice on one dir.
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(dir, "data/" + f.getName()).toPath());
		}
		// The properties are set before startServer, so the server that starts next finds this
		// copy and the out folder.
		System.setProperty("stubs.dir", dir.getPath());
		System.setProperty("stubs.out", new File(dir, "out").getPath());
		TestSupport.startServer();
	}

	/**
	 * Only the properties are removed; sDir still points at the last directory.
	 */
	public static void clear() {
		System.clearProperty("stubs.dir");
		System.clearProperty("stubs.out");
	}

	/** The switch and one promoted app per name, market 1 (Play) and 2 (Mobogenie) in turn. */
	public static void explore(boolean open, String... names) throws Exception {
		JSONArray apps = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			// The package comes from the lower-cased name without spaces, e.g. "Photo Vault"
			// becomes "com.example.photovault".
			String pkg = "com.example." + names[i].toLowerCase().replace(" ", "");
			apps.put(new JSONObject().put("name", names[i]).put("packageName", pkg)
					.put("describetion", "All about " + names[i] + ".").put("iconPath", "img/3949ab_96x96.png")
					.put("downloadPath", "https://play.google.com/store/apps/details?id=" + pkg)
					.put("versionName", "1.0").put("versionCode", 10).put("channel", 1001).put("market", 1 + i % 2));
		}
		write("explore.json", new JSONObject().put("isopen", open).put("apps", apps).toString());
	}

	/** One release per version code (name "code/10.code%10"), each with an apk of about code kB. */
	public static void releases(int forceBelow, int... versionCodes) throws Exception {
		JSONArray list = new JSONArray();
		for (int code : versionCodes) {
			String apk = "app-" + code + ".apk";
			// Level 0 stores the entry uncompressed, so the apk grows with the code: code 12
			// writes 12,000 zero bytes plus zip headers. Its name would be "1.2", and code 105
			// gives "10.5".
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(sDir, "data/" + apk)))) {
				zip.setLevel(0);
				zip.putNextEntry(new ZipEntry("classes.dex"));
				zip.write(new byte[code * 1000]);
			}
			list.put(new JSONObject().put("versionCode", code).put("versionName", code / 10 + "." + code % 10)
					.put("description", "What is new in " + code + ".").put("apk", apk));
		}
		write("upgrade.json", new JSONObject().put("forceBelow", forceBelow).put("releases", list).toString());
	}

	/** The phone's Play store (a launcher activity) and a browser for https links. */
	public static void installStoreAndBrowser(Application app) throws Exception {
		// A launcher entry, so the store app can be found and started from its package.
		TestSupport.install(app, "com.android.vending", "Play Store", Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		pm.addActivityIfNotPresent(browser);
		// Matches a VIEW intent in the DEFAULT category with an https URI, so links such as the
		// downloadPath in explore resolve to this browser.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, web);
	}

	/**
	 * Overwrites the file of that name in the data copy, in UTF-8.
	 */
	public static void write(String name, String text) throws Exception {
		Files.write(new File(sDir, "data/" + name).toPath(), text.getBytes("UTF-8"));
	}

	public static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(sDir, "data/" + name).toPath()), "UTF-8");
	}

	/** A file the server wrote (stubs.out), or null. */
	public static String out(String name) throws Exception {
		File f = new File(sDir, "out/" + name);
		// Null rather than an exception when the server has written nothing under that name.
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}
}
