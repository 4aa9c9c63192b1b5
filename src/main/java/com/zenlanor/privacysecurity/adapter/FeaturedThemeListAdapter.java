/*
 * Shows featured themes as a grid of preview thumbnails, each cell sized from the screen width for
 * two columns. The constructor computes that size once, and findView applies it to each newly
 * inflated cell's image and stores the holder as the tag. getView then asks the fetcher to load
 * the first thumbnail URL of the theme at that position.
 */
package com.zenlanor.privacysecurity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.List;

public class FeaturedThemeListAdapter extends BaseAdapter {
	private Activity mContext;
	private ImageFetcherForLoader mFetcher;
	private List<Theme> mThemes;
	private int width;
	private int height;

	public FeaturedThemeListAdapter(Activity context,
			ImageFetcherForLoader fetcher, List<Theme> themes, int screenWidth) {
		mContext = context;
		mFetcher = fetcher;
		mThemes = themes;
		height = (int) context.getResources().getDimension(R.dimen.image_width);
		// Width leaves room for three spacing gaps across two columns: a 1080px screen with 12px
		// spacing gives (1080 - 36) / 2 = 522px, and the height below is then 522 * 1.6 = 835px.
		width = (int) ((screenWidth - context.getResources().getDimension(
				R.dimen.girdview_spacing) * 3.0f) / 2.0f);
		height = (int) (width * 1.6);
	}

	public static class ViewHolder {
		private ImageView iv_theme_bg;
	}

	@Override
	public int getCount() {
		// A null or empty theme list shows zero cells.
		return mThemes == null || mThemes.size() == 0 ? 0 : mThemes.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		theme = mThemes.get(position);
		// Only the first entry of the thumbnail array is used, so each theme must have at least
		// one.
		String url = theme.getPreviewListThumb()[0];
		mFetcher.loadImage(url, holder.iv_theme_bg);
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_theme_bg = (ImageView) convertView
				.findViewById(R.id.iv_theme_bg);
		ViewGroup.LayoutParams layoutParams = holder.iv_theme_bg.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		// Size is set once per inflated cell here, and recycled cells keep it.
		holder.iv_theme_bg.setLayoutParams(layoutParams);

		convertView.setTag(holder);
	}

}
