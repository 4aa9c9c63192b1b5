/*
 * Builds the password-retrieval panel, where the user enters an email address and asks for an
 * auth-code mail. init inflates the form and fills the field: a saved email is shown grey and
 * cannot be edited; otherwise the last address tried is filled in. If a send happened less than
 * the interval ago, init resumes the send-button countdown. mCurrentState is changed by clicks and
 * text edits, and refreshLineState then restyles the underline. Sending checks the network and the
 * address, records the send time, posts the request in the background, then hands control to the
 * subclass through onClickSend; cancel goes to onCLickCacel.
 */
package com.zenlanor.privacysecurity.password_retreive;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.http.MoboHttpClient;
import com.zenlanor.privacysecurity.utils.CountdownClock;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.MD5Util;
import com.zenlanor.privacysecurity.utils.MyAsyncTask;
import com.zenlanor.privacysecurity.utils.NetworkUtil;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;

import java.util.HashMap;
import java.util.Map;

public abstract class PwdRetreiveSendLayout extends RelativeLayout implements
		View.OnClickListener,TextWatcher {

	/*============================== 常    量 =================================*/
	private static final int STATE_IDLE = 1; // 用户未输入
	private static final int STATE_TYPING = 2; // 用户正在输入
	private static final int STATE_ERROR = 3; //输入出错
	/**
	 * Minimum gap between two sends; the countdown start time is saved in GlobPre, so this gap
	 * holds even if the layout is rebuilt.
	 */
	private static final long SEND_EMAIL_INTERVAL = 59*1000; //59s
	/*============================== 属    性 =================================*/
	private Context mContext;
	private EditText mMailEditText;
	private ImageView mLineImageView;
	private View mErrorTipView;
	private TextView mSendView;
	private TextView mCancelView;
	/* 当前状态 */
	private int mCurrentState;

	/*============================== 方    法 =================================*/
	public PwdRetreiveSendLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		// 子layout展开的动画
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		LayoutAnimationController controller = new LayoutAnimationController(
				translateAnimation, 100f);
		setLayoutAnimation(controller);

		inflate(mContext, R.layout.layout_pwd_retreive_send, this);

		mMailEditText = (EditText) findViewById(R.id.et_layout_pwd_retreiv_mail);
		mLineImageView = (ImageView) findViewById(R.id.iv_layout_pwd_retreive_line);
		mErrorTipView = findViewById(R.id.ll_layout_pwd_retreiv_mail_error);
		mSendView = (TextView) findViewById(R.id.tv_layout_pwd_retreive_send);
		mCancelView = (TextView) findViewById(R.id.tv_layout_pwd_retreive_cancel);
		
		mMailEditText.setOnClickListener(this);
		mMailEditText.addTextChangedListener(this);
		mSendView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		String mail_addr = GlobPre.getIns(mContext).getEncryptedEmail();
		String mail_addr_temp = GlobPre.getIns(mContext).getEncryptedEmailTemp();
		// A saved email locks the field, so requests can only go to that address; otherwise the
		// field is filled with the last address the user tried.
		if(!TextUtils.isEmpty(mail_addr)){
			mMailEditText.setText(mail_addr);
			mMailEditText.setTextColor(Color.GRAY);
			mMailEditText.setEnabled(false);
		}else{
			mMailEditText.setText(mail_addr_temp);
		}
		// Resumes an unfinished countdown with the time left, e.g. a send 20000 ms ago gives 59000
		// - 20000 = 39000 ms left.
		if(System.currentTimeMillis() - GlobPre.getIns(mContext).getCountdownTime(0) < SEND_EMAIL_INTERVAL){
			showCountdown(SEND_EMAIL_INTERVAL - (System.currentTimeMillis() - GlobPre.getIns(mContext).getCountdownTime(0)));
		}
		refreshLineState();
	}
	
	/** 刷新状态 */
	private void refreshLineState() {
		// IDLE draws a 1 px hint-coloured line; TYPING and ERROR draw a 2 px line in the pressed
		// or error colour.
		switch (mCurrentState) {
		case STATE_IDLE:
			mLineImageView.setBackgroundColor(getResources().getColor(
					R.color.dialog_hint));
			ViewGroup.LayoutParams lp = mLineImageView.getLayoutParams();
			lp.height = 1;
			mLineImageView.setLayoutParams(lp);
			break;
		case STATE_TYPING:
			mLineImageView.setBackgroundColor(mContext.getResources().getColor(
					R.color.dialog_line_press));
			ViewGroup.LayoutParams lp2 = mLineImageView.getLayoutParams();
			lp2.height = 2;
			mLineImageView.setLayoutParams(lp2);
			break;
		case STATE_ERROR:
			mLineImageView.setBackgroundColor(mContext.getResources().getColor(
					R.color.dialog_error));
			ViewGroup.LayoutParams lp3 = mLineImageView.getLayoutParams();
			lp3.height = 2;
			mLineImageView.setLayoutParams(lp3);
			break;
		default:
			break;
		}
	}
	/*============================== 接 口 方 法 =================================*/
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_layout_pwd_retreive_cancel:
			onCLickCacel(mContext);
			break;
		case R.id.et_layout_pwd_retreiv_mail:
			// Tapping the field hides the error tip and switches to the typing style; nothing is
			// restyled if the state is already TYPING.
			if(mCurrentState == STATE_ERROR){
				mErrorTipView.setVisibility(View.GONE);
			}
			if (mCurrentState != STATE_TYPING) {
				mCurrentState = STATE_TYPING;
				refreshLineState();
			}
			break;
		case R.id.tv_layout_pwd_retreive_send:
			sendRetrvEmail();
			break;
		default:
			break;
		}
	}

	private void sendRetrvEmail() {
		// Either check passing counts as online; when both fail, only a toast is shown and no
		// state changes.
		boolean networkAvail = NetworkUtil.isNetworkAvailable(mContext)
				|| NetworkUtil.isWifiConnected(mContext);
		if (!networkAvail) {
			Toast.makeText(mContext, getResources().getString(R.string.nonet_download_alert), Toast.LENGTH_SHORT).show();
		}else{
			final String email_addr = mMailEditText.getText().toString();
			if(!TextUtils.isEmpty(email_addr) && Utils.checkEmail(email_addr)){
				// The send time is saved before the request starts, so the button locks at once
				// and init can resume the countdown later.
				GlobPre.getIns(mContext).setCountdownTime(System.currentTimeMillis());
				showCountdown(SEND_EMAIL_INTERVAL);
				// The address is saved as the temporary email; the background task reads it back
				// from GlobPre rather than using email_addr.
				GlobPre.getIns(mContext).setEncryptedEmailTemp(email_addr);
				new MyAsyncTask() {
					private String auth_code;

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute() {
					}

					@Override
					public void doInBackground() {
						try {
							String email_temp = GlobPre.getIns(mContext).getEncryptedEmailTemp();
							// The request key is the MD5 of the address with a fixed suffix
							// appended.
							String pkey = MD5Util.getStringMD5(email_temp+"<PKEY_SALT>");
							Map<String, String> params = new HashMap<String,String>();
							// A null address is sent as an empty string so the map never holds
							// null.
							params.put("emailaddress", email_temp==null?"":email_temp);
							params.put("pkey", pkey);
							auth_code = MoboHttpClient.getInstance().executePostHttp("http://service.example/SendAuthCodeMail.shtml", params);
							// Only a non-empty response is stored as the auth code; on an empty
							// response or an exception the stored code is left unchanged and the
							// user is not told.
							if(!TextUtils.isEmpty(auth_code)){
								GlobPre.getIns(mContext).setAuthCode(auth_code);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
				// Runs as soon as the task is started, without waiting for the server reply.
				onClickSend(mContext);
			}else{
				// An empty or badly formed address shows the tip, sets the error underline and
				// shakes the tip; no time is recorded and the button stays usable.
				mErrorTipView.setVisibility(View.VISIBLE);
				mCurrentState = STATE_ERROR;
				refreshLineState();
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y);
				mErrorTipView.startAnimation(animation);
			}
		}
	}

	private void showCountdown(long countdownTime) {
		// The button cannot be clicked until onCountdownComplete restores it.
		mSendView.setClickable(false);
		mSendView.setTextColor(Color.GRAY);
		new CountdownClock(countdownTime,1000){

			@Override
			protected void onCountdownRepeatAlert(long remainTime) {
				// Shows the send label plus whole seconds left; integer division drops the
				// fraction, so 42500 ms shows 42.
				String time = mContext.getString(R.string.send) + "("+(int)(remainTime / 1000)+")";
				mSendView.setText(time);
			}

			@Override
			protected void onCountdownInterrupt() {
			}

			@Override
			protected void onCountdownComplete() {
				mSendView.setClickable(true);
				mSendView.setTextColor(mContext.getResources().getColor(
						R.color.dialog_button_selector));
				mSendView.setText(mContext.getResources().getString(
						R.string.send));
				
			}
		}.startCount();
	}

	protected abstract void onClickSend(Context context);
	protected abstract void onCLickCacel(Context context);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit clears a shown error tip; the state is then reset by the length check below.
		if(mCurrentState == STATE_ERROR){
			mErrorTipView.setVisibility(View.GONE);
		}
		// Clearing the field returns to IDLE even from ERROR; any other text moves to TYPING once.
		if(s.length() == 0){
			mCurrentState = STATE_IDLE;
			refreshLineState();
		}else{
			if (mCurrentState != STATE_TYPING) {
				mCurrentState = STATE_TYPING;
				refreshLineState();
			}
		}
	}
}
