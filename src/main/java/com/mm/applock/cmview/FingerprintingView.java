/*
 * Container that, after XML inflation, adds the fingerprint disguise layout as its child and then
 * calls startAnim; startAnim and stop are the public hooks callers use.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mm.applock.R;

public class FingerprintingView extends RelativeLayout{
	public FingerprintingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FingerprintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FingerprintingView(Context context) {
		super(context);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view built in code never reaches this, so it stays empty.
        inflate(getContext(), R.layout.activity_disg_fingerprint, this);
        initView();
    }

	private void initView() {
		startAnim();
	}
	
	public void startAnim(){
	}
	
	public void stop(){
	}

}
