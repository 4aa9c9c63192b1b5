/*
 * getMargin returns the last value given to setMargin, not the view's current layout margin, and
 * it is 0 before any set.
 */
package com.zenlanor.privacysecurity.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * @ClassName: TimePointTranslateWrapper
 * @Description: 以getter/setter方式读写view的leftMargin
 * 
 */
public class TimePointTranslateWrapper {
    private View view;

    private int mValue;

    private ViewGroup.MarginLayoutParams mTimePointMarginParams;

    public TimePointTranslateWrapper(View target) {
	view = target;
    }

    public int getMargin() {
	return mValue;
    }

    public void setMargin(int margin) {
	// The params are read again on each call, and the cast requires the view's parent to supply
	// MarginLayoutParams, otherwise it throws ClassCastException.
	mTimePointMarginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	mValue = margin;
	mTimePointMarginParams.leftMargin = mValue;
	// Setting the params back again makes the view apply the new left margin.
	view.setLayoutParams(mTimePointMarginParams);
	view.requestLayout();
    }

}
