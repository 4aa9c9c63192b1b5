// Stands in for the maker's upgrade library: the update server's answer.
package com.zenlanor.client.UpAndAuLib.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ULibResponse {

	private boolean mUpdate;
	private boolean mForceUpdate;
	private long mVersionCode;
	private String mVersionName;
	private long mSize;
	private String mDescription;
	private String mUrl;

	/**
	 * Reads the JSON answer of Host.APP_UPDATE; null when it is not JSON.
	 */
	public static ULibResponse parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			ULibResponse r = new ULibResponse();
			r.mUpdate = obj.optBoolean("update");
			r.mForceUpdate = obj.optBoolean("force");
			r.mVersionCode = obj.optLong("versionCode");
			r.mVersionName = obj.optString("versionName");
			r.mSize = obj.optLong("size");
			r.mDescription = obj.optString("description");
			r.mUrl = obj.optString("url");
			return r;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isUpdate() {
		return mUpdate;
	}

	public boolean isForceUpdate() {
		return mForceUpdate;
	}

	public long getmVersionCode() {
		return mVersionCode;
	}

	public String getmVersionName() {
		return mVersionName;
	}

	public long getmSize() {
		return mSize;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmUrl() {
		return mUrl;
	}
}
