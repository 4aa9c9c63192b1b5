/*
 * Overlay tip panel with a dimming mask that fades in and out inside its parent ViewGroup. show
 * moves the view to the top of the parent's child order and fades the content in over 400 ms and
 * the mask over 600 ms. dismiss fades both out over 400 ms and, when the mask animation ends,
 * hides them and moves the view to the bottom of the stack. isShow records which of those two
 * states the view is in.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mm.applock.R;

public class DisguiseTipDialog extends RelativeLayout {
	private View dialog_makser;
	private View dialog_disg_content;
	private View iv_dismiss;
	
	/**
	 * Set by show at once but cleared only when the dismiss fade has finished, so it stays true
	 * during the fade-out.
	 */
	private boolean isShow = false;

	/**
	 * @return the isShow
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * @param isShow the isShow to set
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public DisguiseTipDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisguiseTipDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisguiseTipDialog(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.dialog_disguise, this);
		initView();
	}

	private void initView() {
		dialog_makser = findViewById(R.id.dialog_makser);
		dialog_disg_content = findViewById(R.id.dialog_disg_content);
		iv_dismiss = findViewById(R.id.iv_dismiss);
		// A no-op click handler makes the panel consume its own taps so they don't reach the views
		// beneath it.
		dialog_disg_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		iv_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog_makser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A mask tap closes only an open dialog; the dismiss icon has no such check.
				if (isShow) {
					dismiss();
				}
			}
		});
	}
	
	public void show(){
		this.setShow(true);
		// Removing and re-adding puts this view last among its parent's children, where it draws
		// above its siblings; the parent must be a ViewGroup for the cast to hold.
		ViewGroup parent = (ViewGroup) this.getParent();
		parent.removeView(this);
		parent.addView(this);
		
		AlphaAnimation anim_dialog = new AlphaAnimation(0.0F, 1.0F);
	    anim_dialog.setDuration(400);
	    // Fill-after keeps the final alpha once the animation ends.
	    anim_dialog.setFillAfter(true);
	    
	    AlphaAnimation anim_mak = new AlphaAnimation(0.0F, 1.0F);
	    anim_mak.setDuration(600);
	    anim_mak.setFillAfter(true);
		
		dialog_disg_content.startAnimation(anim_dialog);
		dialog_disg_content.setVisibility(View.VISIBLE);
		dialog_makser.startAnimation(anim_mak);
		dialog_makser.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		AlphaAnimation anim_dialog = new AlphaAnimation(1.0F, 0.0F);
	    anim_dialog.setDuration(400);
	    anim_dialog.setFillAfter(true);
		
		AlphaAnimation makser_anim = new AlphaAnimation(1.0F, 0.0F);
		makser_anim.setDuration(400);
		makser_anim.setFillAfter(true);
		makser_anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				dialog_makser.setVisibility(View.GONE);
				dialog_disg_content.setVisibility(View.GONE);
				ViewGroup parent = (ViewGroup) getParent();
				parent.removeView(DisguiseTipDialog.this);
				// Index 0 sends the view behind its siblings until the next show.
				parent.addView(DisguiseTipDialog.this, 0);
				setShow(false);
			}
		});
		dialog_disg_content.startAnimation(anim_dialog);
		dialog_makser.startAnimation(makser_anim);
	}
}
