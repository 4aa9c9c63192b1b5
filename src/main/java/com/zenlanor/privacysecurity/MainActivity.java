/*
 * Hosts the main screen: a side drawer of entries, a content frame whose fragment is swapped when
 * an entry is clicked, and an action bar whose items depend on the screen shown. The app list
 * fragment is the home screen. Other screens are cached in mFragment by the drawer entry's view
 * id, and their ids are kept in mListId with the latest one last. The bIn* flags, bHaveAction,
 * bAhowActionItem and bSearchMode are set before invalidateOptionsMenu so that onCreateOptionsMenu
 * can rebuild the matching items. Back returns to home while mListId is non-empty; otherwise it
 * closes search or leaves the activity.
 */
package com.zenlanor.privacysecurity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zenlanor.privacysecurity.Fragment.AppListFragment;
import com.zenlanor.privacysecurity.Fragment.BasicSettingFragment;
import com.zenlanor.privacysecurity.Fragment.DisguiseFragment;
import com.zenlanor.privacysecurity.Fragment.ExploreFragment;
import com.zenlanor.privacysecurity.Fragment.PictureSafeFragment;
import com.zenlanor.privacysecurity.Fragment.ThemeFragment;
import com.zenlanor.privacysecurity.cache.CacheManagerImpl;
import com.zenlanor.privacysecurity.compat.SherlockActionBarDrawerToggle;
import com.zenlanor.privacysecurity.push.PushConstant;
import com.zenlanor.privacysecurity.upgrade.UpgradeExecutor;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.ManifestUtil;
import com.zenlanor.privacysecurity.utils.SystemBarTintManager;
import com.zenlanor.privacysecurity.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.mm.applock.R;
import com.mm.applock.cmview.DrawerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Menu item ids that are passed to menu.add and matched in onOptionsItemSelected. ITEM_SHARE,
	 * ITEM_HELP and ITEM_COMMIT are offsets from GROUP_ID, giving 1, 2 and 3, so the seven ids run
	 * from 1 to 7 without repeats.
	 */
	public static final int ITEM_ABOUT=7;

	public static final int ITEM_CUSTIOM=5;
	public static final int ITEM_VAULT=6;
	public static final int ITEM_SEARCH=4;
	public static final int GROUP_ID=1;
	public static final int ITEM_SHARE=GROUP_ID+0;//1
	public static final int ITEM_HELP=GROUP_ID+1;//2
	public static final int ITEM_COMMIT=GROUP_ID+2; //3


	private final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	private Fragment mMainFragment;// 记录当前的显示内容

	/**
	 * Entries are only added or overwritten. getFragment returns one only while its id is still in
	 * mListId, so after startHome clears that list, the next visit builds a new fragment.
	 */
	private Map<Integer, Fragment> mFragment = new HashMap<Integer, Fragment>();
	/**
	 * Ids of screens opened since the last startHome, with the most recent last. onFragmentChange
	 * checks the last entry to avoid reopening the current screen, and removeFromTask treats a
	 * non-empty list as being away from home.
	 */
	private List<Integer> mListId = new ArrayList<Integer>();

	private SherlockActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawMenu;
	/**
	 * True while the home list is shown; onCreateOptionsMenu then builds the search view and
	 * search item instead of a per-screen item.
	 */
	private boolean bHaveAction = true;
	

	private MenuItem mSearchMenuItem;
	

	private SearchView mSearchView;

	/**
	 * Each switch in onFragmentChange sets at most one of bInFeedBack to bInAbout, and startHome
	 * clears them all; they choose the extra action item in onCreateOptionsMenu.
	 */
	private boolean bInFeedBack = false;
	private boolean bInDisguise = false;
	private boolean bInTheme = false;
	private boolean bInPhotoVault = false;
	private boolean bInAbout = false;
	private boolean bInExplore = false;
	
	private int currentFragmentId;

	/**
	 * Status bar height in pixels, used as the top padding of main_root; it stays 0 before KitKat.
	 */
	public static int sTopPadding = 0;
	public static int	sBottomPadding=0;
	/**
	 * False while the drawer is being dragged open or search is open; onCreateOptionsMenu then
	 * adds no items.
	 */
	private boolean bAhowActionItem = true;

	/**
	 * Guards showSearchView and hideSearcheView so each one runs its body once per transition.
	 */
	private boolean bSearchMode=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView; with the translucent status bar, the layout draws
		// underneath it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applist_layout);
		CacheManagerImpl.getIns(this);
		// initActionBar creates mDrawerLayout and mDrawerToggle, which onPostCreate, toggle and
		// the action bar item methods use. startHome then runs with mMainFragment still null, so
		// it makes a new AppListFragment.
		initActionBar();
		startHome(false);
		aboutUpgrade();
		View view=findViewById(R.id.draw_menu);
		// A listener that does nothing still makes the drawer panel clickable, so taps on its
		// empty space stop there instead of reaching the content underneath.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});


		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so only there is the status bar tinted
		// and its height added as padding.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.action_bar_bg_color);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			sTopPadding = config.getPixelInsetTop(false);
			findViewById(R.id.main_root).setPadding(0,sTopPadding,0,0);
		}

		Intent intent=getIntent();
		// A missing extra falls back to OPEN_DEFALUT, which keeps the home list.
		int openValue=intent.getIntExtra(SplashActivity.EXTRA_OEPN_FLAG,SplashActivity.OPEN_DEFALUT);
		if(openValue == SplashActivity.OPEN_PHOTO_VALUT){
			startFragment(R.id.cm_menu_item_photo_vault);
		}

		if(GlobPre.getIns(this).bShowExploreItem()) {
			findViewById(R.id.cm_menu_item_explore).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.cm_menu_item_explore).setVisibility(View.GONE);
		}

	}

	private void aboutUpgrade(){
		// The local upgrade check is skipped for the Google Play channel only.
		if(ManifestUtil.getChannelID(this)!=PushConstant.CHANNL_GP) {
			UpgradeExecutor executor = new UpgradeExecutor(this);
			executor.checkLocalCache();
		}
	}
	
	/**
	 * Hides the search and per-screen items and the drawer indicator, and refreshes the drawer's
	 * enable label on the way. The flag check means repeated calls during a drag rebuild the menu
	 * only once.
	 */
	private void hideActionbarItem(){
		if(bAhowActionItem){
		refreshEnable();
		bAhowActionItem=false;
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		invalidateOptionsMenu();
		}
	}
	
	/**
	 * hideSearcheView clears bSearchMode before it calls back here, so when search was open the
	 * recursion ends after one nested pass.
	 */
	private void showActionbarItem(){
		if(!bAhowActionItem){
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		hideSearcheView();
		bAhowActionItem=true;
		invalidateOptionsMenu();
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the indicator to the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // 标题栏点击，相当于点击抽屉栏的箭头
			boolean isStartShrinkScaleAnim=false;

			if(!isStartShrinkScaleAnim)
			toggle();
			return true;
		} else if (item.getItemId()==ITEM_SEARCH){
			// Clears any earlier query in the cache listener before the search view opens, and
			// lets the app list prepare through onSearch.
			CacheManagerImpl.getIns(getApplicationContext()).onQueryTextChange("");
			if (mMainFragment instanceof AppListFragment && mMainFragment != null) {
					((AppListFragment) mMainFragment).onSearch();
			}
			showSearchView();
			GaHelper.sendEvent(this, "App Lock", "\"Search\" button clicks", null, null);
		} else if(item.getItemId()==ITEM_HELP){

		} else if(item.getItemId()==ITEM_CUSTIOM){

			// Looked up by the screen's own id, as currentFragmentId may be 0 or "Rate us".
			// getFragment also moves this id to the end of mListId.
			ThemeFragment fragment=(ThemeFragment)getFragment(R.id.cm_menu_item_theme);
			if(fragment!=null){
				fragment.startCustomThemeActivity();
			}

		}else if(item.getItemId()==ITEM_SHARE){
			AppUtil.share(this);
			GaHelper.sendEvent(this, "App Lock", "\"Share\" button clicks", null, null);
		}else if(item.getItemId()==ITEM_VAULT){
			// The edit item exists only while the vault is shown; a null lookup skips the call.
			PictureSafeFragment fragment=(PictureSafeFragment)getFragment(R.id.cm_menu_item_photo_vault);
			if(fragment!=null){
				fragment.startActionMode();
			}


		}else if(item.getItemId()==ITEM_ABOUT){
			AboutActivity fragment=(AboutActivity) getFragment(R.id.cm_menu_item_about);
			if(fragment!=null){
				fragment.update();
			}

		}
		// Handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Puts mSearchView in the action bar and opens it, then hides the other items. mSearchView
	 * exists only after a menu build with bHaveAction and bAhowActionItem both true.
	 */
	public void showSearchView(){
		if(!bSearchMode) {
			bSearchMode=true;
		getSupportActionBar().setCustomView(mSearchView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		mSearchView.onSearchClicked();
		hideActionbarItem();
		}
	}
	
	/**
	 * Reverses showSearchView and then hides the soft keyboard using the drawer layout's window
	 * token.
	 */
	public void hideSearcheView(){
		if(bSearchMode) {

			bSearchMode=false;
			getSupportActionBar().setDisplayShowCustomEnabled(false);

			mSearchView.onCloseClicked();
			showActionbarItem();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
		}
	}

	/**
	 * Runs again on every invalidateOptionsMenu. Nothing is added while items are hidden. On home,
	 * a fresh SearchView and search item are made; otherwise a single item is chosen by testing
	 * the flags in the order feedback, disguise, theme, vault, about.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(bAhowActionItem){
			if (bHaveAction) {
				mSearchView = new SearchView(getSupportActionBar().getThemedContext());
				mSearchView.findViewById(R.id.abs__search_bar).setBackgroundResource(R.drawable.appbar_line);
				mSearchView.setBackgroundResource(R.drawable.appbar_line);
				mSearchView.setBackImageRes(R.drawable.btn_appbar_return_dark);
				mSearchView.setQueryHint(getString(R.string.search));
				mSearchView.setOnBackClickListener(new View.OnClickListener() {
					// Clearing mMainFragment makes startHome build a new AppListFragment, not
					// return early because mListId is empty.
					@Override
					public void onClick(View v) {
						hideSearcheView();
						mMainFragment=null;
						startHome(false);
					}
				});
				// Typed text goes to the cache manager, not to a fragment.
				mSearchView.setOnQueryTextListener(CacheManagerImpl.getIns(getApplicationContext()));
				mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
					@Override
					public boolean onClose() {
						hideSearcheView();
						mMainFragment=null;
						startHome(false);
						return true;
					}
				});

				mSearchMenuItem = menu.add(GROUP_ID, ITEM_SEARCH, 1, R.string.search);
				mSearchMenuItem.
						setIcon(R.drawable.btn_appbar_search)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			} else {
				if (bInFeedBack) {
					menu.add(GROUP_ID, ITEM_COMMIT, 3, R.string.send_feedback).setIcon(R.drawable.btn_appbar_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				} else if (bInDisguise) {

				} else if (bInTheme) {
					menu.add(GROUP_ID, ITEM_CUSTIOM, 5, R.string.custom_theme_title).setIcon(R.drawable.btn_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				} else if (bInPhotoVault) {
					menu.add(GROUP_ID, ITEM_VAULT, 6, R.string.action_bar_edit).
							setIcon(R.drawable.btn_appbar_edit).
							setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				} else if (bInAbout) {
					menu.add(GROUP_ID, ITEM_ABOUT, 7, R.string.update).setIcon(R.drawable.about_ic_update).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Makes the transparent action bar's home button drive the drawer, and wires the toggle to the
	 * drawer layout.
	 */
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawMenu=(RelativeLayout)findViewById(R.id.draw_menu);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
        // Uses null_drawable as the indicator image, with app_name as both open and close
        // descriptions.
        mDrawerToggle = new SherlockActionBarDrawerToggle(
                this, mDrawerLayout, R.drawable.null_drawable,
                R.string.app_name, R.string.app_name){

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                showActionbarItem();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
				FlurryAgent.logEvent("Side nav opened");

				GaHelper.sendEvent(MainActivity.this, "Screen is started", "Side nav", "None",null);
				GaHelper.sendScrean(MainActivity.this, "Side nav");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            	super.onDrawerSlide(drawerView, slideOffset);
            	if(slideOffset>0.5){
            		hideActionbarItem();
            		InputMethodManager imm = (InputMethodManager) PrivacySecurityApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            		
            	}else{
            		showActionbarItem();
            	}
            	if(slideOffset > 0.1){
            		hideActionbarItem();
            		InputMethodManager imm = (InputMethodManager) PrivacySecurityApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            	}else{
            		showActionbarItem();
            	}
            }

			@Override
			public void syncState() {
				super.syncState();
			}
			
        };
		// Without this registration, the slide, open and close callbacks above never fire.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Used by the home button, the menu key and the drawer entries.
	 */
	private void toggle() {
		if (mDrawerLayout.isDrawerOpen(mDrawMenu)) {
			mDrawerLayout.closeDrawer(mDrawMenu);
		} else {
			mDrawerLayout.openDrawer(mDrawMenu);
		}
	}


	/**
	 * With mMainFragment set and mListId empty, home is treated as already shown and nothing
	 * happens. Otherwise the flags are cleared, content_frame is replaced and mListId is emptied.
	 * bInvalidate lets onCreate skip rebuilding the menu.
	 */
	public void startHome(boolean bInvalidate) {
		if (mMainFragment == null) {
			mMainFragment =  new AppListFragment();
		} else {
			if(mListId == null || mListId.size() == 0){
				return;
			}
		}

		bInFeedBack = false;
		bInDisguise = false;
		bInTheme = false;
		bInPhotoVault = false;
		bInAbout = false;
		getSupportActionBar().show();

		FragmentManager fragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss avoids the exception that commit throws after state is saved;
		// the change may then be lost if the activity is restored.
		fragmentManager.beginTransaction().replace(R.id.content_frame, mMainFragment).commitAllowingStateLoss();
		bHaveAction = true;
		if(bInvalidate){
		invalidateOptionsMenu();
		}
		mListId.clear();
	}

	/**
	 * Dispatches drawer entry clicks by view id and returns early if the activity is finishing.
	 */
	public void menuItemOnclick(View v) {
		
		if(isFinishing()){
			return;
		}
		// Recorded for every item, including ones that open no fragment, and later used by back.
		currentFragmentId=v.getId();
		if (v.getId() == R.id.cm_menu_item_applock) {

			FlurryAgent.logEvent("\"App Lock\" item clicks");

			GaHelper.sendEvent(this, "Side nav", "\"App Lock\" item clicks", null, null);

			startHome(true);
			if (mDrawerLayout.isDrawerOpen(mDrawMenu)) {
				toggle();
			}
		} else if(v.getId()==R.id.cm_menu_item_best_evaluation){
			// Only shows a toast that depends on goEvaluation's result; no screen changes.
			if(Utils.goEvaluation(MainActivity.this)){
				Toast.makeText(this, getString(R.string.rating), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			}
			toggle();
		} else if (v.getId() == R.id.cm_menu_item_disguise) {

			FlurryAgent.logEvent("\"Chameleon\" item clicks");

			GaHelper.sendEvent(this, "Side nav", "\"Chameleon\" item clicks", null, null);

			// Hides this entry's "new" badge.
			v.findViewById(R.id.ll_menu_new).setVisibility(View.GONE);
            onFragmentChange(v.getId(), true);

        } else if (v.getId() == R.id.cm_menu_item_photo_vault) {

			FlurryAgent.logEvent("\"Photo Vault\" item clicks");

			GaHelper.sendEvent(this, "Side nav", "\"Photo Vault\" item clicks", null, null);
			onFragmentChange(v.getId(), true);
			// The vault and explore entries share the disguise-read preference. Whichever opens
			// first sets it and hides its own badge.
			if(!GlobPre.getIns(getApplicationContext()).bDisguiseRead()){
				GlobPre.getIns(getApplicationContext()).setDisguiseRead(true);
				v.findViewById(R.id.ll_menu_new).setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.cm_menu_item_explore){
			if(!GlobPre.getIns(getApplicationContext()).bDisguiseRead()){
				GlobPre.getIns(getApplicationContext()).setDisguiseRead(true);
				v.findViewById(R.id.ll_menu_new).setVisibility(View.GONE);
			}

			FlurryAgent.logEvent("\"Explore\" item clicks");

			GaHelper.sendEvent(this, "Side nav", "\"Explore\" item clicks", null, null);
			onFragmentChange(v.getId(), true);
			toggle();
		}else {
			// Settings, theme, about and any other entry go straight to onFragmentChange; only
			// settings is logged.
			if (v.getId() == R.id.cm_menu_item_basicsetting) {
				FlurryAgent.logEvent("\"Settings\" item clicks");

				GaHelper.sendEvent(this, "Side nav", "\"Settings\" item clicks", null, null);
			}
			onFragmentChange(v.getId(), true);
		}
	}
	
	private void startFragment(int viewID){
		onFragmentChange(viewID,true);
	}

	/**
	 * If bCheck is set and the id is already last in mListId, only the drawer closes. Otherwise
	 * the cached fragment is reused or a new one is made and recorded, and the flags are set. The
	 * content is replaced and the menu rebuilt without search. An id with no case gives a null
	 * fragment: nothing is replaced, yet the id is still recorded.
	 */
	public void onFragmentChange(int fragmentId, boolean bCheck) {
		if (bCheck && mListId.size() > 0
				&& mListId.get(mListId.size() - 1) == fragmentId) {
			if (mDrawerLayout.isDrawerOpen(mDrawMenu)) {
				toggle();
			}
		} else {
			Fragment fragment = getFragment(fragmentId);
			if (fragment == null) {
				switch (fragmentId) {
					case R.id.cm_menu_item_photo_vault:
						fragment = new PictureSafeFragment();
						break;
					case R.id.cm_menu_item_disguise:
						fragment = new DisguiseFragment();
						   break;
					case R.id.cm_menu_item_explore:
						fragment = new ExploreFragment();
						break;
					case R.id.cm_menu_item_basicsetting:
						fragment = new BasicSettingFragment();
						break;
					case R.id.cm_menu_item_theme:
						fragment = new ThemeFragment();
						break;
					case R.id.cm_menu_item_about:
						fragment = new AboutActivity();
						break;
				}
				addToTask(fragmentId, fragment);
			}

			switch (fragmentId) {
			case R.id.cm_menu_item_photo_vault:
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = false;
				bInPhotoVault = true;
				bInAbout = false;
				getSupportActionBar().show();
				break;
			case R.id.cm_menu_item_disguise:
				bInFeedBack = false;
				bInDisguise = true;
				bInTheme = false;
				bInPhotoVault = false;
				bInAbout = false;
				getSupportActionBar().show();
				break;
			case R.id.cm_menu_item_explore:
				bInExplore = true;
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = false;
				bInPhotoVault = false;
				bInAbout = false;
				break;
			case R.id.cm_menu_item_theme:
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = true;
				bInPhotoVault = false;
				bInAbout = false;
				break;
			case R.id.cm_menu_item_about:
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = false;
				bInPhotoVault = false;
				bInAbout = true;
				break;
			case R.id.cm_menu_item_basicsetting:
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = false;
				bInPhotoVault = false;
				bInAbout = false;
				break;

			case R.id.cm_menu_item_best_evaluation:
				bInFeedBack = false;
				bInDisguise = false;
				bInTheme = false;
				bInPhotoVault = false;
				bInAbout = false;
				getSupportActionBar().show();
				break;
			default:
				break;
			}
			if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
				// False makes the next menu build add the per-screen item instead of search.
				bHaveAction = false;
				invalidateOptionsMenu();
				if (mDrawerLayout.isDrawerOpen(mDrawMenu)) {
					toggle();
				}
			}
		}
	}

	/**
	 * Adds id as the most recent entry. onFragmentChange calls this only after getFragment found
	 * nothing, so an id is not listed twice.
	 */
	public void addToTask(int id, Fragment fragment) {
		mListId.add(id);
		mFragment.put(id, fragment);
	}

	/**
	 * Returns the cached fragment only if id is in mListId, moving it to the end. For example, [A,
	 * B, C] looked up with B becomes [A, C, B]. The cast to Integer makes remove take the object,
	 * not an index.
	 */
	public Fragment getFragment(int id) {
		Fragment fragment;
		if (mListId.contains(id)) {
			mListId.remove((Integer) id);
			mListId.add(id);
			fragment = mFragment.get(id);
		} else
			fragment = null;
		return fragment;
	}

	/**
	 * With only home open, back first closes search and then falls back to the default back. From
	 * any other screen it goes straight to the app list, whatever the depth.
	 */
	public void removeFromTask() {
		if (mListId.size() == 0) {
			if(bSearchMode){
				hideSearcheView();
			}else {
				super.onBackPressed();
			}
		} else {
			startHome(true);
		}
	}

	@Override
	public void onBackPressed() {

		boolean isStartShrinkScaleAnim=false;

		if(currentFragmentId==R.id.cm_menu_item_disguise){
			DisguiseFragment fragment=(DisguiseFragment)getFragment(currentFragmentId);
		}

		if(!isStartShrinkScaleAnim)
		removeFromTask();
	}
	
    @Override
    protected void onStop()
    {
       super.onStop();
       // The analytics sessions opened in onStart end here, so they cover the period the activity
       // is visible.
       FlurryAgent.onEndSession(this);

		GaHelper.onStop(this);
    }

    @Override
    protected void onStart()
    {
       super.onStart();
       FlurryAgent.onStartSession(this, FLURRY_API_KEY);

		  FlurryAgent.logEvent("App Lock opened");
		GaHelper.onStart(this);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the lock preference for the drawer label each time the activity resumes.
		refreshEnable();
		CacheManagerImpl.getIns(getApplicationContext()).onConfigChange();
	}

	@Override
	protected void onPause() {
		if(mSearchMenuItem!=null && mSearchMenuItem.expandActionView()){
			mSearchMenuItem.collapseActionView();
		}
		GlobPre.getIns(this).setCheckOnlineDownload(false);
		super.onPause();
	}
	
	/**
	 * Shows the enabled or disabled text according to the app lock preference; skipped while
	 * finishing.
	 */
	public void refreshEnable(){
		if(!isFinishing()) {
			TextView tx = (TextView) findViewById(R.id.menu_text);
			tx.setText(GlobPre.getIns(getApplicationContext()).bApplockOpen() ? R.string.menu_text_str_enable : R.string.menu_text_str_disable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		// The menu key opens or closes the drawer and is consumed; other keys take the default
		// path.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
			status = true;
		}else{
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
}
