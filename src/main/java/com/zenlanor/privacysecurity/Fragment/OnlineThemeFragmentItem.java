/*
 * Shows featured online themes in a grid. The list comes from the application object's cached
 * list, or from ThemeJsonAsyncTask when that cache is null or empty. A connectivity receiver,
 * registered in onCreateView and unregistered in onDestroyView, reloads the list when the network
 * returns while the grid is hidden. Tapping a theme hands themeArray to the application object and
 * opens OnlineThemeViewerActivity at that position. Both setAdapter and an APPLY_RESULT refresh
 * the NativeThemeFragmentItem held at index 1 of the fragment manager.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlanor.privacysecurity.OnlineThemeViewerActivity;
import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.adapter.FeaturedThemeListAdapter;
import com.zenlanor.privacysecurity.theme.ThemeJsonAsyncTask;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.utils.NetworkUtil;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is used to show featured themes
 *
 */
public class OnlineThemeFragmentItem extends BaseFragment {
	private FeaturedThemeListAdapter listAdapter;
	private GridView mGridView;
	private ImageFetcherForLoader mImageFetcher;
	private int mScreenWidth;

	private static final int REQUEST_CODE = 1;

	/**
	 * Result code that makes onActivityResult refresh the local theme fragment.
	 */
	public static final int APPLY_RESULT = 2;

	/**
	 * Rebuilt on each non-null setAdapter call; it is null before the first load.
	 */
	private List<Theme> themeArray;
	/**
	 * Both set only inside mReceiver.
	 */
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;

	public void setImageLoader(ImageFetcherForLoader imageFetcher) {
		this.mImageFetcher = imageFetcher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (getActivity() != null) {
			// Paired with the unregister in onDestroyView.
			getActivity().registerReceiver(mReceiver, filter);
		}

		mGridView = (GridView) findViewById(R.id.gv_theme_list);

		setListener();
		// Called after mGridView is found, since fullDate changes its visibility.
		fullDate();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void setListener() {
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								OnlineThemeViewerActivity.class);
						intent.putExtra("position", position);
						// The list goes through the application object rather than the intent; the
						// position extra indexes into it.
						PrivacySecurityApplication p = (PrivacySecurityApplication) getApplicationContext();
						p.setViewerThemes(themeArray);
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
	}

	public void fullDate() {
		boolean isNetWorkOk = NetworkUtil.isNetworkAvailable(getActivity());
		if (!isNetWorkOk) {
			// Offline, the grid is made INVISIBLE; the receiver treats a grid that isn't visible
			// as needing a reload.
			findViewById(R.id.iv_wifi).setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.iv_wifi).setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			List<ClassicalThemeDecorator> result = ((PrivacySecurityApplication) getApplicationContext())
					.getOnlineThemes();
			// The cached list is reused; only a null or empty cache starts a download.
			if (result == null || result.size() <= 0) {
				new ThemeJsonAsyncTask(getApplicationContext()) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoading();
					}

					@Override
					protected void onPostExecute(
							List<ClassicalThemeDecorator> result) {
						removeLoading();
						// A null result is still cached and passed on; setAdapter then leaves the
						// grid unchanged but still refreshes the local fragment.
						if (!OnlineThemeFragmentItem.this.isFinishing()) {
							((PrivacySecurityApplication) getApplicationContext())
									.setOnlineThemes(result);
							setAdapter(result);
						}
					}
				}.execute();
			} else {
				setAdapter(result);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_theme_list;
	}

	private void showLoading() {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void removeLoading() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == APPLY_RESULT) {
			// Casts the second fragment in the manager's list directly, without the instanceof
			// check that setAdapter uses.
			NativeThemeFragmentItem childFragment = (NativeThemeFragmentItem) getFragmentManager()
					.getFragments().get(1);
			childFragment.fullDate();

		}
	}
	
	/**
	 * Marks each theme whose package name matches as downloaded and saves it. Does nothing when no
	 * list has loaded yet. The casts hold because setAdapter fills themeArray only from
	 * ClassicalThemeDecorator items.
	 */
	public void addThemeInfoToDB(String pkgName) {
		if (themeArray == null || themeArray.size() == 0) {
			return;
		}
		for (int i = 0; i < themeArray.size(); i++) {
			if (((ClassicalThemeDecorator) themeArray.get(i)).getPackageName()
					.equals(pkgName)) {
				((ClassicalThemeDecorator) themeArray.get(i)).setDownLoad(true);
				ClassicalThemeServerImpl.getIns(getApplicationContext())
						.saveClassicalTheme(themeArray.get(i));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (getActivity() != null) {
					connectivityManager = (ConnectivityManager) getActivity()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// getActiveNetworkInfo returns null when there is no active network, which the
					// check below skips.
					info = connectivityManager.getActiveNetworkInfo();
					// Back on the network after the no-network view: load the list.
					if (info != null) {
						// Reloads only when the grid is not visible, meaning the offline view is
						// showing; connectivity changes while the list is shown rebuild nothing.
						if (info.isAvailable() && mGridView.getVisibility() != View.VISIBLE) {
							fullDate();
						}
					}
				}
			}
		}
	};

	private void setAdapter(List<ClassicalThemeDecorator> result) {
		if (result != null) {
			// A fresh list each time, so the viewer and the adapter share the newest copy.
			themeArray = new ArrayList<Theme>();
			themeArray.addAll(result);
			if (getActivity() != null && !getActivity().isFinishing()) {
				listAdapter = new FeaturedThemeListAdapter(getActivity(),
						mImageFetcher, themeArray, mScreenWidth);
				mGridView.setAdapter(listAdapter);
			}
		}

		if (getActivity() != null && !getActivity().isFinishing()) {
			// The index 1 fragment is refreshed only when it is a NativeThemeFragmentItem, and
			// this happens even when result is null.
			Fragment frag = getFragmentManager().getFragments().get(1);
			if (frag instanceof NativeThemeFragmentItem) {
				NativeThemeFragmentItem childFragment = (NativeThemeFragmentItem) frag;
				childFragment.fullDate();
			}
		}
	}

}
