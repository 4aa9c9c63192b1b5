/*
 * Shows a full-screen preview of the theme passed in the intent and lets the user apply or delete
 * it. onCreate reads theme_type and the serialized theme, then builds the bar, the image loader
 * and the views. Applying writes the choice through GlobPre as a current theme package name plus
 * an applied custom picture, then closes the screen. Deleting either removes a custom theme
 * through CustomThemeServerImpl or asks the system to uninstall the theme's package. A listener
 * registered with UIAppMonitor for the activity's lifetime closes the screen when an uninstall is
 * reported.
 */
package com.zenlanor.privacysecurity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.UIAppMonitor;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.theme.server.CustomThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageCacheForLoader;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

public class ThemeApplyActivity extends SherlockFragmentActivity implements View.OnClickListener {

    private static final String IMAGE_CACHE_DIR = "thumbs";

    private ImageView iv_wallpaper;
    private Theme mTheme;
    private int themeType;
    private ImageFetcherForLoader mImageFetcher;
    /**
     * Kept so the dialog listeners and the inner listener class can reach the activity as a
     * Context.
     */
    private Context mContext = this;
    private AppInstallListener mAppInstallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetcher must exist before initView loads the preview. initBar runs before
        // setContentView because a window feature can only be requested before content is added.
        initImageLoader();
        initBar();
        setContentView(R.layout.activity_theme_apply);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        // Any value other than CLASSICAL_THEME, DEFAULT_THEME included, takes the CustomThemeInfo
        // cast below. A missing extra gives -1.
        themeType = getIntent().getIntExtra("theme_type", -1);
        if(themeType == Theme.CLASSICAL_THEME){
            mTheme = (ClassicalThemeDecorator) getIntent().getSerializableExtra("theme");
        }else{
            mTheme = (CustomThemeInfo) getIntent().getSerializableExtra("theme");
        }
        initView();
        // listen the uninstall action
        if (mAppInstallListener == null) {
            mAppInstallListener = new AppInstallListener();
        }
        // Registered here and removed in onDestroy, so the listener is dropped when the screen
        // goes away.
        UIAppMonitor.getIns(this).addListener(mAppInstallListener);
    }

    private void initBar() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Home-as-up makes the bar's icon deliver android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.actionbar_gradient));
        getSupportActionBar().setTitle(""); // 清除标题？
    }

    private void initImageLoader() {
        ImageCacheForLoader.ImageCacheParams cacheParams = new ImageCacheForLoader.ImageCacheParams(
                this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        // The fetcher is given the full display size, matching the full-screen wallpaper view.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        mImageFetcher = new ImageFetcherForLoader(this, width, height);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    private void initView() {
        iv_wallpaper = (ImageView) findViewById(R.id.iv_wallpaper);
        if(themeType!=Theme.DEFAULT_THEME){
            // Only the first preview entry is shown (a custom theme's picture file), so a theme
            // needs at least one entry.
            mImageFetcher.loadImage(mTheme.getPreviewList()[0], iv_wallpaper);
        }else{
            iv_wallpaper.setImageResource(R.drawable.themes_green_preview_b);
        }
        iv_wallpaper.setOnClickListener(this);
        // Only non-default themes force the delete button visible; otherwise it keeps the layout's
        // visibility. Its click listener is attached either way.
        if (themeType != Theme.DEFAULT_THEME) {
            findViewById(R.id.btn_appbar_delete).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_appbar_delete).setOnClickListener(this);
        findViewById(R.id.btn_appbar_apply).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The up arrow just closes the preview without applying anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Show a dialog when user delete a theme.
     */
    private void showDeleteDialog() {
        MyAlertDialog.Builder alertDialog = new MyAlertDialog.Builder(this);

        alertDialog.setTitle(R.string.theme_dialog_delete_title);
        alertDialog.setMessage(R.string.delete_tip);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setPositiveButton(R.string.photo_value_delete,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A type 2 theme is deleted in place. If it was the applied custom theme,
                        // apply_theme is cleared so it doesn't point at a removed picture.
                        if(themeType == Theme.CUSTOM_THEME){
                            CustomThemeServerImpl.getIns(mContext).deleteTheme(mTheme);
                            if (mTheme.getPreviewList()[0].equals(GlobPre.getIns(mContext).getApplyCustomTheme())) {
                                GlobPre.getIns(mContext).setApplyCustomTheme("");
                            }
                            finish();
                        }else{
                            // A package-based theme is removed by asking the system to uninstall
                            // its package. This screen stays open until AppInstallListener hears
                            // of the uninstall and closes it.
                            final Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + ((ClassicalThemeDecorator)mTheme).getPackageName()));
                            startActivity(intent);
                        }
                    }
                });
        alertDialog.setPositiveInWarning();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wallpaper:
                // The action bar's visibility doubles as the flag for whether controls are shown.
                // Tapping the picture hides or shows the bar and slides the bottom panel along
                // with it.
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                    hideBottom();
                } else {
                    getSupportActionBar().show();
                    showBottom();
                }
                break;
            case R.id.btn_appbar_delete:
                // View animations move only the drawing, so the slid-away buttons can still
                // receive taps. Checking the bar ignores those taps while the controls are hidden.
                if (getSupportActionBar().isShowing()) {
                    showDeleteDialog();
                }
                break;
            case R.id.btn_appbar_apply:
                if (getSupportActionBar().isShowing()) {
                    // Types 2 and 3 store an empty package name and the custom picture (none for
                    // 3). Every other type is cast to ClassicalThemeDecorator and must be one.
                    if (themeType == Theme.DEFAULT_THEME) {
                        GlobPre.getIns(mContext).setCurrentThemePkgName("");
                        GlobPre.getIns(mContext).setApplyCustomTheme("");
                    } else if (themeType == Theme.CUSTOM_THEME) {
                        GlobPre.getIns(mContext).setCurrentThemePkgName("");
                        GlobPre.getIns(mContext).setApplyCustomTheme(mTheme.getPreviewList()[0]);
                    } else {
                        // Only the package name is written in this branch, so the stored custom
                        // picture is left as it was.
                        GlobPre.getIns(mContext).setCurrentThemePkgName(((ClassicalThemeDecorator)mTheme).getPackageName());
                    }
                    // Every apply branch ends with the same toast and closes the screen.
                    Toast.makeText(mContext, R.string.apply_succeed, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    private void hideBottom() {
        // Slides the panel 300 pixels down over 500 ms, and fillAfter holds it there after the
        // animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 300);
        animation.setDuration(500);
        animation.setFillAfter(true);
        findViewById(R.id.rl_bottom).startAnimation(animation);
    }

    private void showBottom() {
        // Reverses hideBottom, moving from 300 pixels down back to the layout position in 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 300, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        findViewById(R.id.rl_bottom).startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            // Lets loading run again after onPause asked tasks to exit early.
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // Each time the screen leaves the foreground, work is unpaused and told to exit early
            // and the cache is flushed. onResume undoes the early exit.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            // The cache is closed only here, after the flushes done in onPause.
            mImageFetcher.closeCache();
        }
        UIAppMonitor.getIns(this).removeListener(mAppInstallListener);
    }

    class AppInstallListener implements IAppMonitor.IAppInstallListener {

        @Override
        public void onInstall(AppInfo info) {

        }

        @Override
        public void onUninstall(final AppInfo info) {
            // Posted to the UI thread, so the preference change and finish happen there whatever
            // thread reports the uninstall.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every reported uninstall closes this screen, whichever package it was. The
                    // current theme package is cleared only when the removed package is the
                    // applied one, leaving the same empty name the default theme stores.
                    if (info.getPkgName().equals(
                            GlobPre.getIns(mContext).getCurrentThemePkgName())) {
                        GlobPre.getIns(mContext).setCurrentThemePkgName("");
                    }
                    finish();
                }
            });

        }

    }
}
