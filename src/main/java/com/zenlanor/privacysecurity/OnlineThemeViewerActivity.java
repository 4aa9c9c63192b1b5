/*
 * Shows themes in a full-screen portrait pager, taken from the application object and opened at
 * the index given by the "position" intent extra. Tapping a page hides or shows the action bar and
 * slides the bottom bar with it. The apply button stores the current theme's package as the active
 * theme when that theme is flagged downloaded and its package is installed; otherwise it tries the
 * download helper and falls back to the theme's store URL. An install listener, added in onCreate
 * and removed in onDestroy, keeps each listed theme's downloaded flag and saved record in step
 * with package installs and removals.
 */
package com.zenlanor.privacysecurity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.Fragment.OnlineThemeFragmentItem;
import com.zenlanor.privacysecurity.GalleryWidget.OnlineThemeViewerAdapter;
import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.UIAppMonitor;
import com.zenlanor.privacysecurity.cmview.viewpagezoom.ZoomOutPageTransformer;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageCacheForLoader;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.List;

public class OnlineThemeViewerActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Sub-directory name for the thumbnail disk cache, passed to the cache parameters in
	 * initImageLoader.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ViewPager mGallery;
	private OnlineThemeViewerAdapter mAdapter;
	private ImageFetcherForLoader mImageFetcher;
	private Context mContext = this;
	/**
	 * Indexed by pager position; every element is cast to ClassicalThemeDecorator wherever it is
	 * read.
	 */
	private List<Theme> mThemes;
	private AppInstallListener mAppInstallListener;
	private final String APPLY_PKG = "apply_pkg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before fullDate, because the adapter built there receives mImageFetcher and
		// would otherwise get null.
		initImageLoader();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_gradient));
		getSupportActionBar().setTitle("");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_online_download);
		findView();
		fullDate();
		if (mAppInstallListener == null) {
			mAppInstallListener = new AppInstallListener();
		}
		// Paired with removeListener in onDestroy so the monitor drops this activity's listener.
		UIAppMonitor.getIns(mContext).addListener(mAppInstallListener);
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	private void initImageLoader() {
		ImageCacheForLoader.ImageCacheParams cacheParams = new ImageCacheForLoader.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// mem class
		mImageFetcher = new ImageFetcherForLoader(this, 1000);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up just finishes with no result set, so the caller does not receive APPLY_RESULT.
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	private void findView() {
		mGallery = (ViewPager) findViewById(R.id.my_viewer);
		mGallery.setPageTransformer(true, new ZoomOutPageTransformer());
		mGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		findViewById(R.id.btn_appbar_apply).setOnClickListener(this);
	}

	private void fullDate() {
		// A missing extra opens the first page, index 0.
		int position = getIntent().getIntExtra("position", 0);
		PrivacySecurityApplication p = (PrivacySecurityApplication) getApplicationContext();
		mThemes = p.getViewerThemes();
		mAdapter = new OnlineThemeViewerAdapter(this, mThemes, mImageFetcher,
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Action bar visibility is the only toggle state; the bottom bar simply
						// follows it.
						if (getSupportActionBar().isShowing()) {
							getSupportActionBar().hide();
							hideBottom();
						} else {
							getSupportActionBar().show();
							showBottom();
						}
					}
				});
		mGallery.setAdapter(mAdapter);
		mGallery.setCurrentItem(position);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_appbar_apply:// 设定
			// The fill-after animation moves only the drawing of the bottom bar, so its button can
			// still be clicked while hidden; this check makes such clicks do nothing.
			if (getSupportActionBar().isShowing()) {
				ClassicalThemeDecorator theme = (ClassicalThemeDecorator) mThemes.get(mGallery.getCurrentItem());
				// Both the stored flag and a live install check must pass; a theme flagged
				// downloaded but since removed goes to the download path.
				if (theme.isDownLoad() && Utils.isAppInstalled(getApplicationContext(), theme.getPackageName())) {
					String pkg = ((ClassicalThemeDecorator) mThemes
							.get(mGallery.getCurrentItem())).getPackageName();
					GlobPre.getIns(mContext).setCurrentThemePkgName(pkg);
					Toast.makeText(mContext, R.string.apply_succeed, Toast.LENGTH_LONG).show();
					// The caller sees OnlineThemeFragmentItem.APPLY_RESULT only on this successful
					// apply.
					setResult(OnlineThemeFragmentItem.APPLY_RESULT);
					finish();
					break;
				}
				// Not installed yet: try the download helper, else open the store page
				boolean goDownloadTheme = Utils
						.goDownloadTheme(
								mContext,
								((ClassicalThemeDecorator) mThemes
										.get(mGallery.getCurrentItem()))
										.getPackageName());
				// When the helper returns false, the store URL is opened with ACTION_VIEW; if
				// starting it throws, the error is printed and the screen stays open.
				if (!goDownloadTheme) {
					Uri uri = Uri
							.parse(((ClassicalThemeDecorator) mThemes
									.get(mGallery.getCurrentItem()))
									.getGooleSourceUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public static void setThemeList(List<Theme> themes) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables image work that onPause stopped.
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			// This pairs with setExitTasksEarly(false) in onResume and lets pending image work
			// stop while the screen is paused.
			mImageFetcher.setExitTasksEarly(true);
			// Writes pending cache contents before the activity may be stopped.
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so no install callback reaches this activity afterwards.
		UIAppMonitor.getIns(mContext).removeListener(mAppInstallListener);
		super.onDestroy();
		if (mImageFetcher != null) {
			// Closed after super.onDestroy, matching the cache opened in initImageLoader.
			mImageFetcher.closeCache();
		}
	}

	private void hideBottom() {
		// Slides the bar 300 px down over 500 ms; fill-after keeps it there instead of snapping
		// back. showBottom reverses this from 300 to 0 over 400 ms.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 300f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		findViewById(R.id.rl_bottom).startAnimation(animation);
	}

	private void showBottom() {
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 300f, 0f);
		animation.setDuration(400);
		animation.setFillAfter(true);
		findViewById(R.id.rl_bottom).startAnimation(animation);
	}

	class AppInstallListener implements IAppMonitor.IAppInstallListener {

		@Override
		public void onInstall(final AppInfo info) {
			// Posted through the pager so the list update and save run on its UI thread.
			mGallery.post(new Runnable() {

				@Override
				public void run() {
					if (mThemes != null && mThemes.size() != 0) {
						for (int i = 0; i < mThemes.size(); i++) {
							// Every entry whose package matches is updated and saved, so
							// duplicates in the list are each written.
							if (((ClassicalThemeDecorator) mThemes.get(i))
									.getPackageName().equals(info.getPkgName())) {
								((ClassicalThemeDecorator) mThemes.get(i))
										.setDownLoad(true);
								ClassicalThemeServerImpl.getIns(mContext)
										.saveClassicalTheme(mThemes.get(i));
							}
						}

					}
				}
			});
		}

		@Override
		public void onUninstall(AppInfo info) {
			// Mirrors onInstall but runs directly in the callback: matching entries lose the
			// downloaded flag and their stored record is deleted.
			if (mThemes != null && mThemes.size() != 0) {
				for (int i = 0; i < mThemes.size(); i++) {
					if (((ClassicalThemeDecorator) mThemes.get(i))
							.getPackageName().equals(info.getPkgName())) {
						((ClassicalThemeDecorator) mThemes.get(i))
								.setDownLoad(false);
						ClassicalThemeServerImpl.getIns(mContext).deleteTheme(
								mThemes.get(i));
					}
				}

			}

		}

	}

}
