/*
 * Fetches a page of ad position records in the background and passes them to a callback on the
 * main thread. getServer must come first: it stores the Context in a static field, which
 * stitchingReqParameters reads for device and app details, and it creates the static list. request
 * then runs an AsyncTask that builds the query, calls HttpUtils, and parses the reply with Parser
 * into parserAdPositionIds.
 */
package com.zenlanor.privacysecurity.push.server;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlanor.privacysecurity.push.AdPositionIdInfo;
import com.zenlanor.privacysecurity.push.PushUtils;
import com.zenlanor.privacysecurity.push.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestAdPositionIDServer {

    /**
     * Latest parsed result, shared by all callers; empty until the first non-empty reply, then
     * replaced whole by each later one.
     */
    private static List<AdPositionIdInfo> parserAdPositionIds;

    private MAsyncTask mAsyncTask;

    /**
     * Static, so each getServer call replaces the Context that every later request reads.
     */
    private static Context context;

    private static RequestAdPositionIDServer server = new RequestAdPositionIDServer();

    private RequestAdPositionIDServer() {
    }

    public static RequestAdPositionIDServer getServer(Context context) {
        RequestAdPositionIDServer.context = context;
        if (parserAdPositionIds == null) {
            parserAdPositionIds = new ArrayList<AdPositionIdInfo>();
        }
        return server;
    }

    /**
     * A null callback means no request is made. limit and offset reach doInBackground as params[0]
     * and params[1], in that order.
     */
    public void request(MAsyncTask mAsyncTask, int limit, int offset) {
        if (mAsyncTask != null) {
            this.mAsyncTask = mAsyncTask;
            new AsyncTask<Integer, Integer, List<AdPositionIdInfo>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected List<AdPositionIdInfo> doInBackground(Integer... params) {
                    List<BasicNameValuePair> param = stitchingReqParameters(params);
                    String result = HttpUtils.getInstance().getUrlResultContent(
                            "http://admin.example/appController.do?listforjson", param);
                    List<AdPositionIdInfo> result_id = null;
                    // A null or empty reply leaves result_id null and keeps the earlier list, so
                    // the callback must accept null.
                    if (result != null && !"".equals(result)) {
                        parserAdPositionIds = Parser.getParser(context).parserAdPositionId(result);
                        result_id = parserAdPositionIds;
                    }
                    return result_id;
                }

                @Override
                protected void onPostExecute(List<AdPositionIdInfo> result) {
                    super.onPostExecute(result);
                    // Runs on the main thread and calls the callback passed to this request, not
                    // the field, so each request reports to its own caller.
                    mAsyncTask.onPostExecute(result);
                }

            }.execute(limit, offset);
        }
    }


    public List<BasicNameValuePair> stitchingReqParameters(Integer[] params) {
        String[] name = {"countryIso",
                "language",
                "versionCode",
                "channelId",
                "debug",
                "androidOS",
                "phoneORPad",
                "packageName",
                "limit",
                "offset"};

        // Values line up with name by index; for limit 20 and offset 40, the last two pairs become
        // limit=20 and offset=40.
        String[] value = {PushUtils.getSimCountryIso(context),
                PushUtils.getLanguage(context),
                PushUtils.getVersionCode(context) + "",
                PushUtils.getChannelId(context) + "",
                "false",
                PushUtils.getAndroidOS() + "",
                PushUtils.phoneORPad(context) + "",
                PushUtils.getPackageName(context),
                params[0] + "",
                params[1] + ""};
        List<BasicNameValuePair> param = HttpUtils.getInstance().setParams(name, value);
        return param;

    }


    public interface MAsyncTask {
        void onPostExecute(List<AdPositionIdInfo> result);
    }


}
