/*
 * Builds a menu row from a layout that holds an optional left icon, a label and a "new" badge.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

public class MenuItemView extends RippleView {
	private ImageView mLeftIv;
	private TextView mTv;
	/**
	 * Replaced by the attribute value in the two-argument constructor; getString returns null when
	 * the attribute is absent.
	 */
	private String isNew = "false";
	private LinearLayout ll_menu_new;
	public MenuItemView(Context context) {
		super(context);
		initView(context);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// Only this constructor reads the attributes; itemNew "true" shows the new badge.
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.menu_item);
		int resid = array.getResourceId(R.styleable.menu_item_itemIcon, 0);
		String direction = array.getString(R.styleable.menu_item_itemLabel);
		isNew = array.getString(R.styleable.menu_item_itemNew);
		FrameLayout.LayoutParams tvLp = (FrameLayout.LayoutParams) mTv.getLayoutParams();
		// With no icon the image is hidden and the label gets the icon's margin dimension, so it
		// moves left into the icon's place.
		if(resid==0){
			mLeftIv.setVisibility(View.GONE);
			tvLp.leftMargin = (int) context.getResources().getDimension(R.dimen.menu_icon_marginleft);
			mTv.setLayoutParams(tvLp);
		}else{
			mLeftIv.setImageResource(resid);
			tvLp.leftMargin = (int) context.getResources().getDimension(R.dimen.menu_text_marginleft);
			mTv.setLayoutParams(tvLp);
		}
		mTv.setText(direction);
		if(isNew!=null && "true".equals(isNew)){
			// The badge stays hidden when GlobPre reports bDisguiseRead as true.
			if(!GlobPre.getIns(getContext()).bDisguiseRead()){
				ll_menu_new.setVisibility(View.VISIBLE);
			}
		}
		// TypedArray must be recycled once its values have been read.
		array.recycle();
	}

	public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the row layout into this view and keeps its children; every constructor calls this
	 * first.
	 */
	private void initView(Context context){
		View view = inflate(context, R.layout.activity_menu_item_layout, this);
		mLeftIv = (ImageView) view.findViewById(R.id.iv_menu_item_leftpic);
		mTv = (TextView) view.findViewById(R.id.tv_menu_item_direction);
		ll_menu_new = (LinearLayout) view.findViewById(R.id.ll_menu_new);
	}

	/**
	 * Sets the drawable as a background, not as the image source. A non-zero id does not make a
	 * hidden icon visible again.
	 */
	public void setLeftpic(int resid){
		if(resid==0){
			mLeftIv.setVisibility(View.GONE);
		}else{
			mLeftIv.setBackgroundResource(resid);
		}
	}

	public void setDirection(String direction){
		mTv.setText(direction);
	}



}
