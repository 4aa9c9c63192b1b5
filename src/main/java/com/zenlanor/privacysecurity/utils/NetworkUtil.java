/*
 * Static helpers for plain HTTP fetches and connection checks. urlopen reads a whole response into
 * a byte buffer and returns it as trimmed text. The connectivity checks ask ConnectivityManager
 * for the mobile and Wi-Fi entries and count CONNECTED or CONNECTING as available.
 * isMobileNetworkAvailable combines two of these checks. The class also opens the system network
 * settings and reads the DNS system property.
 */
package com.zenlanor.privacysecurity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.SystemProperties;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class NetworkUtil {

	/**
	 * Only the connect timeout (10 s) is set, so reading waits as long as the server keeps the
	 * stream open. The body is read one byte at a time into a buffer that starts at 1024 bytes and
	 * grows. The finally block closes the stream and disconnects even when a read fails. The bytes
	 * are decoded with the platform default charset, and leading and trailing whitespace is
	 * removed.
	 */
	public static String urlopen(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(10000);
		urlConn.connect();
		InputStream is = urlConn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(1024);
		int current = 0;
		try {
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
			urlConn.disconnect();
		}
		String res = new String(baf.toByteArray()).trim();
		return res;
	}

	/**
	 * True only when some network is up and Wi-Fi is not. For example, mobile CONNECTED with Wi-Fi
	 * DISCONNECTED gives true, while both CONNECTED gives false.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		boolean isWifiNetworkAvailable = isWifiNetworkAvailable(context);
		return (isNetworkAvailable && !isWifiNetworkAvailable);
	}

	public static boolean is2G3GNetwordAvailable(Context context) {
		boolean network = false;
		ConnectivityManager conmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conmgr == null) {
			return network;
		}
		NetworkInfo net3g = conmgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (net3g != null) {
			State mobile = net3g.getState();
			if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
				network = true;
			}
		}
		return network;
	}

	public static boolean isWifiNetworkAvailable(Context context) {
		boolean network = false;
		ConnectivityManager conmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conmgr == null) {
			return network;
		}
		NetworkInfo netwifi = conmgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netwifi != null) {
			State wifi = netwifi.getState();
			if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				network = true;
			}
		}
		return network;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conmgr == null) {
			return false;
		}
		NetworkInfo netwifi = conmgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Unlike isWifiNetworkAvailable, CONNECTING gives false here. No Wi-Fi info gives false.
		return netwifi != null && netwifi.getState() == State.CONNECTED;
	}

	public static boolean isRoaming(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null and the result is false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isRoaming();
	}
	

	public static boolean isNetworkAvailable(Context context) {
		boolean network = false;
		ConnectivityManager conmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conmgr == null) {
			return network;
		}
		// Mobile is checked first and returns at once. Wi-Fi is looked at only when mobile is
		// neither connected nor connecting.
		NetworkInfo net3g = conmgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (net3g != null) {
			State mobile = net3g.getState();
			if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
				return true;
			}
		}

		NetworkInfo netwifi = conmgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netwifi != null) {
			State wifi = netwifi.getState();
			if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				network = true;
			}
		}
		return network;
	}

	public static void startNetworkSettting(Context context) {
		// If the wireless settings screen cannot be started, the general settings screen is opened
		// instead. An exception from that fallback is not caught.
		try {
			context.startActivity(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Exception e) {
			context.startActivity(new Intent(
					android.provider.Settings.ACTION_SETTINGS));
		}
	}
	

	public static String getDNS() {
		// Reads the first DNS server from the system properties, or returns "unknown" when it is
		// not set.
		return SystemProperties.get("net.dns1", "unknown");
	}
}
