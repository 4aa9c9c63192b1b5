/*
 * Shows the pictures and videos of one folder in a grid, marking videos with a play icon and
 * selected items with an overlay. getCount reads the folder's media list on every call and keeps
 * it in imageBeans, which getItem and getView then index, so getCount must run before them. Each
 * cell asks the fetcher to load its file at screenWidth by screenWidth, with an extra flag for
 * videos. The first two and the last two cells get 6dp of padding.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.file.bean.FolderBean;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.utils.DensityUtil;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends BaseAdapter {
	private Context mContext;
	private FolderBean folderBean;
	private List<MediaBean> imageBeans;
	private ImageFetcher mFetcher;
	private int width;
	private int height;
	private List<String> loaded = new ArrayList<String>();

	private GridView gv_imgs_list;

	public PictureListAdapter(Context context, FolderBean folderBean,
			ImageFetcher fetcher, int screenWidth, GridView gv_imgs_list) {
		this.gv_imgs_list = gv_imgs_list;
		this.folderBean = folderBean;
		this.mContext = context;
		this.mFetcher = fetcher;
		// The cell target size is the full screenWidth passed in, used for both width and height.
		this.width = screenWidth;
		this.height = screenWidth;
	}

	public static class ViewHolder {
		private ImageView iv_picture, iv_vid_play;
		private RelativeLayout rl_choose;
	}

	@Override
	public int getCount() {
		// A null folder or an empty media list gives zero cells; in the empty case imageBeans
		// still takes whatever the folder returned.
		if (folderBean != null) {
			imageBeans = folderBean.getMediaBeans();
			if (imageBeans != null && imageBeans.size() > 0) {
				return imageBeans.size();
			}
		}
		return 0;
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
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_picture_gridview,
					null);
			holder = new ViewHolder();
			findView(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Videos pass one more true flag to the fetcher and show the play icon; pictures hide it
		// but keep its space with INVISIBLE.
		if (imageBeans.get(position).isbVideo()) {
			mFetcher.loadImage(imageBeans.get(position).getFilePath(),
					holder.iv_picture, width, height, false, true);
			holder.iv_vid_play.setVisibility(View.VISIBLE);

		} else {
			mFetcher.loadImage(imageBeans.get(position).getFilePath(),
					holder.iv_picture, width, height, false);
			holder.iv_vid_play.setVisibility(View.INVISIBLE);
		}
		if (imageBeans.get(position).getbSelected()) {
			holder.rl_choose.setVisibility(View.VISIBLE);
		} else {
			holder.rl_choose.setVisibility(View.GONE);
		}

		// Padding is reset first so a recycled cell does not keep padding from an earlier
		// position.
		convertView.setPadding(0, 0, 0, 0);
		// The last two positions get 6dp bottom padding: with 10 items, positions 8 and 9 match.
		// With one or two items the top rule below also matches and, since setPadding sets all
		// four sides, replaces the bottom padding.
		if (((position + 1) == imageBeans.size() - 1)
				|| ((position + 1) == imageBeans.size())) {
			int tailingBbottom = DensityUtil.dip2px(mContext, 6);
			convertView.setPadding(0, 0, 0, tailingBbottom);
		}
		if ((position == 0) || (position == 1)) {
			int heading = DensityUtil.dip2px(mContext, 6);
			convertView.setPadding(0, heading, 0, 0);
		}

		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_picture = (ImageView) convertView
				.findViewById(R.id.iv_picture);
		holder.iv_vid_play = (ImageView) convertView
				.findViewById(R.id.iv_vid_play);

		holder.rl_choose = (RelativeLayout) convertView
				.findViewById(R.id.rl_choose);

		convertView.setTag(holder);
	}

}
