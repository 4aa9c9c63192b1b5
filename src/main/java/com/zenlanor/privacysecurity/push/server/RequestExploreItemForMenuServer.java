/*
 * Asks the server whether the explore item is switched on and passes the answer as a Boolean to a
 * callback on the main thread. getServer stores the Context statically for stitchingReqParameters.
 * request runs an AsyncTask that sends the device details through HttpUtils and lets Parser turn
 * the reply into the switch value.
 */
package com.zenlanor.privacysecurity.push.server;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlanor.privacysecurity.push.PushUtils;
import com.zenlanor.privacysecurity.push.parser.Parser;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestExploreItemForMenuServer {


    private MAsyncTask mAsyncTask;

    private static Context context;

    private static RequestExploreItemForMenuServer server = new RequestExploreItemForMenuServer();


    private RequestExploreItemForMenuServer() {
    }

    public static RequestExploreItemForMenuServer getServer(Context context) {
        RequestExploreItemForMenuServer.context = context;
        return server;
    }

    /**
     * A null callback means no request is sent.
     */
    public void request(MAsyncTask mAsyncTask) {
        if (mAsyncTask != null) {
            this.mAsyncTask = mAsyncTask;
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    List<BasicNameValuePair> param = stitchingReqParameters();
                    String result = HttpUtils.getInstance().getUrlResultContent(
                            "http://admin.example/appController.do?isopen", param);
                    // A null or empty reply is reported as false rather than null.
                    if (result != null && !"".equals(result)) {
                        return Parser.getParser(context).parserSwitchOfExploreItem(result);
                    } else {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean swithValue) {
                    super.onPostExecute(swithValue);
                    // Reads the mAsyncTask field when the task finishes, so the callback from the
                    // most recent request call receives this result.
                    RequestExploreItemForMenuServer.this.mAsyncTask.onPostExecute(swithValue);
                }

            }.execute();
        }
    }

    public List<BasicNameValuePair> stitchingReqParameters() {
        String[] name = {"countryIso",
                "language",
                "versionCode",
                "channelId",
                "debug",
                "androidOS" ,
                "phoneORPad",
                "packageName"};

        // The same eight device fields as the ad position request, without limit and offset;
        // values pair with name by index, and debug is always sent as "false".
        String[] value = {  PushUtils.getSimCountryIso(context),
                            PushUtils.getLanguage(context),
                            PushUtils.getVersionCode(context) + "",
                            PushUtils.getChannelId(context) + "",
                            "false",
                            PushUtils.getAndroidOS() + "",
                            PushUtils.phoneORPad(context) + "",
                            PushUtils.getPackageName(context)};
        List<BasicNameValuePair> param = HttpUtils.getInstance().setParams(name, value);
        return param;
    }

    public interface MAsyncTask {
        void onPostExecute(Boolean swithValue);
    }


}
