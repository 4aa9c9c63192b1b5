/*
 * Fetches the theme list from the theme server on a background thread and syncs the locally stored
 * themes against it. loadThemes builds the request URL from device id, channel, locale and screen
 * density, then reads the reply with up to three attempts. It parses each element of themeList and
 * marks a theme as downloaded when its package name is already recorded in ThemeInfosDao.
 * doInBackground then walks the package names from Utils.getShareUidPkgnames: a package missing
 * from the server list has its stored theme deleted, and one that is present is saved again from a
 * fresh copy and marked downloaded. The task's result is that list, or null when the fetch or
 * parse fails.
 */
package com.zenlanor.privacysecurity.theme;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.theme.dao.ThemeInfosDao;
import com.zenlanor.privacysecurity.theme.dao.ThemeInfosDaoImpl;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.parser.ClassicalThemePaser;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.utils.ManifestUtil;
import com.zenlanor.privacysecurity.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeJsonAsyncTask extends
		AsyncTask<Void, Void, List<ClassicalThemeDecorator>> {


	private Context context;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout of each attempt.
	 */
	private static final int TIME_OUT = 6000;
	/**
	 * Total attempts per fetch, counting the first one.
	 */
	private static final int MAX_TRY_TIMES = 3;	

	public ThemeJsonAsyncTask(Context context) {

		this.context = context;

		
	}

	@Override
	protected final List<ClassicalThemeDecorator> doInBackground(Void... params) {

		List<ClassicalThemeDecorator>  loadThemes = loadThemes();	
	
		// A null or empty result skips the sync, so nothing stored is deleted when the server
		// cannot be reached or returns no themes.
		if(loadThemes!=null && loadThemes.size()>0){
			List<String> shareUidPkgnames = Utils.getShareUidPkgnames(context);
			
			// Keyed by package name, so if a package appears twice in the reply, only its last
			// entry is used for the lookup below.
			Map<String , ClassicalThemeDecorator> loadThemesMap=new HashMap<String, ClassicalThemeDecorator>();
			for (ClassicalThemeDecorator ct : loadThemes) {
				loadThemesMap.put(ct.getPackageName(), ct);
			}
			
			for (String pkg : shareUidPkgnames) {	
				   ClassicalThemeDecorator classicalThemeDecorator = loadThemesMap.get(pkg);
					if(classicalThemeDecorator==null){
						//删除
						ClassicalThemeServerImpl.getIns(context).deleteThemeByPkg(pkg);
					}else{
						//copy一份
						ClassicalThemeDecorator ct	 = copy(classicalThemeDecorator);
						// The saved object is a separate instance, so setting the downloaded flag
						// on the list item next leaves what was just saved unchanged.
						ClassicalThemeServerImpl.getIns(context).saveClassicalTheme(ct);
						
						//列表更新设置
						classicalThemeDecorator.setDownLoad(true);
					}
				
			}
		}
		
		return loadThemes;

	}

	/**
	 * Builds a new decorator and copies the listed fields one by one; the downloaded flag is not
	 * among them.
	 */
	private ClassicalThemeDecorator copy(ClassicalThemeDecorator source) {
		
		ClassicalThemeDecorator ct=new ClassicalThemeDecorator();
		
		ct.setId(source.getId());
		ct.setUpdateTime(source.getUpdateTime());
		ct.setSize(source.getSize());
		ct.setDownloadTimes(source.getDownloadTimes());
		ct.setGrade(source.getGrade());
		ct.setType(source.getType());
		ct.setName(source.getName());
		ct.setPackageName(source.getPackageName());
		ct.setInstruction(source.getInstruction());
		ct.setCharged(source.getCharged());
		ct.setPreviewList(source.getPreviewList());
		ct.setPreviewListThumb(source.getPreviewListThumb());
		ct.setSourceUrl(source.getSourceUrl());
		ct.setGooleSourceUrl(source.getGooleSourceUrl());
		return ct;

	}

	private void copyListArray(List<ClassicalThemeDecorator> loadThemes) {
		
		List<ClassicalThemeDecorator> copyList=new ArrayList<ClassicalThemeDecorator>();
		
		
		for(int i=0;i<loadThemes.size();i++){
			ClassicalThemeDecorator theme=new ClassicalThemeDecorator();
			theme.setId(loadThemes.get(i).getId());
		}
		
	}

	/**
	 * Returns null when a step fails: the reply cannot be read, the code is not PARAM_STATE_OK, or
	 * themeList is missing or empty. Otherwise it returns a list, which can still be empty if no
	 * element parsed.
	 */
	private List<ClassicalThemeDecorator> loadThemes() {
		String url = getThemeHostUrl();

		List<ClassicalThemeDecorator> themes = null;
		String url_correted = correctUrl(url);
		if (url_correted != null) {
			String jStr = readStringFromUrl(url_correted);
			if (jStr != null) {
				JSONObject jObject = null;
				String stateCode = null;
				try {
					jObject = new JSONObject(jStr);
					stateCode = jObject.getString(ThemeConstant.PARAM_STATECODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getString throws when code is missing, which leaves stateCode null, so such a
				// reply stops here.
				if (jObject != null && ThemeConstant.PARAM_STATE_OK.equals(stateCode)) {
					JSONArray jArray = null;
					try {
						jArray = jObject.getJSONArray(ThemeConstant.PARAM_DATA);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jArray != null && jArray.length() != 0) {
						int length = jArray.length();
						themes = new ArrayList<ClassicalThemeDecorator>();

						ThemeInfosDao dao = new ThemeInfosDaoImpl(
								PrivacySecurityApplication.getInstance());
						// These stored ids are compared against package names below, so a theme
						// counts as downloaded when its package name is among them.
						List<String> ids = dao.findAllThemeInfoIds();

						for (int i = 0; i < length; i++) {
							JSONObject jobj = null;
							try {
								jobj = jArray.getJSONObject(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (jobj != null) {
								ClassicalThemeDecorator theme = null;
								try {
									theme = ClassicalThemePaser
									.parseTheme(jobj);
								} catch (Exception e) {
									e.printStackTrace();
								}								
								// Elements that fail to parse or have no package name are dropped,
								// because doInBackground keys its sync on the package name.
								if (theme != null
										&& !TextUtils.isEmpty(theme
												.getPackageName())) {
								
									if (ids != null && ids.size() > 0
											&& ids.contains(theme
													.getPackageName())) {
										theme.setDownLoad(true);
									} 
									
									themes.add(theme);
								}
							}
						}
					}
				}
			}
		}
		return themes;
	}

	private String getThemeHostUrl() {
		String uid = Settings.Secure.getString(PrivacySecurityApplication.getInstance()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A locale with no country gives a value such as "en-" with a trailing hyphen.
		String languege = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();
		String displaySize = null;
		DisplayMetrics dm = PrivacySecurityApplication.getInstance()
				.getResources().getDisplayMetrics();
		int densityDPI = dm.densityDpi;
	
		// High and xhigh map to "1", medium and low to "2"; other densities go through the
		// fallback below. For example, 480 dpi matches no case and is above DENSITY_XHIGH (320),
		// so it gets "1", while 280 dpi is neither above 320 nor below 120 and gets "2".
		switch (densityDPI) {
		
		case DisplayMetrics.DENSITY_HIGH:
			displaySize = "1";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			displaySize = "2";
			break;
		case DisplayMetrics.DENSITY_LOW:
			displaySize = "2";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			displaySize = "1";
			break;
		default:
			break;
		}
		if (displaySize == null) {

			if (densityDPI > DisplayMetrics.DENSITY_XHIGH) {
				displaySize = "1";
			} else if (densityDPI < DisplayMetrics.DENSITY_LOW) {
				displaySize = "2";
			} else {
				displaySize = "2";
			}
		}

		// TODO 暂时写死1
		String pageNum = "1" ;
		String channel = ManifestUtil.getChannelID(PrivacySecurityApplication
				.getInstance()) + "";

		String host_url = ThemeConstant.HOST_URL + "?" + ThemeConstant.PARAM_UID
				+ "=" + uid + "&" + ThemeConstant.PARAM_CHANNEL + "="
				+ channel + "&" + ThemeConstant.PARAM_LANGUEGE + "=" + languege
				+ "&" + ThemeConstant.PARAM_DISPLAY_SIZE + "=" + displaySize + "&"+ThemeConstant.PARAM_PAGE_NUM+ "=" + pageNum;

		return host_url;
	}

	private String correctUrl(String url) {
		// Removes every whitespace character, including ones in the middle, so spaces inside a
		// value such as the language or channel are dropped; the replace already covers what trim
		// does.
		return url.trim().replaceAll("\\s", "");
	}

	private String readStringFromUrl(String urlString) {

		// The first attempt counts as 1.
		return readStringFromUrl(1, urlString);

	}

	/**
	 * Any exception during an attempt falls through to the final return, which calls again with
	 * tryCount + 1. With MAX_TRY_TIMES at 3, attempts 1, 2 and 3 run one after another with no
	 * delay, and a third failure returns null.
	 */
	private String readStringFromUrl(int tryCount, String urlString) {

		StringBuffer sBuffer = new StringBuffer();
		BufferedReader br = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String str;
			while ((str = br.readLine()) != null) {
				sBuffer.append(str);
			}
			// The finally block still closes the reader before this value is returned. readLine
			// drops line breaks, so the reply is joined into one line, which the JSON parser
			// accepts.
			return sBuffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		// 失败后重试
		return tryCount >= MAX_TRY_TIMES ? null : readStringFromUrl(tryCount
				+ 1, urlString);
	
	}

	

}
