/*
 * Subclasses PinView with no behaviour of its own: it passes the XML constructor through and gives
 * PinView's listener interface a name of its own.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PinView of the PIN settings screen; only its listener type has its own name.
 */
public class SettingPinView extends PinView {

	public SettingPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface SettingPinViewListener extends PinView.PinViewListener {
	}
}
