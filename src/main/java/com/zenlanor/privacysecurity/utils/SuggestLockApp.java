/*
 * Supplies a fixed set of package names suggested for locking and the string resource id shown for
 * each. getSuggestList splits the '#'-joined string into a new list in that order, while getIds
 * fills a static map from two parallel arrays on first use and looks names up in it.
 */
package com.zenlanor.privacysecurity.utils;

import com.mm.applock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestLockApp {

	private final static String SuggestList = "com.jb.gosms#com.instagram.android#com.facebook.orca#com.viber.voip#kik.android#com.sec.android.gallery3d#com.facebook.katana#jp.naver.line.android#com.whatsapp#"
			+ "com.tencent.mobileqq#com.android.mms#com.android.settings#com.tencent.mm#com.android.gallery3d#"
			+ "com.android.vending#com.android.contacts#com.qzone#com.cooliris.media#com.android.phone#com.qvod.player#"
			+ "com.tencent.mtt";
	/**
	 * Parallel to ids: entry i here pairs with ids[i], so a package added to one array needs its
	 * id at the same index in the other.
	 */
	public static String[] pkgnames = { "com.jb.gosms", "com.qzone", "com.qvod.player", "com.viber.voip", "kik.android", "com.tencent.mm", "com.whatsapp",
			"com.tencent.mtt", "com.tencent.mobileqq", "jp.naver.line.android", "com.instagram.android", "com.facebook.orca", "com.facebook.katana",
			"com.android.mms", "com.android.settings", "com.android.vending", "com.sec.android.gallery3d", "com.android.gallery3d", "com.android.contacts",
			"com.cooliris.media", "com.android.phone" };
	public static int[] ids = { R.string.com_jb_gosms, R.string.com_qzone, R.string.com_qvod_player, R.string.com_viber_voip, R.string.kik_android,
			R.string.com_tencent_mm, R.string.com_whatsapp, R.string.com_tencent_mtt, R.string.com_tencent_mobileqq, R.string.jp_naver_line_android,
			R.string.com_instagram_android, R.string.com_facebook_orca, R.string.com_facebook_katana, R.string.com_android_mms, R.string.com_android_settings,
			R.string.com_android_vending, R.string.com_sec_android_gallery3d, R.string.com_android_gallery3d, R.string.com_android_contacts,
			R.string.com_cooliris_media, R.string.com_android_phone };

	public static List<String> getSuggestList() {
		List<String> listdata = new ArrayList<String>();

		String[] pkgNames = SuggestList.split("#");
		for (String pkgName : pkgNames) {
			listdata.add(pkgName);
		}
		return listdata;
	}

	/**
	 * Returns -1 for a name not in the map, including null, which HashMap accepts as a key.
	 */
	public static int getIds(String pkgname) {
		if (idMaps.size() == 0) {
			init();
		}
		if (idMaps.containsKey(pkgname)) {
			return idMaps.get(pkgname);
		}
		return -1;
	}

	private static Map<String, Integer> idMaps = new HashMap<String, Integer>();

	/**
	 * Calling init again re-puts the same pairs, leaving the map unchanged; a name listed twice
	 * keeps its later id.
	 */
	public static void init() {
		int size = pkgnames.length;
		for (int i = 0; i < size; i++) {
			idMaps.put(pkgnames[i], ids[i]);
		}
	}

}
