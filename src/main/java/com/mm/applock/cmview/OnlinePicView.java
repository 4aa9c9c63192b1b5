/*
 * An ImageView with no extra behavior; its constructors only pass through, so it can be created in
 * code or from XML.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OnlinePicView extends ImageView{


	public OnlinePicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnlinePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlinePicView(Context context) {
		super(context);
	}

}
