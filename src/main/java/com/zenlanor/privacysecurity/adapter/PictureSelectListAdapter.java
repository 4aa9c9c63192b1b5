/*
 * Backs a spinner with a folder list. The closed view and the dropdown rows both go through
 * bindView, which differ only in layout. bindView reuses convertView when one is given and sets
 * the text from the folder's name and media count, for example "Camera (12)". Item ids are
 * positions, and a null list shows as empty.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.privacysecurity.file.bean.FolderBean;
import com.mm.applock.R;

import java.util.List;

/**
 * Folder list of the action bar's list navigation: one row per folder, "name (count)", in the
 * order of the given list.
 */
public class PictureSelectListAdapter extends BaseAdapter {

	private List<FolderBean> folderBeans;

	/**
	 * Rows are inflated with the spinner's own (action bar themed) context, so context is unused.
	 */
	public PictureSelectListAdapter(Context context, List<FolderBean> folderBeans) {
		this.folderBeans = folderBeans;
	}

	@Override
	public int getCount() {
		return folderBeans == null ? 0 : folderBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return folderBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, R.layout.sherlock_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, R.layout.sherlock_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			// The view is inflated without attaching it, because the adapter returns it and the
			// spinner adds it itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		FolderBean bean = folderBeans.get(position);
		((TextView) convertView).setText(bean.getFolderName() + " (" + bean.getMediaCounts() + ")");
		return convertView;
	}
}
