/*
 * Pages through encrypted media items, with one EncryptImageView per position built from the
 * item's encrypted path and video flag. It must be used with a GalleryViewPager, because
 * setPrimaryItem and instantiateItem cast the container to that type.
 */
package com.zenlanor.privacysecurity.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.TouchView.EncryptImageView;
import com.zenlanor.privacysecurity.file.bean.MediaBean;

import java.util.List;

public class EncryptPagerAdapter extends BasePagerAdapter {
	private List<MediaBean> imageBeans;
	private ImageFetcher mFetcher;
	private View.OnClickListener mListener;
	private EncryptImageView.PlayIconOnClickListener mPlayIconListener;
	public EncryptPagerAdapter(Context context,
			List<MediaBean> imageBean, ImageFetcher fetcher,
			View.OnClickListener listener ,EncryptImageView.PlayIconOnClickListener playIconListener) {
		super(context);
		this.imageBeans = imageBean;
		this.mFetcher = fetcher;
		this.mListener = listener;
		mPlayIconListener=playIconListener;
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((EncryptImageView) object)
				.getImageView();
	}

	@Override
	public void onItemChanger(int position) {
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// A position past the end is clamped to the last item: with 3 items, position 5 loads item
		// 2. An empty list clamps to -1, but getCount is then 0.
		if (position >= imageBeans.size())
			position = imageBeans.size() - 1;
		EncryptImageView iv = new EncryptImageView(mContext);
		iv.setPath(imageBeans.get(position).getEncryptPath(),mFetcher,imageBeans.get(position).isbVideo());
		iv.getImageView().setOnClickListener(mListener);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The tap listener goes on the inner image view and the play icon listener on the wrapper
		// view.
		iv.setOnClickListener(mPlayIconListener);
		((GalleryViewPager) collection).addView(iv, 0);
		return iv;
	}
	@Override
	public int getCount() {

		return imageBeans.size();
	}

}
