/*
 * Splits a list of apps into two sections for a sectioned list, suggested apps first and the rest
 * second, and renders each row with icon, name, summary and a lock button. The constructor and
 * refreshData sort the beans by their bSuggest flag into two new lists. getItemView looks up the
 * bean by section and position and caches its icon in a soft reference. Tapping the status view
 * flips isLocked on every bean in that section with the clicked package name, notifies the outside
 * listener, switches the lock button and schedules a delayed redraw through the handler.
 */
package com.zenlanor.privacysecurity.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.utils.DensityUtil;
import com.mm.applock.R;
import com.mm.applock.cmview.MyLockButton;
import com.mm.applock.cmview.RippleView;
import com.mm.applock.cmview.SectionedBaseAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AppsListAdapter extends SectionedBaseAdapter {
	private PackageManager mPackageManager;
	private Context mContext;
	private ArrayList<AppBean> mAppsRecmd;
	private ArrayList<AppBean> mAppsComm;
	private OnClickStatusButtonListener mOnClickStatusButtonListener;
	/**
	 * Fixed at two: section 0 is the suggested list, section 1 the common list; getCountForSection
	 * and getItem return 0 and null for any other section.
	 */
	private static int SECTION_COUNT = 2;

	public interface OnClickStatusButtonListener {
		public void onClickStatusButton(View view, AppBean bean);
	}

	public AppsListAdapter(Context context, ArrayList<AppBean> apps,
			OnClickStatusButtonListener onClickListener) {
		mContext = context;
		mPackageManager = context.getPackageManager();
		mOnClickStatusButtonListener = onClickListener;
		mAppsRecmd = new ArrayList<AppBean>();
		mAppsComm = new ArrayList<AppBean>();
		int appsSize = apps.size();
		for (int i = 0; i < appsSize; ++i) {
			AppBean appBean = apps.get(i);
			if (appBean.bSuggest) {
				mAppsRecmd.add(appBean);
			} else {
				mAppsComm.add(appBean);
			}
		}
	}

	/**
	 * Builds new lists rather than clearing the old ones, and does not call notifyDataSetChanged
	 * itself, so the caller must trigger the redraw.
	 */
	public void refreshData(ArrayList<AppBean> apps) {
		mAppsRecmd = new ArrayList<AppBean>();
		mAppsComm = new ArrayList<AppBean>();
		int appsSize = apps.size();
		for (int i = 0; i < appsSize; ++i) {
			AppBean appBean = apps.get(i);
			if (appBean.bSuggest) {
				mAppsRecmd.add(appBean);
			} else {
				mAppsComm.add(appBean);
			}
		}
	}

	static class ViewHolder {
		ImageView iv_appicon;
		TextView tv_appname;
		MyLockButton lock_img;
		RippleView cb_lock_status;
		TextView tv_sum;
	}

	/**
	 * Built with no looper argument, so messages run on the looper of the thread that creates the
	 * adapter; every message, whatever it holds, just calls notifyDataSetChanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
	};

	@Override
	public Object getItem(int section, int position) {
		if (section == 0) {
			return mAppsRecmd.get(position);
		} else if (section == 1) {
			return mAppsComm.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return SECTION_COUNT;
	}

	@Override
	public int getCountForSection(int section) {
		if (section == 0) {
			return mAppsRecmd.size();
		} else if (section == 1) {
			return mAppsComm.size();
		} else {
			return 0;
		}
	}

	@Override
	public View getItemView(final int section, final int position,
			View convertview, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when it carries a holder tag; otherwise a new row is
		// inflated and its holder built and stored.
		if (convertview != null && convertview.getTag() != null) {
			holder = (ViewHolder) convertview.getTag();
		} else {
			LayoutInflater inflate = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertview = inflate.inflate(
					R.layout.activity_frg_appsshowlist_item_layout, null);
			holder = new ViewHolder();
			holder.iv_appicon = (ImageView) convertview.findViewById(R.id.iv_appsshowlist_item_appicon);
			holder.tv_appname = (TextView) convertview.findViewById(R.id.tv_appsshowlist_item_appname);
			holder.cb_lock_status = (RippleView) convertview.findViewById(R.id.cb_appsshowlist_item_status);
			holder.lock_img = (MyLockButton)convertview.findViewById(R.id.list_item_lock_img);
			holder.tv_sum = (TextView) convertview.findViewById(R.id.tv_appsshowlist_item_sum);
			convertview.setTag(holder);
			// The row body gets a listener that does nothing, so taps on it have no effect here;
			// only the status view below reacts.
			convertview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		AppBean bean;
		// Positions outside the section's list fall back to an empty AppBean, so the row still
		// binds instead of throwing.
		if (section == 0 && position < mAppsRecmd.size()) {
			bean = mAppsRecmd.get(position);
		} else if (section == 1 && position < mAppsComm.size()) {
			bean = mAppsComm.get(position);
		} else {
			bean = new AppBean();
		}
		
		//add the summary, last used item
		holder.tv_sum.setText(bean.getSummary(mContext));
		
		//show the current lock status
		if(bean.bLocked()) {
			holder.lock_img.lock();
		} else {
			holder.lock_img.unlock();
		}
		
		// Uses the soft-referenced drawable while it is still held; otherwise loads the icon from
		// the activity info and keeps it in a new soft reference, which the garbage collector may
		// clear, in which case a later bind loads it again.
		if (bean.icon != null && bean.icon.get() != null) {
			holder.iv_appicon.setImageDrawable(bean.icon.get());
		} else if (bean.actInfo != null) {
			Drawable drawable = bean.actInfo.loadIcon(mPackageManager);
			holder.iv_appicon.setImageDrawable(drawable);
			bean.icon = new SoftReference<Drawable>(drawable);
		}
		holder.tv_appname.setText(bean.appName);

		// A new listener is set on every bind, capturing this bind's section and position.
		holder.cb_lock_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean next;
				AppBean clickedApp = null;
				// Every bean in the section whose pkgName equals the clicked one gets the same new
				// state, so repeated entries of one package stay in step: if two common beans
				// share a package and the clicked one was unlocked, both become locked.
				if (section == 0) {
					clickedApp = mAppsRecmd.get(position);
					next = !clickedApp.isLocked;
					for (AppBean appbean : mAppsRecmd) {
						if (appbean.pkgName.equals(clickedApp.pkgName)) {
							appbean.isLocked = next;
						}
					}
				} else if (section == 1) {
					clickedApp = mAppsComm.get(position);
					next = !clickedApp.isLocked;
					for (AppBean appbean : mAppsComm) {
						if (appbean.pkgName.equals(clickedApp.pkgName)) {
							appbean.isLocked = next;
						}
					}
				}
				mOnClickStatusButtonListener.onClickStatusButton(v, clickedApp);
				// The lock button is searched for under the clicked view v, so it must sit inside
				// the status view in the row layout.
				MyLockButton lockbutton = (MyLockButton) v.findViewById(R.id.list_item_lock_img);
				changeLocked(lockbutton,clickedApp.bLocked());
				notifyDataChangeDelay(350);
			}
			private void changeLocked(MyLockButton lockbutton,boolean bLocked){
				lockbutton.setlock(bLocked);
				if(bLocked){
					lockbutton.onLock();
				}else{
					lockbutton.onUnLock();
				}
			}
		});
		return convertview;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		TextView tv;
		// Headers are plain TextViews built in code with 16sp text, 16dp left and top padding and
		// 8dp bottom padding; a recycled TextView is reused as is and only its text changes.
		if (convertView != null && convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(parent.getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(
					DensityUtil.dip2px(parent.getContext(), 16),
					DensityUtil.dip2px(parent.getContext(), 16),
					0,
					DensityUtil.dip2px(parent.getContext(), 8));
			tv.setLayoutParams(lp);
		}
		String type;
		if (section == 0) {
			type = mContext.getString(R.string.app_sort_recmd_lock);
		} else if (section == 1) {
			type = mContext.getString(R.string.app_sort_common);
		} else {
			type = "USER_APP";
		}
		tv.setText(type);
		return tv;
	}

	private void notifyDataChangeDelay(long delayMillis) {
		// Dropping the pending message first means rapid taps keep pushing the redraw back, so
		// only one notifyDataSetChanged runs, 350 ms after the last tap.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}
}
