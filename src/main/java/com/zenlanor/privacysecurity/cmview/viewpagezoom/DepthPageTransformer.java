/*
 * ViewPager passes each page its offset in page widths: 0 is centred, negative is to the left and
 * positive to the right. Pages a whole page or more away are hidden.
 */
package com.zenlanor.privacysecurity.cmview.viewpagezoom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away as usual, while the page coming from the right stays
 * in place behind it, growing from 3/4 size and fading in.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// At position 0.5, scale = 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			// Cancels the pager's own slide so the page stays where it is.
			page.setTranslationX(-page.getWidth() * position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
