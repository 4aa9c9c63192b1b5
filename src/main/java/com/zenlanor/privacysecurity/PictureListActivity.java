/*
 * Shows the device's pictures as a grid, one folder at a time, and encrypts the ones the user
 * picks through SecretMasterManager. loadPictureGroup reads the folder list in the background,
 * shows the first folder and fills the action bar's list navigation, whose selections swap in
 * another folder and adapter. A tap either encrypts one picture at once or, in edit mode started
 * by the edit item or a long press, toggles it in mEncryptFilePaths, the shared list that the
 * check-all and lock items, lockPictures and SecretMasterListner all read. When encryption
 * completes, the encrypted items leave the folder's list and the screen finishes.
 */
package com.zenlanor.privacysecurity;

import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.adapter.PictureListAdapter;
import com.zenlanor.privacysecurity.adapter.PictureSelectListAdapter;
import com.zenlanor.privacysecurity.file.bean.FolderBean;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.file.resolver.NativePicContentResolver;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterErrorUtil;
import com.zenlanor.privacysecurity.secret.client.SecretInfoFactory;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.secret.client.SecretMasterObserver;
import com.zenlanor.privacysecurity.utils.MyAsyncTask;
import com.mm.applock.R;
import com.mm.applock.cmview.MyProgressBar;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener ,AdapterView.OnItemLongClickListener{

	private GridView gv_imgs_list;
    /**
     * Filled by the loading task off the main thread; its order matches the positions of the
     * navigation list.
     */
    protected List<FolderBean> nativePicFolderBeanList;
    /**
     * Folder currently shown in the grid; null until loading finds at least one folder.
     */
    private FolderBean folderBean;
	private PictureListAdapter listAdapter;
	private SecretMasterManager instance;
	/**
	 * Pictures chosen for encryption; created empty in fullDate and shared by taps, check-all,
	 * lockPictures and the completion callback.
	 */
	private List<MediaBean> mEncryptFilePaths;
	/**
	 * Set once an encrypt call is issued and cleared on completion or destroy; while set,
	 * lockPictures and check-all do nothing.
	 */
	private boolean isRunningLock = false;
	private MyProgressBar mProgressBar;
	private int mScreeenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);
		setPadding(findViewById(R.id.pictrue_list_root));
        mFetcher = new ImageFetcher(getApplicationContext());
        mFetcher.setImageFadeIn(true);
		// Set before fullDate starts the loading task, which builds the adapter with it.
		mScreeenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		initView();
		fullDate();
		instance = SecretMasterManager.getInstance();

	}
	
	
	private void initView(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle("");
		gv_imgs_list = (GridView) findViewById(R.id.gv_imgs_list);
		mProgressBar = (MyProgressBar) findViewById(R.id.progressbar);

		gv_imgs_list.setOnItemClickListener(this);
		gv_imgs_list.setOnItemLongClickListener(this);
		gv_imgs_list.setOnScrollListener(this);
        gv_imgs_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses during a fling and resumes on any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    mFetcher.setPauseWork(true);
                } else {
                    mFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
	}
	
	private void fullDate(){
		 mEncryptFilePaths = new ArrayList<MediaBean>();
		 loadPictureGroup();
	}

	/**
	 * Ids for the options menu and the edit action mode; ITEM_EDIT and ITEM_CHECK_ALL share the
	 * value 1 but belong to different menus.
	 */
	public static final int GROUP_ID = 1;
	public static final int ITEM_EDIT = 1;
	public static final int ITEM_CHECK_ALL = 2;
	public static final int ITEM_LOCK = 3;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(GROUP_ID, ITEM_EDIT, 1, R.string.action_bar_edit);
		item.setIcon(R.drawable.btn_appbar_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// After the action mode starts, the call still falls through to super because the id is
		// not home.
		if(item.getItemId() == ITEM_EDIT){
			startActionMode();
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onClick(View v) {
	}

	private void lockPictures() {

		// Does nothing while a batch is running or when nothing is selected.
		if (isRunningLock || mEncryptFilePaths==null || mEncryptFilePaths.size()<=0)
			return;

		List<SecretInfo> secretInfos = new ArrayList<SecretInfo>();
		for (MediaBean pathBean : mEncryptFilePaths) {
		    SecretInfo info;
		    // Videos get the BEHEAD arithmetic with the video format; every other picture gets XOR
		    // with the image format.
		    if(pathBean.isbVideo()){
                info = SecretInfoFactory.generateSecretInfo(pathBean.getFilePath(),
                        SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD,
                        SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO);
            }else{
                info = SecretInfoFactory.generateSecretInfo(pathBean.getFilePath(),
                        SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR,
                        SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE);
            }
			secretInfos.add(info);
		}

		mProgressBar.setVisibility(View.VISIBLE);
		instance.encrypt(secretInfos, new SecretMasterListner());


		// Set after the call returns; the listener's onComplete clears it.
		isRunningLock = true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon,
			long id) {
		MediaBean imageBean = (MediaBean) parent
				.getItemAtPosition(positon);
		if(isEdit){

			if (imageBean.getbSelected()) {
				imageBean.setbSelected(false);
			} else {
				imageBean.setbSelected(true);
			}

			// Membership in mEncryptFilePaths follows the rl_choose marker: showing it adds the
			// picture, hiding it removes it.
			if(view.findViewById(R.id.rl_choose).getVisibility() == View.GONE){
				view.findViewById(R.id.rl_choose).setVisibility(View.VISIBLE);
				mEncryptFilePaths.add(imageBean);
			}else{
				view.findViewById(R.id.rl_choose).setVisibility(View.GONE);
				mEncryptFilePaths.remove(imageBean);
			}
			
			// Check-all state follows the count: with 3 pictures in the folder and 2 selected,
			// tapping the third makes both sizes 3, so the folder is marked selected and item 0,
			// check-all, shows its chosen icon.
			if(mEncryptFilePaths.size() == folderBean.getMediaBeans().size()){
				folderBean.setbSelect(true);
				mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_choose);
			}else{
				folderBean.setbSelect(false);
				mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_normal);
			}
			listAdapter.notifyDataSetChanged();
		}else{
			// Outside edit mode a single tap adds that picture and encrypts it straight away.
			mEncryptFilePaths.add(imageBean);
			lockPictures();
		}
		
	}


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        folderBean.setbPreLoaded(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // While hidden, pending image work stops early and the cache is written out; onResume lets
        // work continue.
        if (mFetcher != null) {
            mFetcher.setPauseWork(false);
            mFetcher.setExitTasksEarly(true);
            mFetcher.flushCache();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFetcher != null) {
            mFetcher.closeCache();
        }
		isRunningLock = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFetcher != null) {
            mFetcher.setExitTasksEarly(false);
        }
    }

    private ImageFetcher mFetcher;

    @Override
	protected void onStop() {
		super.onStop();
        // Leaving the screen releases the encryption manager and ends the activity, so it is never
        // resumed later.
        SecretMasterManager.getInstance().release();
		finish();
	}
	
	private void loadPictureGroup(){
		// Nothing loads unless external storage is mounted, which leaves the grid empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			new MyAsyncTask() {
				@Override
				public void onPreExecute() {
					PictureListActivity.this.showLoading();
				};
				
				@Override
				public void onPostExecute() {
					
					// Back on the UI thread the folder list becomes the action bar's navigation
					// list, and picking an entry goes to MyOnNavigationListener.
					getSupportActionBar().setListNavigationCallbacks(new PictureSelectListAdapter(getApplicationContext(), nativePicFolderBeanList), new MyOnNavigationListener());
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
					
					gv_imgs_list.setAdapter(listAdapter);

					PictureListActivity.this.removeLoading();
				};
				
				@Override
				public void doInBackground() {
                    NativePicContentResolver picContentResolver = NativePicContentResolver.getIns(getApplicationContext());
                    nativePicFolderBeanList = picContentResolver.getNativePicPathList();
                    // With no folders, folderBean and listAdapter stay null and the grid is given
                    // no adapter.
                    if (nativePicFolderBeanList!=null && nativePicFolderBeanList.size()>0){
                        folderBean = nativePicFolderBeanList.get(0);
                        listAdapter = new PictureListAdapter(getApplicationContext(),folderBean,mFetcher,mScreeenWidth,gv_imgs_list);
                    }
				}
			}.execute();
		}
	}

	
	private void showLoading() {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void removeLoading() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	private ActionMode mMode;
	public boolean isEdit;
	
    /**
     * Edit-mode callback: adds the check-all and lock items, and on close clears the selection and
     * leaves edit mode.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	// Check-all is added first, so getItem(0) elsewhere always refers to it.
        	MenuItem item = menu.add(GROUP_ID, ITEM_CHECK_ALL, 1, R.string.photo_value_check_all);
    		item.setIcon(R.drawable.btn_appbar_select_normal).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    		item = menu.add(GROUP_ID, ITEM_LOCK, 2, R.string.photo_value_lock);
    		item.setIcon(R.drawable.btn_appbar_l_lock_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }
       
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if(folderBean != null){
            	if(item.getItemId() == ITEM_CHECK_ALL){
            		if(!isRunningLock){
            			// Toggles: a folder already fully selected is cleared; otherwise every
            			// picture is marked and copied into mEncryptFilePaths.
            			if(folderBean.isbSelect()){
                    		mEncryptFilePaths.clear();
                    		mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_normal);
            				folderBean.setbSelect(false);
                    		List<MediaBean> imageBeans = folderBean.getMediaBeans();
                    		for (MediaBean imageBean : imageBeans) {
                				imageBean.setbSelected(false);
                			}
                    		listAdapter.notifyDataSetChanged();
                    	}else{
                    		folderBean.setbSelect(true);
                    		List<MediaBean> imageBeans = folderBean.getMediaBeans();
                    		for (MediaBean imageBean : imageBeans) {
                				imageBean.setbSelected(true);
                			}
                    		listAdapter.notifyDataSetChanged();
                    		mEncryptFilePaths.clear();
                    		mEncryptFilePaths.addAll(folderBean.getMediaBeans());
                    		if (mMode != null){
                                mMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_choose);
                            }
                    	}
            		}

            		return true;
            	} else if(item.getItemId() == ITEM_LOCK){
            		lockPictures();
            	}
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	recoverSelectState();
            isEdit = false;
        }
    }


	class MyOnNavigationListener implements ActionBar.OnNavigationListener{

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			showLoading();
			// Switches folders by building a fresh adapter for the chosen position; returning
			// false reports the event as not handled.
			folderBean =  nativePicFolderBeanList.get(itemPosition);
			listAdapter = new PictureListAdapter(getApplicationContext(),folderBean,mFetcher,mScreeenWidth,gv_imgs_list);
			gv_imgs_list.setAdapter(listAdapter);
			removeLoading();
			return false;
		}
		
	}
	
	public void startActionMode() {
		// isEdit is set before the mode starts, so taps count as selections from the start.
		isEdit = true;
		mMode = startActionMode(new AnActionModeOfEpicProportions());
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press only starts edit mode and vibrates once, and only when not already editing;
		// returning false leaves the press unconsumed.
		if(!isEdit){
			startActionMode();
			isEdit = true;
			final Vibrator vibrator=(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
			long [] pattern = {100,100}; // OFF/ON/OFF/ON...震动持续毫秒
			vibrator.vibrate(pattern, -1); // -1：不重复  0：一直震动
		}
		return false;
	}
	
	private void recoverSelectState(){
		// Returns early when nothing is selected; otherwise every selected picture is unmarked,
		// the list emptied and the folder's check-all flag cleared.
		if(mEncryptFilePaths==null || mEncryptFilePaths.size() ==0 || mEncryptFilePaths.size()<=0)
			return;

		for (MediaBean imageBean : mEncryptFilePaths) {
			imageBean.setbSelected(false);
		}
		listAdapter.notifyDataSetChanged();
		mEncryptFilePaths.clear();
		folderBean.setbSelect(false);
	}


	 /**
	  * Receives encryption progress from SecretMasterManager and drives the progress bar; each
	  * error shows a toast for the item that failed.
	  */
	 private class SecretMasterListner extends SecretMasterObserver {

        @Override
        protected void onSingleStart(int total, int current, SecretInfo currentInfo) {
            // The maximum is set again at each item's start from the reported total.
            mProgressBar.setProgressMax(total);
            mProgressBar.setMoveFilePath(currentInfo.originPath);
        }

        @Override
        protected void onSingleComplete(int total, int current, SecretInfo currentInfo) {
            mProgressBar.setProgress(current);
        }

        @Override
        public void onError(int state, SecretInfo info) {
            SecretMasterErrorUtil
                    .getIns(PictureListActivity.this)
                    .showErrorToast(state, info, SecretMasterErrorUtil.ERROR_ENCRYPT);
        }

        @Override
        public void onComplete() {
            mProgressBar.setVisibility(View.GONE);
            isRunningLock = false;

			// Keeps only pictures whose path matches none in mEncryptFilePaths, so encrypted ones
			// leave the folder; 5 pictures with 2 encrypted leave 3.
			List<MediaBean> imageBeans = folderBean.getMediaBeans();
			List<MediaBean> refreshImageBeans = new ArrayList<MediaBean>();
			for (MediaBean imageBean : imageBeans) {
				boolean isremove = false;
				for (MediaBean encryptImageBean : mEncryptFilePaths) {

					if(imageBean.getFilePath().equals(encryptImageBean.getFilePath())){
						isremove = true;
						break;
					}
				}
				if(isremove == false){
					refreshImageBeans.add(imageBean);
				}
			}

			folderBean.setMediaBeans(refreshImageBeans);
			listAdapter.notifyDataSetChanged();
            PictureListActivity.this.finish();
        }
    }

}
