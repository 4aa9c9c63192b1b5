/*
 * Feeds a list of ad position entries into list rows, each showing an icon, a name and a
 * description. getView reuses recycled rows through a ViewHolder that findView fills and stores as
 * the row's tag. It then styles the row by position and asks the image fetcher to load the entry's
 * icon path. Only the first row gets the header background, a visible pattern image and its own
 * description colour; every other row gets the card style.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.privacysecurity.push.AdPositionIdInfo;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.List;

public class AdPositionIdAdapter extends BaseAdapter {
	
	private List<AdPositionIdInfo> infos;
	private Context context;
	private ImageFetcherForLoader mImageFetcher;

	public AdPositionIdAdapter(List<AdPositionIdInfo> infos,Context context,ImageFetcherForLoader mImageFetcher) {
		this.infos  = infos;
		this.context = context;
		this.mImageFetcher=mImageFetcher;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		AdPositionIdInfo adPositionIdInfo = infos.get(position);
		// A new row is inflated and its child views looked up once; findView attaches the holder
		// as the tag that later recycled rows read back.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_push_list, null);
			findView(holder,convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, the pattern visibility and the text colour, so a
		// recycled row that was once the first row loses its header look when reused further down.
		if (position == 0) {
			holder.iv_head_bg_pattern.setVisibility(View.VISIBLE);
			holder.container.setBackgroundResource(R.drawable.explore_head_bg);
			holder.tv_appdesc.setTextColor(context.getResources().getColor(R.color.explore_first_app_desc));
		} else {
			holder.container.setBackgroundResource(R.drawable.explore_card_bg);
			holder.iv_head_bg_pattern.setVisibility(View.INVISIBLE);
			holder.tv_appdesc.setTextColor(context.getResources().getColor(R.color.explore_app_desc));
		}
		 // Text and icon are rebound on every call, since a recycled row still shows the previous
		 // entry.
		 mImageFetcher.loadImage(adPositionIdInfo.getIconPath(), holder.iv_appicon);
		 holder.tv_appname.setText(adPositionIdInfo.getName());
		 holder.tv_appdesc.setText(adPositionIdInfo.getDescribe());
		return convertView;
	}

	public static class ViewHolder {
		private ImageView iv_appicon;
		private ImageView iv_head_bg_pattern;
		private TextView tv_appname;
		private TextView tv_appdesc;
		private View container;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.iv_appicon = (ImageView) convertView
				.findViewById(R.id.iv_appicon);
		holder.iv_head_bg_pattern = (ImageView) convertView.findViewById(R.id.iv_head_bg_pattern);
		holder.tv_appname = (TextView) convertView.findViewById(R.id.tv_appname);
		holder.tv_appdesc = (TextView) convertView.findViewById(R.id.tv_appdesc);
		holder.container=convertView.findViewById(R.id.relativeLayout1);
		convertView.setTag(holder);
	}

}
