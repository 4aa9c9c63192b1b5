/*
 * A four-dot PIN view for setting a code: the user types four digits, then types them again to
 * confirm. Digit and delete buttons go to onClick, which edits the shared mPassword buffer and
 * passes its text to onPwdChange. At four digits that method either stores the first entry and
 * runs a fade-out and fade-in of the dot row, or compares the entry with mFirstPwd and either
 * reports a match to the PinViewListener or shakes the dots and clears them. bAnimIng is raised
 * during these transitions so that onClick ignores taps. Title changes go through
 * changeTitleViewText, which fades the text out, swaps it and fades it back in.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 四位密码框
 * 设置时 只有 :toFirstPwd  onPwdFirstSettingComplate onPwdSettingComplate
 */
public class PinView extends LinearLayout implements View.OnClickListener {

	/**
	 * Digits typed so far, in order. onClick appends to it and trims it, and the animation end
	 * handlers empty it between entries.
	 */
	public StringBuilder mPassword = new StringBuilder();
	/**
	 * The first four-digit entry, kept so the confirmation entry can be compared against it.
	 * toFirstPwd resets it to empty.
	 */
	public String mFirstPwd;
	/**
	 * Set while dot-row transitions or the shake run, and after a matching confirmation. onClick
	 * drops every tap while it is true.
	 */
	public boolean bAnimIng = false;
	/**
	 * True during the first entry and false during confirmation. onPwdChange clears it at four
	 * digits and toFirstPwd sets it again.
	 */
	private boolean bFirst = true;// 是否是第一次输入密码

	private TextView mPinTitle;
	private ImageView mPinStep1;
	private ImageView mPinStep2;
	private ImageView mPinStep3;
	private ImageView mPinStep4;
	private LinearLayout mTitleLayout;

	/**
	 * onPwdChange calls onPwdFirstSettingComplate on this without a null check, so it must be set
	 * before the first entry reaches four digits.
	 */
	private PinViewListener mPinViewListener;
	
	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Message code that mHandler handles by detaching this view from its parent.
	 */
	private final int REMOVE_VIEW = 100;
	/**
	 * Used for XML inflation. The layout is loaded later in onFinishInflate, so the child views do
	 * not exist until then.
	 */
	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PinView(Context context) {
		super(context);
		// 代码创建时自行加载布局
		inflate(getContext(), R.layout.layout_pin_pwd, this);
		// A view built in code gets no onFinishInflate call, so the layout and the child lookups
		// happen here instead.
		initView();
	}

	public void setPinListener(PinViewListener l) {
		mPinViewListener = l;
	}
	
	/**
	 * 设置title文本
	 * 
	 * @param txt
	 *            标题文本
	 */
	public void setTitle(String txt) {
		TextView tx = (TextView) super.findViewById(R.id.enter_passcode);
		tx.setText(txt);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adds the PIN layout as children after XML inflation. initView looks those children up,
		// so it must run after this.
		inflate(getContext(), R.layout.layout_pin_pwd, this);
		initView();
	}

	@Override
	public void onClick(View v) {
		if (bAnimIng) {// 动画中屏蔽输入
			return;
		}
		switch (v.getId()) {
		case R.id.pin_btn0:
			mPassword.append(0);
			break;
		case R.id.pin_btn1:
			mPassword.append(1);
			break;
		case R.id.pin_btn2:
			mPassword.append(2);
			break;
		case R.id.pin_btn3:
			mPassword.append(3);
			break;
		case R.id.pin_btn4:
			mPassword.append(4);
			break;
		case R.id.pin_btn5:
			mPassword.append(5);
			break;
		case R.id.pin_btn6:
			mPassword.append(6);
			break;
		case R.id.pin_btn7:
			mPassword.append(7);
			break;
		case R.id.pin_btn8:
			mPassword.append(8);
			break;
		case R.id.pin_btn9:
			mPassword.append(9);
			break;
		// Deleting on an empty buffer changes nothing, but onPwdChange still runs with the empty
		// text.
		case R.id.pin_unlock_clean:
			if (mPassword.length() > 0) {
				mPassword.delete(mPassword.length() - 1, mPassword.length());
			}
			break;
		}
		// Every click reports the whole current buffer, deletes included, so the dots and the
		// checks are recomputed from its length.
		onPwdChange(mPassword.toString());
	}

	private void initView() {
		mTitleLayout = (LinearLayout) super.findViewById(R.id.pin_title_layout);
		mPinStep1 = (ImageView) super.findViewById(R.id.pin_step_1);
		mPinStep2 = (ImageView) super.findViewById(R.id.pin_step_2);
		mPinStep3 = (ImageView) super.findViewById(R.id.pin_step_3);
		mPinStep4 = (ImageView) super.findViewById(R.id.pin_step_4);
		mPinTitle = (TextView) super.findViewById(R.id.enter_passcode);
		super.findViewById(R.id.pin_btn0).setOnClickListener(this);
		super.findViewById(R.id.pin_btn1).setOnClickListener(this);
		super.findViewById(R.id.pin_btn2).setOnClickListener(this);
		super.findViewById(R.id.pin_btn3).setOnClickListener(this);
		super.findViewById(R.id.pin_btn4).setOnClickListener(this);
		super.findViewById(R.id.pin_btn5).setOnClickListener(this);
		super.findViewById(R.id.pin_btn6).setOnClickListener(this);
		super.findViewById(R.id.pin_btn7).setOnClickListener(this);
		super.findViewById(R.id.pin_btn8).setOnClickListener(this);
		super.findViewById(R.id.pin_btn9).setOnClickListener(this);
		super.findViewById(R.id.pin_unlock_clean).setOnClickListener(this);

		// Order matters: title layout first, then buttons 1 to 9, then 0, then delete. The list
		// index sets each view's stagger delay in the appear and disappear animations.
		mBtnsList = new ArrayList<View>();
		mBtnsList.add(mTitleLayout);
		mBtnsList.add(super.findViewById(R.id.pin_btn1));
		mBtnsList.add(super.findViewById(R.id.pin_btn2));
		mBtnsList.add(super.findViewById(R.id.pin_btn3));
		mBtnsList.add(super.findViewById(R.id.pin_btn4));
		mBtnsList.add(super.findViewById(R.id.pin_btn5));
		mBtnsList.add(super.findViewById(R.id.pin_btn6));
		mBtnsList.add(super.findViewById(R.id.pin_btn7));
		mBtnsList.add(super.findViewById(R.id.pin_btn8));
		mBtnsList.add(super.findViewById(R.id.pin_btn9));
		mBtnsList.add(super.findViewById(R.id.pin_btn0));
		mBtnsList.add(super.findViewById(R.id.pin_unlock_clean));
	}

	/**
	 * 根据已输入的位数更新圆点
	 */
	public void onStepChange(int len) {
		// Resets all four dots to the normal image, then fills the first len dots. Any len outside
		// 1 to 4, such as 0, leaves all four empty; len 2 fills dots 1 and 2.
		mPinStep1.setImageResource(R.drawable.white_pin_ic_normal);
		mPinStep2.setImageResource(R.drawable.white_pin_ic_normal);
		mPinStep3.setImageResource(R.drawable.white_pin_ic_normal);
		mPinStep4.setImageResource(R.drawable.white_pin_ic_normal);
		switch (len) {
		case 1:
			mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
			break;
		case 2:
			mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
			break;
		case 3:
			mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep3.setImageResource(R.drawable.white_pin_ic_press);
			break;
		case 4:
			mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep3.setImageResource(R.drawable.white_pin_ic_press);
			mPinStep4.setImageResource(R.drawable.white_pin_ic_press);
			break;
		}
	}

	/**
	 * 第一次输入完成后圆点淡出动画
	 */
	public void startAgainAnim() {
		// Locks input while the view moves to the confirmation entry. The fade-in started by
		// startEndAnim unlocks it when it ends.
		bAnimIng = true;
		View view = super.findViewById(R.id.pin_step_group);
		Animation riAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_pin_right_out);
		riAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the dot row has faded out, the title switches to the confirm prompt and the
				// buffer and dots are emptied before the row fades back in.
				changeTitleViewText(R.string.pin_confirm);
				mPassword.delete(0, mPassword.length());
				onStepChange(0);// 复原移动后的点
				startEndAnim();
			}
		});
		view.startAnimation(riAnimation);
	}

	/**
	 * 点淡入动画
	 */
	public void startEndAnim() {
		View view = super.findViewById(R.id.pin_step_group);
		Animation riAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_pin_in_anim);
		riAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The confirmation entry can begin only after this point.
				bAnimIng = false;
			}
		});
		view.startAnimation(riAnimation);
	}
	
	/**
	 * 重新输入密码 标题淡出动画
	 */
	public void startToFirstAnim() {
		// Animates the title layout rather than the dot row, and leaves bAnimIng untouched.
		View view = super.findViewById(R.id.pin_title_layout);
		Animation riAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_pin_right_out);
		riAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changeTitleViewText(R.string.pin_set_first);
				mPassword.delete(0, mPassword.length());
				onStepChange(0);// 复原移动后的点
				startToFirstEndAnim();
			}
		});
		view.startAnimation(riAnimation);
	}

	public void startToFirstEndAnim() {
		View view = super.findViewById(R.id.pin_title_layout);
		Animation riAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_pin_in_anim);
		view.startAnimation(riAnimation);
	}
	
	/**
	 * 恢复到设置步骤，第一次输入密码
	 */
	public void toFirstPwd() {
		// Resets to first-entry mode and unlocks input at once, even though the title is still
		// animating.
		bFirst = true;
		bAnimIng = false;
		mFirstPwd = "";
		startToFirstAnim();
	}
	
	/**
	 * 监听密码输入
	 */
	public void onPwdChange(String pwd) {
		if (bFirst) {
			// The fourth digit of the first entry is stored and locks input. The buffer is emptied
			// later in startAgainAnim's end handler, not here.
			if (pwd.length() == 4) {
				bFirst = false;
				mFirstPwd = pwd;
				bAnimIng = true;
				onStepChange(pwd.length());// 圆点
				startAgainAnim();
				mPinViewListener.onPwdFirstSettingComplate();// 通知用户界面了
			} else if (pwd.length() < 4) {
				onStepChange(pwd.length());
			} else if (pwd.length() > 4) {
				pwd.length();
			}
		} else {
			// Confirmation entry.
			if (pwd.length() == 4) {
				if (pwd.equals(mFirstPwd)) {
					// Input stays locked after a match, because nothing in this path clears
					// bAnimIng.
					bAnimIng = true;
					onStepChange(pwd.length());
					if (mPinViewListener != null) {
						// mPassword equals pwd here, so the listener receives the confirmed four
						// digits.
						mPinViewListener.onPwdSettingComplate(mPassword.toString());// 密码输入成功
						changeTitleViewText(R.string.pin_recorded,R.string.continue_tip);
					}
				} else {//密码错误的情况
					// On a mismatch all four dots are shown filled while the shake runs. The
					// buffer is cleared when the shake ends, and mFirstPwd is kept, so only the
					// confirmation is retried.
					changeTitleViewText(R.string.pin_error_not_match);
					startErrorAnimation();
					onStepChange(pwd.length());
				}
			} else if (pwd.length() < 4) {
				onStepChange(pwd.length());
			} else if (pwd.length() > 4) {
				// More than four digits in confirmation mode discards the entry and empties the
				// dots.
				mPassword.delete(0, mPassword.length());
				onStepChange(0);// back to 0
			}
		}
	}

	/**
	 * 点两次都不一致 提示重新输入 
	 */
	private void startErrorAnimation() {
		bAnimIng = true;
		View view = super.findViewById(R.id.pin_step_group);
		// Cancels any running animation on the dot row so the shake starts from rest.
		view.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Unlocks input and restores the confirm prompt for another try against the same
				// first entry.
				bAnimIng = false;
				mPassword.delete(0, mPassword.length());
				onStepChange(0);// back to 0
				changeTitleViewText(R.string.pin_confirm);
			}
		});
		view.startAnimation(anim);
	}

	public void setTitleVisibility(int visibility) {
		TextView tx = (TextView) super.findViewById(R.id.enter_passcode);
		tx.setVisibility(visibility);
	}

	private boolean bOpenAnimation = true;
	public void bOpenAnimation(boolean open){
		bOpenAnimation = open;
	}
	/**
	 * Callbacks from the setting flow. onPwdFirstSettingComplate fires after the first four
	 * digits; onPwdSettingComplate receives the confirmed code.
	 */
	public interface PinViewListener {
		void onRtrClick();

		void onPwdSettingComplate(String pwd);

		void onPwdFirstSettingComplate();
	}
	
	private List<View> mBtnsList;
	/**
	 * Scales each view in from zero, 100 ms apart after a 400 ms lead: the title at 400 ms, button
	 * 1 at 500 ms, and so on to delete at 1500 ms.
	 */
	private void startAppearAnimation(){
		for (int i = 0; i < mBtnsList.size(); i++) {
			addAnimation(mBtnsList.get(i), i * 100 + 400);
		}
	}
	
	private void startDisappearAnimation(){
		// Delay is (size − i) × 80 ms with 12 views, so delete (i = 12) starts at 0 ms and the
		// title (i = 1) last, at 880 ms.
		for (int i = mBtnsList.size(); i > 0; i--) {
			addDisappearAnimation(mBtnsList.get(i - 1),
					-(i * 80 - mBtnsList.size() * 80));
		}
	}
	
	/**
	 * Counts finished disappear animations. It is only ever incremented.
	 */
	private int animSize = 0;
	private void addDisappearAnimation(final View view, int delay) {
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setStartOffset(delay);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				animSize++;
				// When the last staggered scale-down ends, the listener gets the code and removal
				// is posted to mHandler instead of being done inside the callback.
				if(animSize == mBtnsList.size() ){
					mPinViewListener.onPwdSettingComplate(mPassword.toString());// 密码输入成功
					mHandler.sendEmptyMessage(REMOVE_VIEW);
				}
			}
		});
		view.startAnimation(animation);
	}
	
	private void addAnimation(final View view, int delay) {
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setStartOffset(delay);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// A view that was hidden beforehand becomes visible only when its own delayed
				// scale-in actually begins.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		view.startAnimation(animation);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Casts the parent to ViewGroup and removes this view from it.
			case REMOVE_VIEW:
				((ViewGroup) getParent()).removeView(PinView.this);
				break;
			}
		}
	};

	private void changeTitleViewText(final int... stringId) {
		// Fades the title from fully visible to invisible over 200 ms; fillAfter keeps it hidden
		// until the new text fades in.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		mPinTitle.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(200);
				alphaAnimation.setFillAfter(true);
				String text = "";
				// Joins all given string resources in order into one title, for example
				// pin_recorded followed by continue_tip.
				for (int i = 0; i < stringId.length; i++) {
					text += getResources().getString(stringId[i]);
				}
				mPinTitle.setText(text);
				mPinTitle.startAnimation(alphaAnimation);
			}
		});
	}
	
	public void hideLogo(){
		findViewById(R.id.welcome_logo).setVisibility(GONE);
	}
}
