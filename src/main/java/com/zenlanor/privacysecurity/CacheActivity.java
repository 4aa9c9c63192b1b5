/*
 * Shows how much data this app's own package holds and offers to wipe it. Sizes come from
 * PackageManager.getPackageSizeInfo and the wipe from ActivityManager.clearApplicationUserData,
 * both reached by reflection. Their binder callbacks post to mHandler, which moves the work onto
 * the main thread. The cycle runs getpkginfo, then StatsCallback, then MSG_TAG_DATA_LOADED (which
 * shows the size and the clear dialog), then clearData, then RemoveCallback, then
 * MSG_TGA_CLEAR_FINISH, and back to getpkginfo. Either way of declining the dialog closes the
 * activity.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.utils.GaHelper;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

import java.lang.reflect.Method;

public class CacheActivity extends Activity implements View.OnClickListener {

    public static final int MSG_TAG_DATA_LOADED = 1;
    public static final int MSG_TGA_CLEAR_FINISH = 2;

    private TextView dataStub;


    /**
     * Created on the main thread along with the activity, so handleMessage runs there even though
     * both observers are called on binder threads.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAG_DATA_LOADED:
                    // A size result that arrives after the activity has begun closing is dropped
                    // instead of opening a dialog on it.
                    if (CacheActivity.this.isFinishing()) {
                        break;
                    }
                    PackageStats stats = (PackageStats) msg.obj;
                    dataStub.setText(getDataSize(CacheActivity.this.getApplicationContext(), stats));
                    showClearDialog();
                    break;
                case MSG_TGA_CLEAR_FINISH:
                    getpkginfo();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cache_manager);
        initView();
    }

    private void initView() {
        findViewById(R.id.data_item).setOnClickListener(this);
        dataStub = (TextView) findViewById(R.id.data_item_stub);
        getpkginfo();
    }

    private void getpkginfo() {
        PackageManager pm = getPackageManager();
        Method getPackageSizeInfo;
        try {
            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            // The result arrives later through StatsCallback; if the method cannot be found or
            // invoked, a toast is shown and no size is loaded.
            getPackageSizeInfo.invoke(pm, getPackageName(), new StatsCallback());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ob ob ", Toast.LENGTH_LONG)
                    .show();
            return;
        }
    }

    /**
     * A size of -1 marks missing stats and prints as 0KB. Any other value goes to
     * Formatter.formatFileSize, which scales it for the context's locale, so 2048 bytes comes out
     * as about 2 KB.
     */
    private static String getFileSize(Context ctx, long size) {
        String sizeM = "0KB";
        if (size == -1) {
            sizeM = "0KB";
        } else {
            sizeM = Formatter.formatFileSize(ctx, size);
        }
        return sizeM;
    }

    /**
     * Only dataSize is shown; the cache and code sizes in the same PackageStats are ignored. Null
     * stats become -1, so getFileSize prints 0KB.
     */
    private static String getDataSize(Context ctx, PackageStats stats) {
        long data = 0;

        if (stats == null) {
            data = -1;
        } else {
            data = stats.dataSize;
        }

        return getFileSize(ctx, data);
    }

    public class StatsCallback extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            // A failed query posts nothing, so the label stays as it was and no dialog appears.
            if (succeeded) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_TAG_DATA_LOADED;
                msg.obj = pStats;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_item:
                break;
            default:
                break;
        }

    }

    //提示是否清理数据
    public void showClearDialog() {
        // Only the positive button leads to clearData, and it is styled as a warning. The negative
        // button and cancelling both finish the activity.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(CacheActivity.this);
        builder.setTitle(getResources().getString(R.string.ensure_clear_title));
        builder.setMessage(getResources().getString(R.string.ensure_clear_message));
        builder.setPositiveButton(R.string.clear,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaHelper.sendEvent(CacheActivity.this, "Clear data", "\"Ok\" button clicks", null, null);
                        clearData();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        GaHelper.sendEvent(CacheActivity.this, "Clear data", "\"Cancel\" button clicks", null, null);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setPositiveInWarning();
        builder.create().show();
    }

    public void clearData() {
        try {
            Intent intent = new Intent(
                    "com.domobile.applock.START_RECEIVER");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in
            // the stopped state. The broadcast is sent before the wipe starts.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("extra_not_start", true);
            sendBroadcast(intent);
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // clearApplicationUserData is looked up by its signature of package name and
            // IPackageDataObserver. Any exception here is caught and nothing follows, so no
            // refresh message is posted.
            Method clearAppUserData = am.getClass().getMethod(
                    "clearApplicationUserData", new Class[]{String.class,
                            IPackageDataObserver.class});
            clearAppUserData.invoke(am, new Object[]{getPackageName(),
                    new RemoveCallback()});
        } catch (Exception e) {

        }
    }

    public class RemoveCallback extends IPackageDataObserver.Stub {

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded)
                throws RemoteException {
            mHandler.sendEmptyMessage(MSG_TGA_CLEAR_FINISH);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down finishes the activity; auto-repeated key-down events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
