/*
 * Shows the installed apps as a lockable list and keeps each app's lock state in the database.
 * onCreateView inflates the layout and calls initView, which starts a loading animation and asks
 * the cache manager to load the app list. Each cache callback either builds the adapter or
 * refreshes it. Each lock or unlock tap inserts or deletes the app's row through AppLockDao. Above
 * the list, a rating card or a share card may appear as a header view; its schedule is kept in
 * GlobPre as a counter plus a timestamp, and mCardNeedRemove tracks the card that is shown.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.adapter.AppsListAdapter;
import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.cache.CacheManagerImpl;
import com.zenlanor.privacysecurity.cache.ICacheChangeListener;
import com.zenlanor.privacysecurity.cache.ICacheManager;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.zenlanor.privacysecurity.window.PlayGuideWindow;
import com.mm.applock.R;
import com.mm.applock.cmview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment {
	
	private PinnedHeaderListView mListView;
	private AppsListAdapter mAdapter;
	private ICacheManager mICacheManagerImpl;
	/**
	 * Set when the card-out animation starts and cleared when it ends, so removeCard ignores
	 * further requests while a card is sliding out.
	 */
	private boolean isDoAnim = false;
	/**
	 * The header card currently added to the list, or null; dismissCard and onSearch use it to
	 * remove the card.
	 */
	private View mCardNeedRemove;
	private AppLockDao mAppLockDao;
	public static AppBean sLockingBean = null;
	
	public int getLayoutId() {
		return R.layout.activity_frg_appsshowlist_layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed before onCreateView, because initView loads the app list through this manager
		// right away.
		mICacheManagerImpl = CacheManagerImpl.getIns(getApplicationContext());
		mAppLockDao = new AppLockDao(getApplicationContext());
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return view;
	};	
	
	@Override
	public void onStart() {
		super.onStart();
		GaHelper.sendEvent(getActivity(), "Screen is started", 
				"App Lock", "None", null);
		GaHelper.sendScrean(getActivity(), "App Lock");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dropping the adapter makes the next cache callback build a new adapter and replay the
		// layout animation; the list still holds its old adapter, so no card is added again.
		mAdapter = null;
	};
	
	
    /**
     * five star card and share card
     */
	public void showSomeCard(){
    	// The counter selects the card: 0 means the rating card is due, a positive value means
    	// "not now" was chosen, -1 means "rate" was tapped and -2 means the share card was
    	// answered. The time is when the rating card was last shown.
    	int showCount= GlobPre.getIns(getApplicationContext()).getShowFiveStarTipCount();
        long showTime= GlobPre.getIns(getApplicationContext()).getShowFiveStarTipTime();
        
        // A week is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. For example, a
        // count of 1 set eight days ago resets the count to 0, stores the current time and shows
        // the rating card again.
        if(showCount==0 ||
                (showCount>0 && System.currentTimeMillis()-showTime >7*24*60*60*1000)){
            if(showCount>0){
                GlobPre.getIns(getApplicationContext()).setShowFiveStarTipCount(0);
            }
            GlobPre.getIns(getApplicationContext()).setShowFiveStarTipTime(System.currentTimeMillis());
            showFiveStartCard();
        }
        
        // After "rate" sets the count to -1, the share card appears once more than 86,400,000 ms
        // (one day) have passed since the rating card was shown; -2 matches neither branch, so no
        // card shows after that.
        if(showCount == -1 && System.currentTimeMillis()- showTime >  24*60*60*1000){
            showShareCard();
        }
	}
	
	  /**
     * dismiss the shown card
     */
    public void dismissCard(){
        if(mCardNeedRemove!=null){
            removeCard(mCardNeedRemove);
        }
    }
    
    /**
     * show the share card
     */
    private void showShareCard(){
        final View card = LayoutInflater.from(getActivity()).inflate(R.layout.card_share, null);
        card.findViewById(R.id.tv_share_card_confirm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both share-card buttons store -2, which ends all card display.
                GlobPre.getIns(getActivity()).setShowFiveStarTipCount(-2);
                GaHelper.sendEvent(
                        getActivity(),
                        "Tutorials - \"Share with your friends\" card",
                        "\"Share now\" buttons clicks", 
                        null, 
                        null);
                AppUtil.share(getActivity());
            }
        });
        
        card.findViewById(R.id.tv_share_card_notnow).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GlobPre.getIns(getActivity()).setShowFiveStarTipCount(-2);
                GaHelper.sendEvent(
                        getActivity(),
                        "Tutorials - \"Share with your friends\" card",
                        "\"Not now\" buttons clicks", 
                        null, 
                        null);
                removeCard(card);
            }
        });
        // Recorded so a later dismissCard or onSearch can remove this card.
        mCardNeedRemove = card;
        mListView.addHeaderView(card);
    }
    /**
     * show the five star card
     */
    private void showFiveStartCard(){
        final View card = LayoutInflater.from(getActivity()).inflate(R.layout.card_fivestar, null);
        card.findViewById(R.id.tv_five_star_card_confirm).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GaHelper.sendEvent(
                        getActivity(),
                        "Tutorials - \"Love App Lock\" card",
                        "\"Rate 5 stars\" buttons clicks", 
                        null, 
                        null);
                GlobPre.getIns(getApplicationContext()).setShowFiveStarTipCount(-1);
                // go play
                if (Utils.goEvaluation(getActivity())) {
                    if (Utils.isGPAvailable(getActivity())) {
                        new PlayGuideWindow(getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.about_not_has_browser,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        card.findViewById(R.id.tv_five_star_card_nope).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GaHelper.sendEvent(
                        getActivity(),
                        "Tutorials - \"Love App Lock\" card",
                        "\"Not now\" buttons clicks", 
                        null, 
                        null);
                // A count of 1 lets showSomeCard offer the rating card again once a week has
                // passed since it was shown.
                GlobPre.getIns(getApplicationContext()).setShowFiveStarTipCount(1);
                removeCard(card);
            }
        });
        mCardNeedRemove = card;
        mListView.addHeaderView(card);
    }
    
    private void removeCard(final View card){
        // Skips removal when the fragment is detached or finishing, when the list has no headers,
        // or when another card is still animating out.
        if(isFinishing()){
            return;
        }
        if(mListView.getHeaderViewsCount()<1){
            return;
        }
        if(isDoAnim){
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                isDoAnim = true;
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The header is removed only after the slide-out finishes, so the card stays
                // visible while it animates.
                mListView.removeHeaderView(card);
                mCardNeedRemove = null;
                isDoAnim= false;
            }
        });
        card.startAnimation(anim);
    }
	
	private void initView(){
		setTitle(R.string.menu_app_lock);
		showLoading();
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_pinnedListView);
		//loading app cache
		mICacheManagerImpl.load(new ICacheChangeListener<AppBean>() {

			@Override
			public void onCacheChange(List<AppBean> listContent) {
				// The load may finish after the fragment has left its activity, and the view calls
				// below would then have nothing valid to act on.
				if(isFinishing()){
					return;
				}
				removeLoading();
				mListView.setVisibility(View.VISIBLE);
				if(mAdapter == null){
					LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.list_item_anim));
					controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
					controller.setDelay(0.2f);
					// The listener's list must be an ArrayList, or this cast throws.
					mAdapter = new AppsListAdapter(getApplicationContext(), (ArrayList<AppBean>) listContent, 
							new AppsListAdapter.OnClickStatusButtonListener() {
								
								@Override
								public void onClickStatusButton(View v, AppBean bean) {
									if (bean != null) {
										// The bean's current lock flag decides the database
										// change: locked apps get a row, and any other state
										// deletes the row by package name.
										if (bean.bLocked()) {
											mAppLockDao.insert(bean);
											GaHelper.sendEvent(
									                getActivity(),
									                "App Lock",
									                "\"Lock\" button clicks", 
									                bean.pkgName, 
									                null);
										} else {
											mAppLockDao.delete(bean.pkgName);
											GaHelper.sendEvent(
									                getActivity(),
									                "App Lock",
									                "\"Unlock\" button clicks", 
									                bean.pkgName, 
									                null);
										}
									}
									
								}
							});
					// The card is added only on the first binding, while the list has no adapter,
					// so that it is in place before the adapter is set.
					if(mListView.getAdapter()==null){
	                    showSomeCard();
	                }
	                mListView.setAdapter(mAdapter);
	                mListView.setLayoutAnimation(controller);
				}else{
				    // An adapter that already exists is reattached and given the new list instead
				    // of being rebuilt, so the entry animation does not run again.
				    mListView.setAdapter(mAdapter);
					mAdapter.refreshData((ArrayList<AppBean>) listContent);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	public void onSearch() {
		if (mListView != null) {
			if (mCardNeedRemove != null) {
				// Removes the card at once, with no animation, unlike removeCard.
				mListView.removeHeaderView(mCardNeedRemove);
				mCardNeedRemove = null;
			}
		}
	}
	
	private void showLoading(){
		ImageView loading = (ImageView) findViewById(R.id.main_list_loading_img);
		Animation loading_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);
		loading.setAnimation(loading_anim);
	}
	
	private void removeLoading(){
		ImageView loading = (ImageView) findViewById(R.id.main_list_loading_img);
		loading.clearAnimation();
		// Hiding the parent hides the loading image together with its container.
		findViewById(R.id.main_list_loading_img_parent).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setTitle(int stringID) {
	    TextView tx = (TextView) findViewById(R.id.action_bar_title_text);
	    if (tx!=null) {
	        tx.setText(stringID);
	    }
	};
}
