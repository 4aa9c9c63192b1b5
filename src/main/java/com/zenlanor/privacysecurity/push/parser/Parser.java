/*
 * Turns JSON server replies into push data: parserAdPositionId builds AdPositionIdInfo entries
 * from a data array, and parserSwitchOfExploreItem reads a single result flag. Both expect a
 * top-level boolean result field. Parser is one shared instance, and getParser stores the passed
 * context in a static field, replacing the one from any earlier call.
 */
package com.zenlanor.privacysecurity.push.parser;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.push.AdPositionIdInfo;
import com.zenlanor.privacysecurity.push.PushConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解释json格式的字符串
 */
public class Parser {

    private static Context context;
    private static Parser parser = new Parser();

    private Parser() {

    }

    public static Parser getParser(Context context) {
        Parser.context = context;
        return parser;
    }
    /**
     * 解析广告位数据
     * 
     * @param result
     * @return
     */
    public List<AdPositionIdInfo> parserAdPositionId(String result) {
        // Returns null when result is false, when data is not an array, or when the JSON is
        // malformed or lacks result; it returns an empty list when result is true but there is no
        // data key.
        List<AdPositionIdInfo> adPositionIdInfoList = new ArrayList<AdPositionIdInfo>();
        try {
            JSONObject mainResult = new JSONObject(result);
            JSONObject object;
            if (!mainResult.getBoolean("result")) {
                adPositionIdInfoList = null;
            } else if (mainResult.has("data")) {
                JSONArray dataArray = mainResult.optJSONArray("data");
                if (null == dataArray) {
                    return null;
                }
                // Elements that are not JSON objects are skipped, because optJSONObject returns
                // null for them.
                for (int i = 0; i < dataArray.length(); i++) {
                    object = dataArray.optJSONObject(i);
                    if (null != object) {
                        // Entries without a non-empty packageName or downloadPath are skipped,
                        // since optString gives "" for missing keys.
                        if (!TextUtils.isEmpty(object.optString("packageName"))
                                && !TextUtils
                                        .isEmpty(object.optString("downloadPath"))) {
                            AdPositionIdInfo adPositionIdInfo = new AdPositionIdInfo();
                            adPositionIdInfo
                                    .setName(object.optString("name"));
                            adPositionIdInfo
                                    .setPackageName(object.optString("packageName"));
                            adPositionIdInfo
                                    .setDescribe(object.optString("describetion"));
                            // The reply's iconPath is joined to PushConstant.HOST, so an iconPath
                            // of icons/a.png becomes HOST followed by icons/a.png.
                            adPositionIdInfo
                                    .setIconPath(PushConstant.HOST + object.optString("iconPath"));
                            adPositionIdInfo
                                    .setDownloadPath(object.optString("downloadPath"));
                            adPositionIdInfo
                                    .setVersionName(object.optString("versionName"));
                            // Missing numeric fields become 0 through optLong and optInt.
                            adPositionIdInfo
                                    .setVersionCode(object.optLong("versionCode"));
                            adPositionIdInfo
                                    .setChannel(object.optInt("channel"));
                            adPositionIdInfo
                                    .setDownloadMarket(object.optInt("market"));
                            adPositionIdInfoList.add(adPositionIdInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adPositionIdInfoList = null;
        }
        return adPositionIdInfoList;
    }

    /**
     * 解析explore隐藏项
     * 
     * @param result
     * @return true显示，false隐藏
     */
    public boolean parserSwitchOfExploreItem(String result) {
        // Returns true only when result parses as true; a false value, a missing field or
        // malformed JSON all give false.
        boolean isShow = false;
        try {
            JSONObject mainResult = new JSONObject(result);
            if (mainResult.getBoolean("result")) {
                isShow = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isShow;
    }
}
