/*
 * Shows the pictures kept in the private vault in a grid under a large title, and lets the user
 * add, view, unhide or delete them. fullDate loads the list from SecretPicContentResolver when the
 * view is built, when any activity started with REQUEST_CODE returns, and when a scan event
 * arrives through mHandler. A long press opens an action mode. In that mode each tap toggles a
 * MediaBean's selected flag and its entry in mSelectedPicBeanMap, and the mode's buttons select
 * all, unhide through SecretMasterManager.decrypt, or delete through DeleteUtils. While the grid
 * scrolls, open and close drive TitleAnimation on a 4 ms timer, sliding the title under the action
 * bar and shrinking the add button with it.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.ActionMode.Callback;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.PictureListActivity;
import com.zenlanor.privacysecurity.PictureViewerActivity;
import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.PrivacySecurityEventManager;
import com.zenlanor.privacysecurity.adapter.SecretPictureListAdapter;
import com.zenlanor.privacysecurity.file.bean.DeleteUtils;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.file.resolver.SecretPicContentResolver;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterErrorUtil;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.secret.client.SecretMasterObserver;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.QuickReturnUtils;
import com.mm.applock.R;
import com.mm.applock.cmview.DrawerLayout;
import com.mm.applock.cmview.HeaderGridView;
import com.mm.applock.cmview.MyAlertDialog;
import com.mm.applock.cmview.MyProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@TargetApi(11)
@SuppressLint("NewApi")
public class PictureSafeFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener{
	private HeaderGridView mPicList;
	/**
	 * True while the selection action mode is active; item taps then toggle selection instead of
	 * opening the viewer.
	 */
	private boolean isEdit=false;
	/**
	 * Set once the header's top padding has been applied for the current view; onCreateView resets
	 * it.
	 */
	private boolean bPadding=false;
	private SecretPictureListAdapter listAdapter;
	private List<MediaBean> secretPicPathList;
	/**
	 * Selected pictures keyed by picture id; fullDate replaces it with an empty map each time it
	 * loads a non-empty list.
	 */
	private Map<String,MediaBean> mSelectedPicBeanMap;
	/**
	 * First visible grid position, updated on every scroll and restored with setSelection after a
	 * reload.
	 */
	private int mPicIndex=0;
	private ImageView mAddPic;
	private ActionMode mMode;
	private DrawerLayout mDrawerLayout;
	private MyProgressBar mProgressBar;
	/**
	 * Guards against repeated "Got it" taps while the card animation runs.
	 */
	private boolean isCardMoving=false;
	private static final int HANDLER_REFRESH_FOLDER = 2;
	/**
	 * While this or isRunningDelete is set, both dialogs and check-all refuse to start another
	 * job; the add button checks only this flag.
	 */
	private boolean isRunningUnLock=false;
	private boolean isRunningDelete=false;
	private PrivacySecurityEventListener mEventlistener;
	private TextView mTitleTextView;
	private View mTitleView;
	private View mHeaderView;
	private ImageFetcher mFetcher;
	private View mCard;
	private int mScreenWidth;
	/**
	 * Half the add drawable's height, used to centre the button on the title's bottom edge.
	 */
	private int mAddradius;
	
	public static final int GROUP_ID = 1;
	/**
	 * Menu item ids, also used as each item's order in the action mode menu.
	 */
	public static final int ITEM_CHECK_ALL = 1;
	public static final int ITEM_UNLOCK = 2;
	public static final int ITEM_DELETE = 3;
	/**
	 * Used for both the picker and the viewer, so returning from either one reloads the list.
	 */
	private static final int REQUEST_CODE=100;
	public static final int RESULT_CODE=200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen width in pixels, handed to the adapter when it is built.
		mScreenWidth=getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GaHelper.sendEvent(getActivity(), "Screen is started", "Photo Vault", "None", null);
		GaHelper.sendScrean(getActivity(), "Photo Vault");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Obtains the shared manager before the view is built; onDestroyView releases it.
		SecretMasterManager.getInstance();
		View view=super.onCreateView(inflater, container, savedInstanceState);
		// Each view gets its own fetcher; the scroll listener toggles its pause flag on flings.
		mFetcher = new ImageFetcher(getApplicationContext());
		mFetcher.setImageFadeIn(true);
		// A new view gets its own header.
		mHeaderView=null;
		bPadding=false;
		initTitle();
		initView();
		fullDate();
		return view;
	}
	
	private void initTitle(){
		mTitleView=findViewById(R.id.title_layout);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_safe_picture_list;
	}

	private void fullDate(){
		// When the list is null or empty, only the empty page is shown, and the adapter and
		// selection map from the last non-empty load stay in place.
		secretPicPathList=SecretPicContentResolver.getIns(getActivity()).getSecretPicPathList();
		showCardView();
		if(secretPicPathList!=null&&secretPicPathList.size()>0){	
			listAdapter=new SecretPictureListAdapter(getActivity(), secretPicPathList,mFetcher,mScreenWidth);
			mPicList.setAdapter(listAdapter);
			mPicList.setSelection(mPicIndex);
			mSelectedPicBeanMap=new HashMap<String, MediaBean>();
			findViewById(R.id.rl_empty_page).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rl_empty_page).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds the header once per view. Its top padding equals the title height so the first row starts
	 * below the overlaid title; the padding is applied only when no card is shown.
	 */
	private void showCardView(){
		// On API 11 and lower the grid gets no header at all.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			if(mHeaderView==null){
				mHeaderView=View.inflate(getApplicationContext(), R.layout.picture_safe_header, null);
				mPicList.addHeaderView(mHeaderView);
			}
			if(!bPadding&&mCard==null){
				mHeaderView.setPadding(0, (int)getResources().getDimension(R.dimen.picture_title_height), 0, 0);
				bPadding=true;
			}
		}
	}
	
	private void initView() {
		// The drawer layout belongs to the host activity, not to this fragment's view.
		mDrawerLayout = (DrawerLayout) getSherlockActivity().findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mPicList=(HeaderGridView)findViewById(R.id.lv_safe_folder);
		findViewById(R.id.title_layout).setOnClickListener(this);
		// The activity's bar is made transparent and its divider hidden; the fragment's own title
		// view is what slides beneath it.
		findViewById(R.id.custom_actionbar).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.action_bar_line).setVisibility(View.GONE);
		mProgressBar=(MyProgressBar)findViewById(R.id.unlock_progressbar);
		mAddPic=(ImageView)findViewById(R.id.iv_add_pic);
		mTitleTextView=(TextView)findViewById(R.id.pic_safe_title);
		mPicList.setOnScrollListener(new OnScrollListener() {
			// lastY is the previous scroll offset, distance the movement summed in one direction,
			// and bShowed whether the grid has once passed the collapse threshold.
			private int lastY=0;
			private boolean bShowed=false;
			private int distance=0;
			private int mActionBarHeight=0;
			private float titleHeight=0;
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Heights are read lazily here, so until the first scroll-state change they stay 0
				// and the collapse threshold is 0.
				initPx();
				// The fetcher's pause flag is set only during a fling and cleared for every other
				// state.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					mFetcher.setPauseWork(true);
				} else {
					mFetcher.setPauseWork(false);
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mPicIndex=firstVisibleItem;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					int scrollY=QuickReturnUtils.getScrollY(mPicList);
					
					int dis=(scrollY-lastY);
					
					// Past the point where the title would clear the action bar, it collapses or
					// expands only after more than 20 px of movement in one direction. A change of
					// direction restarts the sum from the latest delta. For deltas 8, 7, 9:
					// distance becomes 8, then 15, then 24, which exceeds 20 and calls close.
					if(scrollY>titleHeight-mActionBarHeight){
						bShowed=true;
						if(dis>0&&distance>0){
							distance+=dis;
							if(distance>20){
								//hide
								close();
							}
						}else if(dis<0&&distance<0){
							distance+=dis;
							if(Math.abs(distance)>20){
								//show
								open();
							}
						}else distance=dis;
						
					}else if(bShowed){
						// Once the grid is back above the threshold after having passed it, the
						// title is expanded.
						open();
					}
					lastY=scrollY;
				}
			}
			
			private void initPx(){
				if(getActivity()==null)return;
				if(mActionBarHeight==0){
					mActionBarHeight=((SherlockFragmentActivity)getActivity()).getSupportActionBar().getHeight();
				}
				
				if(titleHeight==0){
					titleHeight=mTitleView.getHeight();
				}
			}
		});
		mPicList.setOnItemClickListener(this);
		mPicList.setOnItemLongClickListener(this);
		
		mAddPic.setOnClickListener(this);
		mEventlistener=new PrivacySecurityEventListener();
		// A listener is registered each time the view is built and unregistered in onDestroy; its
		// events go through mHandler.
		PrivacySecurityEventManager.getIns().registObserver(PrivacySecurityEventManager.EVENT_TAG_SECRET_FILE_SCAN, mEventlistener);
		findViewById(R.id.action_bar_title_text).setVisibility(View.GONE);
		float titleBottom=getResources().getDimension(R.dimen.picture_title_height);
		// The button is moved down by title height minus its radius so its centre sits on the
		// title's bottom edge. API 12+ uses translation and older versions use top padding.
		mAddradius=getResources().getDrawable(R.drawable.btn_add).getIntrinsicHeight()/2;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			mAddPic.setTranslationY(titleBottom-mAddradius);
		}else{
			mAddPic.setPadding(0, (int)(titleBottom-mAddradius), 0, 0);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_pic:
			// Blocked while an unhide runs. Opening the picker clears the selected flags and ends
			// selection mode.
			if(!isRunningUnLock){
				Intent intent=new Intent(getActivity(), PictureListActivity.class);
				startActivityForResult(intent, REQUEST_CODE);	
				getActivity().overridePendingTransition(R.animator.activityin, R.animator.activityout);
				recoverSelectState();
				isEdit=false;
				if(mMode!=null)mMode.finish();
			}
			
			break;
		case R.id.card_got_it:
			GaHelper.sendEvent(getActivity(), "Tutorials - card on Photo Vault", "\"Got it\" button clicks", null, null);
			// The preference is saved when the tap is handled, not when the animation ends.
			if(!isCardMoving){
				isCardMoving=true;
				if(getActivity()!=null){
					Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
					anim.setFillAfter(true);
					mCard.startAnimation(anim);
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The fragment may be gone by the time the animation ends.
							if(getActivity()==null||isFinishing())return;
							mPicList.removeHeaderView(mCard);
							// With the card removed, the header again takes the full title height
							// as its padding.
							mHeaderView.setPadding(0, (int)getResources().getDimension(R.dimen.picture_title_height), 0, 0);
							
						}
					});
				}
				GlobPre.getIns(getApplicationContext()).setPhotoValutCardVisible(false);
				
			}
			break;
		default:
			break;
		}
		
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return to this request code reloads the list, whatever the result code.
		if(requestCode==REQUEST_CODE){
			fullDate();
		}
	}
	
	@Override
	public void onDestroyView() {
		SecretMasterManager.getInstance().release();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops view references and job flags, and unregisters the scan listener added in
		// initView.
		mCard=null;
		mHeaderView=null;
		isRunningDelete=false;
		isRunningUnLock=false;
		PrivacySecurityEventManager.getIns().unregistObserver(PrivacySecurityEventManager.EVENT_TAG_SECRET_FILE_SCAN, mEventlistener);
	}
	
	/**
	 * startActionMode passes false to forbidOpenDrawer; onDestroyActionMode passes true.
	 */
	public void startActionMode() {
		isEdit=true;
		mMode= getSherlockActivity().startActionMode(new AnActionModeOfEpicProportions());
		mDrawerLayout.forbidOpenDrawer(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(isEdit){
			// While the card is shown and its preference is on, position 0 is ignored and position
			// 2 is taken as the first picture. Any other position reads its bean from the adapter.
			if(mCard!=null&&GlobPre.getIns(getApplicationContext()).bPhotoValutCardVisible()){
				if(position==0){
					return;
				}else if(position==2){
					// For position 2 the rl_choose mark is not toggled on the view; only the
					// adapter refresh below redraws it.
					MediaBean bean=secretPicPathList.get(0);
					bean.setbSelected(!bean.getbSelected());
					if(bean.getbSelected()){
						mSelectedPicBeanMap.put(bean.getPicId(), bean);
					}else{
						mSelectedPicBeanMap.remove(bean.getPicId());
					}
				}else{
					MediaBean bean=(MediaBean)parent.getItemAtPosition(position);
					bean.setbSelected(!bean.getbSelected());
					v.findViewById(R.id.rl_choose).setVisibility(bean.getbSelected()?View.VISIBLE:View.GONE);
					if(bean.getbSelected()){
						mSelectedPicBeanMap.put(bean.getPicId(), bean);
					}else{
						mSelectedPicBeanMap.remove(bean.getPicId());
					}
				}
			}else{
				// Without the card, position 0 is taken as the first picture.
				if(position==0){
					MediaBean bean=secretPicPathList.get(0);
					bean.setbSelected(!bean.getbSelected());
					if(bean.getbSelected()){
						mSelectedPicBeanMap.put(bean.getPicId(), bean);
					}else{
						mSelectedPicBeanMap.remove(bean.getPicId());
					}
				}else{
					MediaBean bean=(MediaBean)parent.getItemAtPosition(position);
					bean.setbSelected(!bean.getbSelected());
					v.findViewById(R.id.rl_choose).setVisibility(bean.getbSelected()?View.VISIBLE:View.GONE);
					if(bean.getbSelected()){
						mSelectedPicBeanMap.put(bean.getPicId(), bean);
					}else{
						mSelectedPicBeanMap.remove(bean.getPicId());
					}
				}
			}
			
			
			// The check-all icon shows checked only when the map holds as many ids as the list has
			// pictures.
			if(mSelectedPicBeanMap.size()==secretPicPathList.size()){
				mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_choose);
			}else{
				mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_normal);
			}
			listAdapter.notifyDataSetChanged();
		}else{
			// With the card, position 2 opens picture 0 and other positions are offset by 4, so
			// position 6 opens index 2.
			if(mCard!=null&&GlobPre.getIns(getApplicationContext()).bPhotoValutCardVisible()){
				if(getActivity()==null)return;
				// The viewer receives the whole list through the application object and the start
				// index as the "position" extra.
				Intent intent=new Intent(getActivity(), PictureViewerActivity.class);
				((PrivacySecurityApplication)getApplicationContext()).setSafefolderBean(secretPicPathList);
				if(position==0){
					return;
				}else if(position == 2){
					intent.putExtra("position", 0);
				}else{
					intent.putExtra("position", position-4);
				}
				startActivityForResult(intent, REQUEST_CODE);
			}else{
				if(getActivity()==null)return;
				Intent intent=new Intent(getActivity(), PictureViewerActivity.class);
				((PrivacySecurityApplication)getApplicationContext()).setSafefolderBean(secretPicPathList);
				// Without the card, positions 0 and 2 both open picture 0 and other positions are
				// offset by 2, so position 5 opens index 3.
				if(position==0){
					intent.putExtra("position", position);
				}else{
					intent.putExtra("position", position-2);
				}
				startActivityForResult(intent, REQUEST_CODE);
			}
			
		}
	}

	/**
	 * Clears the selected flag on every picture and redraws, but leaves mSelectedPicBeanMap as it
	 * is; unlockSelected relies on that to read the ids afterwards. Does nothing when the activity
	 * is finishing, or the map or list is null, or the map is empty.
	 */
	private void recoverSelectState() {
		if(isFinishing()||mSelectedPicBeanMap==null||secretPicPathList==null||mSelectedPicBeanMap.size()==0)return;
		if(mSelectedPicBeanMap!=null&&mSelectedPicBeanMap.size()>0){
			for(MediaBean imagebean:secretPicPathList){
				imagebean.setbSelected(false);
			}
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the three-button menu for selection mode and routes its buttons to the select-all,
	 * unhide and delete paths.
	 */
	private final class AnActionModeOfEpicProportions implements Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(GROUP_ID, ITEM_CHECK_ALL, ITEM_CHECK_ALL, R.string.photo_value_check_all)
							.setIcon(R.drawable.btn_appbar_select_normal)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					
			menu.add(GROUP_ID, ITEM_UNLOCK, ITEM_UNLOCK, R.string.photo_value_unlock)
							.setIcon(R.drawable.btn_appbar_l_unlock_dark)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			menu.add(GROUP_ID, ITEM_DELETE, ITEM_DELETE, R.string.photo_value_delete)
							.setIcon(R.drawable.btn_appbar_delete_dark)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing is changed on prepare; icons are set directly on the items instead.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if(item.getItemId()==ITEM_CHECK_ALL){
				if(isRunningDelete||isRunningUnLock)return true;
				if(secretPicPathList==null||secretPicPathList.size()<=0)return true;
				// The icon is set for the state selectAll is about to produce: all selected
				// becomes none, anything else becomes all.
				if(mSelectedPicBeanMap.size()==secretPicPathList.size()){
					item.setIcon(R.drawable.btn_appbar_select_normal);
				}else{
					item.setIcon(R.drawable.btn_appbar_select_choose);
				}
				selectAll();
			}else if(item.getItemId()==ITEM_UNLOCK){
				if(mSelectedPicBeanMap!=null&&mSelectedPicBeanMap.size()>0){
					showMoveOutDialog();
				}
			}else if(item.getItemId()==ITEM_DELETE){
				if(mSelectedPicBeanMap!=null&&mSelectedPicBeanMap.size()>0){
					showDeleteDialog();
				}
			}
			// Every button click is reported as handled.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			recoverSelectState();
			// Leaving the mode drops the selection, unless a running unhide still reads it.
			if(!isRunningUnLock&&mSelectedPicBeanMap!=null)mSelectedPicBeanMap.clear();
			isEdit=false;
			mDrawerLayout.forbidOpenDrawer(true);
		}
		
	}
	
	/**
	 * Toggles between all and none. With 3 of 5 selected, all 5 get their flag set and the map is
	 * rebuilt with every id; with 5 of 5, the flags and map are cleared.
	 */
	private void selectAll() {
		if(mSelectedPicBeanMap.size()==secretPicPathList.size()){
			mSelectedPicBeanMap.clear();
			for(MediaBean imagebean:secretPicPathList){
				imagebean.setbSelected(false);
			}
			listAdapter.notifyDataSetChanged();
		}else{
			for(MediaBean imagebean:secretPicPathList){
				imagebean.setbSelected(true);
			}
			listAdapter.notifyDataSetChanged();
			mSelectedPicBeanMap.clear();
			for(MediaBean imagebean:secretPicPathList){
				mSelectedPicBeanMap.put(imagebean.getPicId(), imagebean);
			}
		}
		 
	}

	private void showMoveOutDialog(){
		// Refuses while either job runs or nothing is selected.
		if(isRunningUnLock||isRunningDelete)return;
		if(mSelectedPicBeanMap==null||mSelectedPicBeanMap.size()<=0)return;
		if(getActivity()==null)return;
		MyAlertDialog.Builder alertDialog =new MyAlertDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.photovault_dialog_mouve_out_title);
		alertDialog.setMessage(R.string.move_to_out);
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						unlockSelected();
					}

				});
		alertDialog.setPositiveInFocuse();
		alertDialog.show();
	}
	/**
	 * Flags are cleared first while the map keeps its ids. The ids are then looked up as
	 * SecretInfo records and decrypted one by one.
	 */
	private void unlockSelected(){
		isRunningUnLock=true;
		mProgressBar.setVisibility(View.VISIBLE);
		recoverSelectState();
		List<String> ids=new ArrayList<String>();
		Iterator<Entry<String, MediaBean>> iter = mSelectedPicBeanMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
		 Map.Entry<String, MediaBean> entry = iter.next(); 
		 String key = entry.getKey().toString();  
		 ids.add(key);
		} 
		if(getActivity()==null)return;
		List<SecretInfo> infos=new SecretMasterResolver(getActivity()).findSecretInfoById(ids);
				
		SecretMasterManager.getInstance().decrypt(infos,new SecretMasterObserver() {
			@Override
			protected void onError(int state, SecretInfo info) {
				SecretMasterErrorUtil.getIns(getActivity()).showErrorToast(state, info, SecretMasterErrorUtil.ERROR_DECODE);
			}
			
			@Override
			protected void onComplete() {
				mProgressBar.setVisibility(View.GONE);
				// When the last picture has been moved out, the empty page appears and selection
				// mode ends.
				if(secretPicPathList.size()==0){
					findViewById(R.id.rl_empty_page).setVisibility(View.VISIBLE);
					mMode.finish();
				}
				// The map is cleared only here, once the whole batch has finished.
				mSelectedPicBeanMap.clear();
				isRunningUnLock=false;
			}
			

			@Override
			protected void onSingleStart(int total, int current,
					SecretInfo currentInfo) {
				// The maximum is set again for every file to the batch total.
				mProgressBar.setProgressMax(total); 
				mProgressBar.setMoveFilePath(currentInfo.originPath);
			}
			
			@Override
			protected void onSingleComplete(int total, int current,
					SecretInfo currentInfo) {
				if(isFinishing()||getActivity()==null)return;
				mProgressBar.setProgress(current);
				// Each finished file's bean is found in the map by id and removed from the list,
				// so the map must stay filled until onComplete.
				secretPicPathList.remove(mSelectedPicBeanMap.get(currentInfo.id));
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void showDeleteDialog(){
		if(isRunningDelete||isRunningUnLock)return;
		if(mSelectedPicBeanMap==null||mSelectedPicBeanMap.size()<=0)return;
		if(getActivity()==null)return;
		MyAlertDialog.Builder alertDialog =new MyAlertDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.photovault_dialog_delete_title);
		alertDialog.setMessage(R.string.delete_picture);
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.setPositiveButton(R.string.photo_value_delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFiles();
					}
				});
		alertDialog.setPositiveInWarning();
		alertDialog.show();
	}
	
	/**
	 * Collects pictures by their selected flag rather than from the map, so flags and map must
	 * agree; selectAll and onItemClick set both.
	 */
	private void deleteFiles(){
		isRunningDelete=true;
		List<MediaBean> selectBeans=new ArrayList<MediaBean>();
		for(MediaBean bean:secretPicPathList){
			if(bean.getbSelected()){
				selectBeans.add(bean);
			}
		}
		if(selectBeans.size()>0){
			mProgressBar.setVisibility(View.VISIBLE);
			// Batch size, fixed before deletion starts and used as the progress maximum.
			final int size=selectBeans.size();
			DeleteUtils utils=DeleteUtils.getIns(getApplicationContext());
			utils.addListener(new DeleteUtils.OnDeleteListener() {
				// Counts the pictures deleted in this batch.
				int currentCount=0;
				@Override
				public void onDeleteAll() {
					// This listener belongs to this batch only; later deletes (the viewer's too) are not its.
					utils.removeListener(this);
					// When nothing is left, selection mode ends and the empty page appears.
					if(secretPicPathList.size()==0){
						listAdapter.notifyDataSetChanged();
						mMode.finish();
						mProgressBar.setVisibility(View.GONE);
						findViewById(R.id.rl_empty_page).setVisibility(View.VISIBLE);
					}else{
						listAdapter.notifyDataSetChanged();
						mProgressBar.setVisibility(View.GONE);
						listAdapter.notifyDataSetChanged();
						recoverSelectState();
					}
					mSelectedPicBeanMap.clear();
					isRunningDelete=false;
				}

				@Override
				public void onDelete(MediaBean bean) {
					// Each deleted bean leaves the list, and progress shows the count against the
					// batch size, for example 2 of 5.
					secretPicPathList.remove(bean);
					currentCount++;
					mProgressBar.setProgressMax(size); 
					mProgressBar.setProgress(currentCount);
					mProgressBar.setMoveFilePath(bean.getFilePath());
				}
			});
			utils.deleteIms(selectBeans);
		}
		
	}

	/**
	 * 0 means idle, 1 expanding and 2 collapsing; each timer loop stops as soon as the other
	 * direction starts.
	 */
	private int scrollState=0;
	// Slides the title back into view step by step until it reaches its default position
	public void open(){
		// Calling open again while it is expanding starts no second loop.
		if(scrollState!=1){
			scrollState=1;
			if(anim==null)anim=new TitleAnimation();
			final Handler handler=new Handler();
	        Runnable runnable=new Runnable() {
	        	int count=1;
	        	
	            @Override
	            public void run() {
	        		if(scrollState==2)return;
	        		// count/30 and count/2 use integer division, so below count 30 each step is
	        		// 1.8 raised to count/2. That gives 1 px for count 1, 1.8 for counts 2 and 3,
	        		// 3.24 for 4 and 5, and about 5.8 for 6. The loop ends when scroll reports the
	        		// limit.
	        		if(!anim.scroll(-(float) Math.pow(1.8+count/30, count/2))){
	        			scrollState=0;
	        		}else{
	        			count++;
	        			// Re-posted every 4 ms on a handler bound to the thread that called open.
	        			handler.postDelayed(this, 4);
	        		}
	            }
	        };
	        handler.postDelayed(runnable, 4);
		}
	}
	
	// Slides the title up under the action bar step by step
	public void close(){
		if(scrollState!=2){
			if(anim==null)anim=new TitleAnimation();
			scrollState=2;
			final Handler handler=new Handler();
	        Runnable runnable=new Runnable() {
	        	int count=1;
	        	
	            @Override
	            public void run() {
	            	if(scrollState==1)return;
	            	// Mirrors open with positive steps, which move the title up.
	            	if(!anim.scroll((float) Math.pow(1.8+count/30, count/2))){
	            		scrollState=0;
	            	}else{
	            		count++;
	        			handler.postDelayed(this, 4);
	        		}
	            }
	        };
	        handler.postDelayed(runnable, 4);
		}
		
	}
	
	private TitleAnimation anim;
	/**
	 * Moves the title by translation between its starting offset and mActionBarHeight -
	 * titleHeight. It also fits the add button's position and scale and the title's text size to
	 * how far the title has moved.
	 */
	class TitleAnimation{
		private int mActionBarHeight=0;
		private float defalutTitleY=0;
		private float titleHeight=0;
		
		/**
		 * Title text sizes in sp at the collapsed and expanded ends.
		 */
		private float mTextDefalutSize=18;
    	private float mTextLargeSize=23;
    	
    	public TitleAnimation(){
    		initPx();
    	}
		
		/**
		 * Heights are read once, when the object is built on the first open or close; the title's
		 * starting translation is captured at the same time.
		 */
		private void initPx(){
			if(getActivity()==null)return;
			if(mActionBarHeight==0){
				mActionBarHeight=((SherlockFragmentActivity)getActivity()).getSupportActionBar().getHeight();
			}
			
			if(titleHeight==0){
				titleHeight=mTitleView.getHeight();
				defalutTitleY=mTitleView.getTranslationY();
			}
		}
		
		public boolean scroll(float distanceY){
			// Returns false without moving when the title is already at the limit in the requested
			// direction; positive distances move it up.
			if((distanceY<0&&mTitleView.getTranslationY()>=0)||(distanceY>0&&(mTitleView.getTranslationY()<=(mActionBarHeight-titleHeight)))) 
				return false;
			float titleY=mTitleView.getTranslationY()-distanceY;
			// The new position is clamped between the starting offset and the collapsed limit.
			if(titleY>=defalutTitleY){
				titleY=defalutTitleY;
			}
			if(titleY<=(mActionBarHeight-titleHeight)){
				titleY=mActionBarHeight-titleHeight;
			}
			mTitleView.setTranslationY(titleY);
			
			// With action bar 48 and title 148 the limit is -100. At titleY -50, percent is 0.5,
			// scale is 1 - 0.65 = 0.35, and the text is 18 + 5 * 0.5 = 20.5 sp.
			float percent=Math.abs(titleY)/Math.abs(mActionBarHeight-titleHeight);
			float scale=(float) (1-percent*1.3);
			
			// Keeps the button centred on the title's moving bottom edge.
			mAddPic.setTranslationY(titleHeight+titleY-mAddradius);
			// Scale reaches 0 once percent passes 1/1.3, about 77% of the way, and is held at 0
			// beyond that.
			if(scale>0){
				mAddPic.setScaleX(scale);
				mAddPic.setScaleY(scale);
			}else{
				mAddPic.setScaleX(0);
				mAddPic.setScaleY(0);
			}
			
			float textsize=mTextLargeSize-mTextDefalutSize;
			float finalSize=mTextDefalutSize+textsize*(1-percent);
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
			
			return true;
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press outside selection mode starts it and gives short haptic feedback.
		if(!isEdit){
			startActionMode();
			isEdit=true;
			Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Waits 100 ms, vibrates for 100 ms, and with -1 plays the pattern once.
			long[] pattern = {100, 100};
			vibrator.vibrate(pattern, -1);
		}
		return false;
	}
	
	/**
	 * Receives scan events and forwards each one to mHandler as a refresh message.
	 */
	private class PrivacySecurityEventListener implements PrivacySecurityEventManager.PrivacySecurityEventObserver {

		@Override
		public void onEvent(String eventTag) {
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FOLDER);
		}

	}
	
	/**
	 * Created with the fragment, so it is bound to the constructing thread's looper and fullDate
	 * runs there whatever thread raised the event.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==HANDLER_REFRESH_FOLDER){
				fullDate();
			}
		}
	};
}
