/*
 * Shows online themes in a pager, one image page per theme, using the first preview URL. Each page
 * is a new RecyclingImageView loaded through the shared fetcher and given the same click listener.
 * The view itself is the page key, so removing it and matching by identity are enough.
 */
package com.zenlanor.privacysecurity.GalleryWidget;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;

import java.util.List;

public class OnlineThemeViewerAdapter extends PagerAdapter {
	private Activity mContext;
	private List<Theme> mTheme;
	private ImageFetcherForLoader mFetcher;
	private View.OnClickListener mListener;
	
	public OnlineThemeViewerAdapter(Activity context, List<Theme> theme,
			ImageFetcherForLoader fetcher, View.OnClickListener listener) {
		mContext = context;
		mTheme = theme;
		mFetcher = fetcher;
		mListener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		
		ImageView iv = new RecyclingImageView(mContext);
		// Only the first entry of each theme's preview list is shown.
		String url = mTheme.get(position).getPreviewList()[0];
		mFetcher.loadImage(url, iv);
		iv.setOnClickListener(mListener);

		collection.addView(iv, 0);

		return iv;
	}

	@Override
	public int getCount() {

		// A null list counts as zero pages, so instantiateItem is not called while the list is
		// null.
		return mTheme == null ? 0 : mTheme.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {
		collection.removeView((View) object);
	}

}
