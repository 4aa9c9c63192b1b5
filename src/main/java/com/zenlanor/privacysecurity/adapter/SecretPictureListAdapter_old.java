/*
 * Fills a grid of media items taken from a folder bean, loading each thumbnail from its encrypted
 * path and showing a selection overlay on items marked selected. The item list is read from the
 * folder again on each getCount call and cached in a field. getItem and getView read that cached
 * list, so they rely on the grid calling getCount first. Cells are recycled through a holder
 * stored as the view tag, and videos get no separate badge.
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
import com.zenlanor.privacysecurity.file.bean.FolderBean;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

public class SecretPictureListAdapter_old extends BaseAdapter {

	private int height;
	private int width;
	private List<MediaBean> imageBeans;
	private Context mContext;
	private ImageFetcher mFetcher;
	private FolderBean folderBean;

	private List<String> loaded = new ArrayList<String>();

	public SecretPictureListAdapter_old(Context context, FolderBean folderBean, ImageFetcher fetcher) {
		super();
		this.folderBean = folderBean;
		this.mContext = context;
		this.mFetcher = fetcher;
		// Both sides come from the same dimension resource, so thumbnails are square at that size
		// in pixels.
		this.height = (int) context.getResources().getDimension(R.dimen.image_width);
		this.width = (int) context.getResources().getDimension(R.dimen.image_width);
	}

	@Override
	public int getCount() {
		if (folderBean != null) {
			// The cached list is refreshed here, so changes to the folder's media list show up on
			// the next count.
			imageBeans = folderBean.getMediaBeans();
			if (imageBeans != null && imageBeans.size() > 0) {
				return imageBeans.size();
			} else {
				// A folder with no media list, or an empty one, reports 0 cells, as does a null
				// folder.
				return 0;
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// imageBeans stays null until getCount has run once with a non-null folder.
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
			convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_picture_gridview, null);
			holder = new ViewHolder();
			findView(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item, video or not, is loaded through the same call with no play badge.
		mFetcher.loadImage(imageBeans.get(position).getEncryptPath(), holder.iv_picture,
				width, height,true);
		if (imageBeans.get(position).getbSelected()) {
			holder.rl_choose.setVisibility(View.VISIBLE);
		} else {
			// The overlay is reset for each item, so a reused cell does not keep an old selection.
			holder.rl_choose.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
		holder.rl_choose = (RelativeLayout) convertView.findViewById(R.id.rl_choose);
		convertView.setTag(holder);
	}

	public static class ViewHolder {
		private ImageView iv_picture;
		private RelativeLayout rl_choose;

	}

}
