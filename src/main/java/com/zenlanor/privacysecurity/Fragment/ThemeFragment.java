/*
 * Shows a two-page theme screen: a pager with the online theme list at index 0 and the native
 * (local) list at index 1, under two tab labels and an underline indicator. When the view is
 * created it builds one image fetcher sized from the screen width and gives it to both child
 * lists. It then wires the tabs so that a tap or a swipe both end in changeToFeatured or
 * changeToLocal, which move the pager and recolor the labels. While resumed it listens for app
 * installs and uninstalls to refresh the lists. A refresh result from the custom theme screen
 * moves the pager to the local page.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.CustomThemeActivity;
import com.zenlanor.privacysecurity.adapter.TabPagerAdapter;
import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.UIAppMonitor;
import com.zenlanor.privacysecurity.cmview.viewpagezoom.UnderlinePageIndicator;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageCacheForLoader;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ThemeFragment extends BaseFragment implements View.OnClickListener{
	private static final String IMAGE_CACHE_DIR="thumbs";
	private ImageFetcherForLoader mImageFetcher;
	
    private UnderlinePageIndicator indicator;
	private ViewPager mViewPager;
    private TextView mFeaturedTab,mLocalTab;
    private String[] mTabTitles;
    private ArrayList<Fragment> mFragmentList;
    private NativeThemeFragmentItem mNativeFrg;
    private OnlineThemeFragmentItem mOnlineFrg;
    /**
     * Created on the first resume and then reused, so onPause removes the same instance that
     * onResume added.
     */
    private AppInstallListener mAppInstallListener;
    /**
     * Created in onCreateView; onActivityResult uses it to delay the page switch.
     */
    private Handler mHandler;
    /**
     * 自定义主题之后回调码
     */
    public static final int REQUEST_CODE=1;
    /**
     * onActivityResult switches to the local page only when the custom theme screen returns this
     * code for REQUEST_CODE.
     */
    public static final int RESULT_ADD_CUSTOM_REFRESH=2;
    
	/**
	 * Builds the fetcher that both child lists share; it must run before fullDate, which hands
	 * mImageFetcher to them. The memory cache may use a quarter of the available memory.
	 */
	private void initImageLoader() {
		ImageCacheForLoader.ImageCacheParams imCaParams=new ImageCacheForLoader.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		imCaParams.setMemCacheSizePercent(0.25F);
		
		int width=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		mImageFetcher=new ImageFetcherForLoader(getActivity(),0);
		// Target size is half the screen width by 1.6 times that half; a 720 px wide display gives
		// 360 by 576.
		mImageFetcher.setImageSize(width/2, (int)((width/2)*1.6));
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), imCaParams);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 if(item.getTitle().equals("custom")){
		 }
		return super.onOptionsItemSelected(item);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler and fetcher are created first; initView and fullDate come after
		// super.onCreateView because they look up views by id.
		mHandler=new Handler();
		initImageLoader();
		SecretMasterManager.getInstance();
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        fullDate();
        return v;
	}    
	
	private void initView() {
        setTitle(R.string.menu_themes);
        findViewById(R.id.action_bar_line).setVisibility(View.GONE);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mFeaturedTab = (TextView) findViewById(R.id.tv_featured);
        mLocalTab = (TextView) findViewById(R.id.tv_local);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setSelectedColor(getResources().getColor(R.color.tabhost_select));
        setListener();
    }

	private void setListener() {
        // The page listener is set on the indicator, so swipes route through onPageSelected and
        // keep the tab colors matched to the page.
        indicator.setOnPageChangeListener(new PageChangeListener());
        mFeaturedTab.setOnClickListener(this);
        mLocalTab.setOnClickListener(this);
    }

    /**
     * Builds the two child pages in a fixed order; the pager gets its adapter before the indicator
     * is bound to it.
     */
    private void fullDate() {
        mFragmentList = new ArrayList<Fragment>();
        mOnlineFrg = new OnlineThemeFragmentItem();
        mOnlineFrg.setImageLoader(mImageFetcher);
        mNativeFrg = new  NativeThemeFragmentItem();
        mNativeFrg.setImageLoader(mImageFetcher);
        
        // Online must be index 0 and native index 1; changeToFeatured, changeToLocal,
        // onPageSelected and the delayed switch in onActivityResult all use these indexes.
        mFragmentList.add(mOnlineFrg);
        mFragmentList.add(mNativeFrg);
        mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), mFragmentList));
        indicator.setViewPager(mViewPager);
        indicator.setFades(false);
    }

	@Override
	public int getLayoutId() {
		return R.layout.activity_frg_theme;
	}
	/**
	 * 启动自定义主题activity<br>
	 */
	@SuppressWarnings("static-access")
	public void startCustomThemeActivity(){
		Intent intent=new Intent(getActivity(), CustomThemeActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_featured:
			changeToFeatured(); 
			break;

		case R.id.tv_local:
			changeToLocal();
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		 super.onActivityResult(requestCode, resultCode, data);
 		 // Any other request or result code is ignored.
 		 if(requestCode==REQUEST_CODE&&resultCode==RESULT_ADD_CUSTOM_REFRESH){
 			 // After 500 ms the pager scrolls smoothly to page 1; onPageSelected then recolors the
 			 // tabs.
 			 mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mViewPager.setCurrentItem(1,true);
				}
			}, 500);
 		 }
	 }
	private void changeToFeatured() {
        mViewPager.setCurrentItem(0);
        mFeaturedTab.setTextColor(getResources().getColor(R.color.white));
        mLocalTab.setTextColor(getResources().getColor(R.color.theme_tab_text));
    }
	private void changeToLocal() {
        mViewPager.setCurrentItem(1);
        mFeaturedTab.setTextColor(getResources().getColor(R.color.theme_tab_text));
        mLocalTab.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * 通过tag名
     * @param tag 如:"online" 或者  "native"
     * @return 所需获取的子Fragment, 否则 null
     */
    public Fragment getChildFragment(String tag) {
        Fragment fragment = null;
        if ("online".equals(tag)) {
            fragment = mOnlineFrg;
        } else if ("native".equals(tag)) {
            fragment =mNativeFrg;
        }
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection. If the
            // field is missing or cannot be set, the error is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                changeToFeatured();
            } else {
                changeToLocal();
            }
        }

    }

    class AppInstallListener implements IAppMonitor.IAppInstallListener {

        @Override
        public void onInstall(final AppInfo info) {
            // The update runs on the UI thread: the online list records the new package in its
            // database and the native list reloads.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnlineFrg.addThemeInfoToDB(info.getPkgName());
                    mNativeFrg.fullDate();
                }
            });
        }

        @Override
        public void onUninstall(AppInfo info) {
            // Only the uninstall of the current theme matters: the stored theme name is reset to
            // empty and the native list reloads.
            if (info.getPkgName().equals(
                    GlobPre.getIns(getApplicationContext()).getCurrentThemePkgName())) {
                GlobPre.getIns(getApplicationContext()).setCurrentThemePkgName("");
                mNativeFrg.fullDate();
            }
        }

    }
    @Override
	public void onStart() {
		super.onStart();
	    GaHelper.sendEvent(getActivity(), "Screen is started", "Chameleon", "None", null);
	    GaHelper.sendScrean(getActivity(), "Chameleon");
	}

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on every resume and removed in onPause, so install events reach
        // this screen only while it is resumed.
        if(mAppInstallListener == null){
            mAppInstallListener = new AppInstallListener();
        }
        UIAppMonitor.getIns(getActivity()).addListener(mAppInstallListener);
        if (mImageFetcher != null){
            mImageFetcher.setExitTasksEarly(false);
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
        UIAppMonitor.getIns(getActivity()).removeListener(mAppInstallListener);
		if (mImageFetcher != null) {
			// Clears any paused state and makes pending loads stop early, then writes the cache
			// out before the screen leaves the foreground; onResume turns early exit off again.
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		// The cache is closed only here, so it stays usable across pause and resume.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
    }
}
