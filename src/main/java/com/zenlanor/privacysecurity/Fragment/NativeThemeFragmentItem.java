/*
 * Shows the locally installed themes in a grid and opens ThemeApplyActivity for a tapped one. The
 * owner supplies the image fetcher through setImageLoader. fullDate runs on every onStart,
 * creating LocalThemeListAdapter once and afterwards swapping in a fresh list from
 * CustomThemeServerImpl. OnlineThemeFragmentItem also calls fullDate here to refresh this grid. A
 * confirm dialog deletes a theme, either by uninstalling a classical theme's package or by
 * removing a custom theme through the server.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlanor.privacysecurity.ThemeApplyActivity;
import com.zenlanor.privacysecurity.adapter.LocalThemeListAdapter;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.theme.server.CustomThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageCacheForLoader;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

import java.util.List;

public class NativeThemeFragmentItem extends BaseFragment {
	private GridView mGridView;
	private ImageFetcherForLoader mFetcher;
	private LocalThemeListAdapter listAdapter;
	/**
	 * Request code used when starting ThemeApplyActivity.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Display width in pixels, passed to the adapter.
	 */
	private int mScreenWidth ;

	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * The adapter receives whichever fetcher is set when fullDate first creates it.
	 */
	public void setImageLoader(ImageFetcherForLoader fetcher) {
		this.mFetcher = fetcher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// image cache
		ImageCacheForLoader.ImageCacheParams cacheParams = new ImageCacheForLoader.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);

		mGridView = (GridView) findViewById(R.id.gv_theme_list);
		setListener();
		mScreenWidth = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		return view;
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning from ThemeApplyActivity reloads the grid.
		fullDate();
		super.onStart();
	}

	private void setListener() {
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 always opens the default theme without reading an item.
						if (position == 0) {
							Intent intent = new Intent(getActivity(),
									ThemeApplyActivity.class);
							intent.putExtra("theme_type", Theme.DEFAULT_THEME);
							startActivityForResult(intent, REQUEST_CODE);
						} else {
							Object item = parent.getItemAtPosition(position);
							if (item != null) {
								Intent intent = new Intent(getActivity(),
										ThemeApplyActivity.class);
								Theme theme = (Theme) item;
								if (theme.getThemeType() == Theme.CLASSICAL_THEME) {
									// A classical theme is sent as ClassicalThemeDecorator and
									// anything else as CustomThemeInfo, both under the same
									// "theme" extra, with theme_type telling them apart.
									ClassicalThemeDecorator t = (ClassicalThemeDecorator) theme;
									intent.putExtra("theme", t);
									intent.putExtra("theme_type", Theme.CLASSICAL_THEME);
								} else {
									CustomThemeInfo c = (CustomThemeInfo) theme;
									intent.putExtra("theme", c);
									intent.putExtra("theme_type", Theme.CUSTOM_THEME);
								}
								// Uses the first preview entry, so the preview list must not be
								// empty.
								intent.putExtra("theme_preview_url",
										theme.getPreviewList()[0]);
								startActivityForResult(intent, REQUEST_CODE);
							}
						}
					}
				});
	}

	public void fullDate() {
		// mGridView is null until onCreateView, so earlier calls do nothing.
		if (mGridView != null) {
			List<Theme> themeArray = CustomThemeServerImpl.getIns(getActivity())
					.getLocalThemesArray();
			// The first call builds the adapter; later calls reuse it with the new list.
			if (listAdapter == null) {
				if(getActivity() == null || isFinishing()){
					return;
				}
				listAdapter = new LocalThemeListAdapter(getActivity(),
						mFetcher, themeArray,mScreenWidth);
				mGridView.setAdapter(listAdapter);
			} else {
				listAdapter.setData(themeArray);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getLayoutId() {
		// Same layout as the online theme fragment.
		return R.layout.activity_theme_list;
	}

	private void showDeleteDialog(final AdapterView<?> parent,
			final int position) {
		MyAlertDialog.Builder alertDialog = new MyAlertDialog.Builder(
				getActivity());
		alertDialog.setTitle(R.string.dialog_title_notice);
		alertDialog.setMessage(R.string.delete_tip);
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Object item = parent.getItemAtPosition(position);
						if (item != null) {
							Theme theme = (Theme) item;
							if (theme.getThemeType() == Theme.CLASSICAL_THEME) {
								// Classical themes are removed by asking the system to uninstall
								// their package through ACTION_DELETE with a package: URI.
								Intent intent = new Intent(
										Intent.ACTION_DELETE);
								intent.setData(Uri.parse("package:"
										+ ((ClassicalThemeDecorator) theme)
												.getPackageName()));
								startActivity(intent);
							} else {
								// Custom themes are deleted through the server. If the first
								// preview equals the applied custom theme value, the current theme
								// package name is reset to "".
								CustomThemeServerImpl.getIns(getActivity())
										.deleteTheme(theme);
								if (theme
										.getPreviewList()[0]
										.equals(GlobPre
												.getIns(getActivity())
												.getApplyCustomTheme())) {
									GlobPre.getIns(getActivity())
											.setCurrentThemePkgName("");
								}
							}
						}
						// Runs after either branch; the uninstall runs in a separate activity, so
						// its package can still appear in this refresh.
						fullDate();
					}
				});
		alertDialog.show();
	}
}
