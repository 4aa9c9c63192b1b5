/*
 * Backs a grid of hidden media items: each cell shows a thumbnail that the image fetcher loads
 * from the item's encrypted path, a play badge when the item is a video, and a selection overlay
 * when the item is marked selected. The adapter keeps the list reference it was given rather than
 * a copy, so edits to that list appear once the grid is told to refresh. Cells are recycled
 * through a holder stored as the view's tag.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

public class SecretPictureListAdapter extends BaseAdapter {

	private List<MediaBean> imageBeans;
	private Context mContext;
	private ImageFetcher mFetcher;
	private int width;
	private int height;

	private List<String> loaded = new ArrayList<String>();

	public SecretPictureListAdapter(Context context, List<MediaBean> imageBeans, ImageFetcher fetcher,int iwidth) {
		super();
		this.imageBeans = imageBeans;
		this.mContext = context;
		this.mFetcher = fetcher;
		this.width = iwidth;
		// Height takes the same value as width, so every thumbnail is requested as a square.
		this.height = iwidth;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 cells.
		if (imageBeans != null && imageBeans.size() > 0) {
			return imageBeans.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return imageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the grid attaches and lays out the returned cell
			// itself.
			convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_picture_gridview, null);
			holder = new ViewHolder();
			findView(holder, convertView);
		} else {
			// A recycled cell already carries the holder that findView stored as its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		if (imageBeans.get(position).isbVideo())
		{
			holder.iv_vid_play.setVisibility(View.VISIBLE);
			// Videos pass one more true flag to loadImage than still images do.
			mFetcher.loadImage(imageBeans.get(position).getEncryptPath(), holder.iv_picture,
					width, height,true,true);
		}
		else
		{
			mFetcher.loadImage(imageBeans.get(position).getEncryptPath(), holder.iv_picture,
					width, height,true);
			// The badge must be hidden explicitly, because a recycled cell may have shown a video
			// last time.
			holder.iv_vid_play.setVisibility(View.INVISIBLE);
		}
		
		if (imageBeans.get(position).getbSelected()) {
			holder.rl_choose.setVisibility(View.VISIBLE);
		} else {
			// The overlay is reset for every item, so a recycled cell does not keep a stale
			// selection mark.
			holder.rl_choose.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
		holder.iv_vid_play = (ImageView) convertView.findViewById(R.id.iv_vid_play);
		holder.rl_choose = (RelativeLayout) convertView.findViewById(R.id.rl_choose);
		// The tag is what lets getView skip the lookups when this cell is reused.
		convertView.setTag(holder);
	}

	public static class ViewHolder {
		private ImageView iv_picture;
		private ImageView iv_vid_play;
		private RelativeLayout rl_choose;
	}

}
