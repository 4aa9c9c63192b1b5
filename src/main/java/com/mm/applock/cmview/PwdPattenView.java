/*
 * A vertical button built from custom XML attributes, with an image above a text label; the image
 * background and text colour swap while it is pressed. init reads the attributes, then builds and
 * adds both children, giving the image four parts of the height and the label one. onTouchEvent
 * tracks the press in mIsPressed: a down shows the pressed look, and an up restores the normal
 * look and calls the stored listener only if the release point lies inside the view. The setm
 * setters only store values, so children that are already built keep their old look.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.privacysecurity.utils.DensityUtil;
import com.mm.applock.R;

/**
 * 图片加文字的按钮，按下时切换背景和文字颜色
 *
 */
public class PwdPattenView extends LinearLayout {
	private Drawable mImageSrc;
	private Drawable mBgNormal;
	private Drawable mBgPressed;
	private String mText;
	private int mTxtNormal;
	private int mTxtPressed;
	private int mTxtSize;
	private Context mContext;
	private ImageView mImageView;
	private TextView mTextView;
	private boolean mIsPressed;
	private OnClickListener mListener;
	
	public PwdPattenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PwdPatternView);
        init(context, array);
	}
	
	private void init(Context context, TypedArray array) {
		mContext = context;
		this.setOrientation(VERTICAL);
		
		if (array != null) {
			mImageSrc = array.getDrawable(R.styleable.PwdPatternView_ppImage);
			mBgNormal = array.getDrawable(R.styleable.PwdPatternView_ppNormalBg);
			mBgPressed = array.getDrawable(R.styleable.PwdPatternView_ppPressedBg);
			mText = array.getString(R.styleable.PwdPatternView_ppText);
			mTxtNormal = array.getColor(R.styleable.PwdPatternView_ppTextNormal, Color.WHITE);
			mTxtPressed = array.getColor(R.styleable.PwdPatternView_ppTextPressed, Color.WHITE);
			// The dimension is read in pixels, with a default of 20 dip converted by dip2px, and
			// is then passed through px2dip before setTextSize uses it.
			int txtSize = (int) array.getDimension(R.styleable.PwdPatternView_ppTextSize, DensityUtil.dip2px(context, 20));
			mTxtSize = DensityUtil.px2dip(context, txtSize);
			array.recycle();
		}
		
		mImageView = new ImageView(context);
		mImageView.setImageDrawable(mImageSrc);
		mImageView.setBackgroundDrawable(mBgNormal);
		// 10 dip of horizontal and 18 dip of vertical padding. onTouchEvent reapplies it after
		// each background swap, because setting a background drawable can replace the view's
		// padding.
		int x = DensityUtil.dip2px(context, 10);
		int y = DensityUtil.dip2px(context, 18);
		mImageView.setPadding(x, y, x, y);
		
		// Height 0 with weights 4 and 1 splits the layout height 4:1 between the image and the
		// label.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageParams.weight = 4;
		addView(mImageView, imageParams);
		
		mTextView = new TextView(context);
		mTextView.setText(mText);
		mTextView.setTextColor(mTxtNormal);
		mTextView.setTextSize(mTxtSize);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		textParams.gravity = Gravity.CENTER;
		textParams.weight = 1;
		textParams.setMargins(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 15));
		addView(mTextView, textParams);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only stores the listener; it is called from onTouchEvent, not through the normal click
		// handling.
		mListener = l;
	}

	public void setmImageSrc(Drawable mImageSrc) {
		this.mImageSrc = mImageSrc;
	}

	public void setmBgNormal(Drawable mBgNormal) {
		this.mBgNormal = mBgNormal;
	}

	public void setmBgPressed(Drawable mBgPressed) {
		this.mBgPressed = mBgPressed;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public void setmTxtNormal(int mTxtNormal) {
		this.mTxtNormal = mTxtNormal;
	}

	public void setmTxtPressed(int mTxtPressed) {
		this.mTxtPressed = mTxtPressed;
	}

	public void setmTxtSize(int mTxtSize) {
		this.mTxtSize = mTxtSize;
	}

	@Override
	public final void setOnTouchListener(OnTouchListener l) {	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// The release point must lie strictly inside the bounds, so a release on the left or top
		// edge (x or y of 0) does not count as a click.
		if (mIsPressed && event.getAction() == MotionEvent.ACTION_UP) {
			mIsPressed = false;
			mImageView.setBackgroundDrawable(mBgNormal);
			
			int x = DensityUtil.dip2px(mContext, 10);
			int y = DensityUtil.dip2px(mContext, 18);
			mImageView.setPadding(x, y, x, y);
			
			mTextView.setTextColor(mTxtNormal);
			
			// 仅在抬起点仍位于控件内时触发点击
			if (mListener != null && event.getX() > 0 && event.getX() < getWidth() && event.getY() > 0
                    && event.getY() < getHeight()) {
				mListener.onClick(PwdPattenView.this);
			}
			
		} else if (!mIsPressed && event.getAction() == MotionEvent.ACTION_DOWN) {
			// Shows the pressed look, which the matching up event reverts.
			mIsPressed = true;
			mImageView.setBackgroundDrawable(mBgPressed);
			
			int x = DensityUtil.dip2px(mContext, 10);
			int y = DensityUtil.dip2px(mContext, 18);
			mImageView.setPadding(x, y, x, y);
			
			mTextView.setTextColor(mTxtPressed);
		}
		// Every event is consumed, so the gesture's later events, including the up, keep arriving
		// here.
		return true;
	} 

}
