/*
 * Shows a clickable view holding an icon placed at the right edge and centred vertically; a click
 * opens or closes a drop-down PopupWindow under the icon. setPopupWindowView must be called first,
 * since the show and toggle code does nothing while the popup is null. setOnClickListener is
 * overridden so that this view stays the real listener. Any other listener is stored instead and
 * called after each toggle.
 */
package com.zenlanor.privacysecurity.password_retreive;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenlanor.privacysecurity.utils.DensityUtil;
import com.mm.applock.R;

public class PwdRetreiveView extends RelativeLayout implements
		View.OnClickListener {

	public PwdRetreiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PwdRetreiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PwdRetreiveView(Context context) {
		super(context);
		init(context);
	}

	private ImageView mImage;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mView;
	private OnClickListener mCustomerListener;

	private void init(Context context) {
		this.mContext = context;
		mImage = new ImageView(context);
		mImage.setImageResource(R.drawable.btn_appbar_more);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(context, 8);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		lp.rightMargin = margin;
		addView(mImage,lp);
		// Goes through the override below; because the argument is this view, it is registered
		// with the superclass.
		setOnClickListener(this);
	}

	public void setPopupWindowView(View view) {
		mView = view;
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background is set with outside-touchable and focusable so that taps outside the popup
		// close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPopupwindow);
	}

	public void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public void showPopupWindow() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			int windowWidth = 0;
			if(mView != null){
				int w = View.MeasureSpec.makeMeasureSpec(0,
					 View.MeasureSpec.UNSPECIFIED); 
				int h = View.MeasureSpec.makeMeasureSpec(0,
					 View.MeasureSpec.UNSPECIFIED);  
				mView.measure(w, h); 
				windowWidth = mView.getMeasuredWidth();
			}
			// The content is measured with no limits to get its full width, and the popup is
			// shifted left so its right edge lines up with the icon's; e.g. 200 px content and a
			// 48 px icon give an x offset of -152.
			mPopupWindow.showAsDropDown(mImage,-windowWidth + mImage.getWidth(),0); 
		}
	}

	@Override
	public void onClick(View v) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				int windowWidth = 0;
				if(mView != null){
					int w = View.MeasureSpec.makeMeasureSpec(0,
						 View.MeasureSpec.UNSPECIFIED); 
					int h = View.MeasureSpec.makeMeasureSpec(0,
						 View.MeasureSpec.UNSPECIFIED);  
					mView.measure(w, h); 
					windowWidth = mView.getMeasuredWidth();
				}
				mPopupWindow.showAsDropDown(mImage,-windowWidth + mImage.getWidth(),0); 
			}
		}
		if(mCustomerListener != null){
			mCustomerListener.onClick(v);
		}
	}

	public void setImageResource(int resId){
		mImage.setImageResource(resId);
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only this view is registered with the superclass; any other listener is kept in
		// mCustomerListener and is called by onClick after the popup toggle.
		if(l instanceof PwdRetreiveView){
			super.setOnClickListener(l);
		}else{
			this.mCustomerListener = l;
		}
	}
}
