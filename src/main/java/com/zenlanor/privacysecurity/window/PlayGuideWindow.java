/*
 * Shows a guide hint once: 800 ms after construction it shows a full-screen custom toast holding
 * an animated image, then a second text toast. The image's animation plays twice, and then the
 * image is hidden. Everything runs on the main looper through mHandler.
 */
package com.zenlanor.privacysecurity.window;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mm.applock.R;

/**
 * 以Toast形式显示的引导动画提示
 * */
public class PlayGuideWindow {

	private View mView;

	/**
	 * Number of finished animation runs; it decides whether to replay or to hide.
	 */
	private int count = 0;

	private Handler mHandler;
	
	private Context mContext;

	public PlayGuideWindow(Context context) {
		mHandler = new Handler(context.getMainLooper());
		mContext = context;
		// Waits 800 ms before the toasts appear.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showToast();
			}
		}, 800l);
	}

	private void showToast() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.paly_guide_layout, null);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The minimum size fills the display, so the hint covers the screen.
		layout.setMinimumWidth(width);
		layout.setMinimumHeight(height);
		mView = layout.findViewById(R.id.guide_pint);
		Toast toast = new Toast(mContext);
		// Stretches the toast across the full width.
		toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		showAnimation();

		// Queued behind the guide toast, so it appears after it.
		Toast.makeText(mContext, mContext.getString(R.string.rating),
				Toast.LENGTH_LONG).show();
	}

	private void showAnimation() {

		Animation an = AnimationUtils.loadAnimation(mContext, R.anim.guide_animation);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// First end: count is 0, so it replays and count becomes 1; second end: count is
				// 1, so the image hides and count becomes 2.
				if (count == 0) {
					showAnimation();
				} else if (count >= 1) {
					mView.setVisibility(View.GONE);
				}
				count++;
			}
		});
		// The animation starts when the view is next drawn.
		mView.setAnimation(an);
	}

}
