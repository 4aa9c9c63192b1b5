/*
 * ViewPager passes each page its offset from the centre in page widths. Scale and alpha fall
 * linearly as that offset grows, and pages more than one page away are hidden.
 */
package com.zenlanor.privacysecurity.cmview.viewpagezoom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they leave the centre: at one page away they are drawn at
 * MIN_SCALE and MIN_ALPHA, pulled in so the gap between them stays small.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float away = Math.abs(position);
		// At position ±1, scale is 0.85, alpha is 0.5 and the page moves 7.5% of its width towards
		// the centre.
		float scale = 1 - away * (1 - MIN_SCALE);
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Shift back towards the centre by the width the scaling freed on the near side.
		page.setTranslationX(-position * page.getWidth() * (1 - scale) / 2);
		page.setAlpha(1 - away * (1 - MIN_ALPHA));
	}
}
