/*
 * Shows local themes in a grid whose first cell is the built-in default theme, followed by one
 * cell for each theme in the list. getView gives every cell's image the same computed width and
 * height, draws the default from a bundled drawable and loads the other previews through the
 * fetcher. Which cell shows the applied marker is decided from two stored preferences: the current
 * theme package name and the applied custom theme picture.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.List;

public class LocalThemeListAdapter extends BaseAdapter {
	private Context mContext;
	private ImageFetcherForLoader mFetcher;
	private List<Theme> mThemes;
	private int mScreenWidth;
	private int width;
	private int height;

	public LocalThemeListAdapter(Context mContext,
			ImageFetcherForLoader mFetcher, List<Theme> mThemes, int mScreenWidth) {
		this.mContext = mContext;
		this.mFetcher = mFetcher;
		this.mThemes = mThemes;
		this.mScreenWidth = mScreenWidth;
		height = (int) (mContext.getResources().getDimension(R.dimen.image_width) * 1.5);
		// Two columns with three gaps: a 720px screen with 8px spacing gives (720 - 24) / 2 =
		// 348px wide and 348 * 1.6 = 556px high.
		width = (int) ((mScreenWidth - mContext.getResources().getDimension(
				R.dimen.girdview_spacing) * 3.0f) / 2.0f);
		height = (int) (width * 1.6);
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the grid to update.
	 */
	public void setData(List<Theme> themes) {
		mThemes = themes;
	}

	static public class ViewHolder {
		private ImageView iv_theme_bg, iv_apply;
	}

	// 第一项是默认主题
	@Override
	public int getCount() {
		// One extra cell for the default theme, so a null list still shows the default cell alone.
		return mThemes == null ? 1 : mThemes.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted by one for the default cell, which has no Theme behind it; its id
		// below is -1.
		return mThemes.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Theme theme;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_theme, null);
			holder = new ViewHolder();
			findView(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			ViewGroup.LayoutParams layoutParams = holder.iv_theme_bg.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			holder.iv_theme_bg.setLayoutParams(layoutParams);
			holder.iv_theme_bg
					.setImageResource(R.drawable.themes_green_preview_b);
			String currentThemePkgName = GlobPre.getIns(mContext)
					.getCurrentThemePkgName();
			// The default is marked applied only when no theme package or custom picture is stored.
			if (!TextUtils.isEmpty(currentThemePkgName)
					|| !TextUtils.isEmpty(GlobPre.getIns(mContext).getApplyCustomTheme())) {
				holder.iv_apply.setVisibility(View.GONE);
			} else {
				holder.iv_apply.setVisibility(View.VISIBLE);
			}
		} else {
			// A custom theme is applied when no package is and apply_theme is its picture.
			theme = mThemes.get(position - 1);
			GlobPre pre = GlobPre.getIns(mContext);
			// Packaged themes are compared by package name only; in the other branch
			// getCurrentThemePkgName is dereferenced directly, so it must not return null.
			if (theme instanceof ClassicalThemeDecorator
					? ((ClassicalThemeDecorator) theme).getPackageName().equals(pre.getCurrentThemePkgName())
					: pre.getCurrentThemePkgName().isEmpty() && theme.getPreviewList()[0].equals(pre.getApplyCustomTheme())) {
				holder.iv_apply.setVisibility(View.VISIBLE);
			} else {
				holder.iv_apply.setVisibility(View.GONE);
			}
			// The size is reapplied on every bind, the same values as the default cell.
			ViewGroup.LayoutParams layoutParams = holder.iv_theme_bg.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			holder.iv_theme_bg.setLayoutParams(layoutParams);
			// An http thumbnail or a custom theme's picture file.
			mFetcher.loadImage(theme.getPreviewListThumb()[0], holder.iv_theme_bg);
		}
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_theme_bg = (ImageView) convertView
				.findViewById(R.id.iv_theme_bg);
		holder.iv_apply = (ImageView) convertView.findViewById(R.id.iv_apply);
		convertView.setTag(holder);
	}

}
