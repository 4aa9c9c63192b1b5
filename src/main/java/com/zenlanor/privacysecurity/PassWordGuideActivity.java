/*
 * Runs the first-time lock setup screen. An entry animation slides the logo down and reveals a
 * pattern grid; a popup menu item switches between pattern and PIN entry. PinListener and
 * PatternListener record the secret in mPwd and whether the confirming second entry is pending in
 * bRepeat. On completion they post a delayed message to mHandler, which stores the secret and
 * mLockType through PasswordManager and GlobPre. It then shows an email dialog or starts
 * MainActivity, passing on the open flag from the launching intent.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.password_retreive.PwdRetreiveView;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.SystemBarTintManager;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;
import com.mm.applock.cmview.PinView;
import com.mm.applock.cmview.SetPatternView;

public class PassWordGuideActivity extends Activity implements View.OnClickListener
{

    private Context mContext = this;
    
    private PinView mPinView;
    
    private PwdRetreiveView mRetrvView;
    
    /**
     * Time of the last Back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long mExitTime = 0;
    
    /**
     * True while the user is on the confirming (second) entry of a PIN or pattern; Back then
     * returns to the first entry instead of starting the exit sequence.
     */
    private boolean bRepeat = false;
    
    private SetPatternView mPatternView;
    
    private TextView tipText;
    
    /**
     * Secret handed over by a listener callback and read by onPwdSettingComplete; for the pattern
     * it is set in PatternListener.onSuccess.
     */
    private String mPwd;
    
    /**
     * Either PIN_TYPE or PATTERN_TYPE; starts as PATTERN_TYPE in onCreate and decides which store
     * onPwdSettingComplete writes.
     */
    private int mLockType;
    
    private MyAlertDialog mDialog ;

    private final int PIN_TYPE = GlobPre.UNLOCK_TYPE_PIN;
    
    private final int PATTERN_TYPE = GlobPre.UNLOCK_TYPE_PATTERN;
    
    /**
     * Read from the launching intent (0 when absent) and passed unchanged to MainActivity in
     * startMainActivity.
     */
    private int mOpenFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, 
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_pwd_guide);
        // 仅在4.4及以上生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);
    		tintManager.setStatusBarTintEnabled(true);
    		tintManager.setStatusBarTintResource(R.color.action_bar_bg_color);// 状态条颜色
    		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
    		
    		View rootView = findViewById(R.id.guide_layout);
    		// Bottom padding equal to the navigation bar inset keeps the layout above the
    		// translucent navigation bar requested just above.
    		rootView.setPadding(0, 0, 0, config.getPixelInsetBottom());
        }
        findView();
        mRetrvView.setImageResource(R.drawable.btn_appbar_more);
        mPinView.setPinListener(new PinListener());
        // The popup is inflated once and holds one item that toggles the lock type; its label
        // always names the type the user would switch to next.
        final View view = LayoutInflater.from(this).inflate(R.layout.popwindow_guide, null);
        view.findViewById(R.id.tv_popwindow).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mRetrvView.dismissPopupWindow();
                // Pattern to PIN: the PIN view is made VISIBLE before its rotate-in starts, and
                // the pattern is reset so a half-drawn pattern is dropped.
                if (mLockType == PATTERN_TYPE)
                {
                    mLockType = PIN_TYPE;
                    ((TextView) view.findViewById(R.id.tv_popwindow))
                            .setText(R.string.use_pattern_unlock_type);
                    hidePattrnView();
                    PassWordGuideActivity.this.findViewById(R.id.pin_view).setVisibility(
                            View.VISIBLE);
                    showPinView();
                    mPatternView.reSet();
                    changeTitleViewText(tipText, R.string.pattern_set_first);
                } else
                {
                    ((TextView) view.findViewById(R.id.tv_popwindow))
                            .setText(R.string.use_pin_unlock_type);
                    // PIN to pattern: the PIN view goes back to its first entry so typed digits do
                    // not carry over to a later switch back.
                    mLockType = PATTERN_TYPE;
                    hidePinView();
                    PassWordGuideActivity.this.findViewById(R.id.pattrn_view).setVisibility(
                            View.VISIBLE);
                    showPatternView();
                    mPinView.toFirstPwd();
                }
            }
        });
        mRetrvView.setPopupWindowView(view);
        mLockType = PATTERN_TYPE;
        // Runs moveLogo from the message queue after onCreate returns rather than inside it, so
        // the getTop() it reads comes later than the creation pass.
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                moveLogo();
            }
        });
        mOpenFlag = getIntent().getIntExtra(SplashActivity.EXTRA_OEPN_FLAG, 0);
    }

    private void findView()
    {
        tipText = (TextView) findViewById(R.id.tv_tip);
        mRetrvView = (PwdRetreiveView) findViewById(R.id.menu_view);
        mPinView = (PinView) findViewById(R.id.mpinview);
    }

    /**
     * Starts the logo where the splash screen left it. The start offset is splashLogoY - top -
     * menuHeight; e.g. 500 - 300 - 100 gives a 100 px drop, animated back to 0 over 600 ms after a
     * 1200 ms delay. A missing extra reads as 0. Its end begins the chain showTitle,
     * showDefaultView, showTip, showMenu.
     */
    private void moveLogo()
    {
    	int splashLogoY = getIntent().getIntExtra("splashLogoY", 0);
    	int currentLogoY  = findViewById(R.id.iv_welcome_logo).getTop();
		float menuHeight = getResources().getDimension(R.dimen.pwd_retreive_view_h);
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, splashLogoY-currentLogoY - menuHeight, 0);
		transAnim.setDuration(600);
		transAnim.setFillAfter(true);
		transAnim.setStartOffset(1200);
        findViewById(R.id.welcome_logo).startAnimation(transAnim);

        // Setting the listener after startAnimation still works, since the animation only begins
        // on a later draw, 1200 ms in.
        transAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                showTitle();
            }
        });
    }

    private void showTitle()
    {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setStartOffset(600);
        alphaAnim.setDuration(600);
        alphaAnim.setFillAfter(true);
        set.addAnimation(alphaAnim);
        showDefaultView();
    }

    private void showDefaultView()
    {
        // The pattern view and its listener are wired up here, at the end of the logo animation,
        // not in onCreate.
        mPatternView = (SetPatternView) findViewById(R.id.pattern_view);
        mPatternView.setListener(new PatternListener());
        mPatternView.startAppearAnimation();
        showTip();
    }

    /**
     * @Description:显示提示区域
     */
    private void showTip()
    {
        // Fades the tip in over 500 ms after a 500 ms delay; its end slides the menu in.
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setStartOffset(500);
        aa.setDuration(500);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                showMenu();
            }
        });
        tipText.startAnimation(aa);
    }

    private void showMenu()
    {
        // The menu starts 200 px above its place and overshoots into it. setAnimation, unlike
        // startAnimation, lets it run when the view is next drawn after becoming VISIBLE.
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, -200, 0);
        transAnim.setDuration(700);
        transAnim.setFillAfter(true);
        AnticipateOvershootInterpolator aoi = new AnticipateOvershootInterpolator();
        transAnim.setInterpolator(aoi);
        mRetrvView.setAnimation(transAnim);
        mRetrvView.setVisibility(View.VISIBLE);
    }

    private void hideMenu()
    {
        // Mirror of showMenu; INVISIBLE keeps the menu's space in the layout.
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -200);
        transAnim.setDuration(700);
        transAnim.setFillAfter(true);
        AnticipateOvershootInterpolator aoi = new AnticipateOvershootInterpolator();
        transAnim.setInterpolator(aoi);
        mRetrvView.setAnimation(transAnim);
        mRetrvView.setVisibility(View.INVISIBLE);
    }

    /**
     * Every message, whatever its what, runs onPwdSettingComplete. Both listeners send what 0 with
     * a 200 ms delay, so the tip text change starts before the save.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            onPwdSettingComplete();
        }
    };

    /**
     * Fades the text out, sets the concatenation of the given strings and fades it back in.
     */
    private void changeTitleViewText(final TextView view, final int... stringId)
    {
        // Each swap takes 400 ms: 200 ms out, text set at the end of the fade-out, 200 ms in. The
        // ids are joined in the given order, e.g. pattern_continue then continue_tip.
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(200);
        alphaAnim.setFillAfter(true);
        view.startAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                alphaAnim.setFillAfter(true);
                String textValue = "";
                for (int id : stringId)
                {
                    textValue = textValue + mContext.getResources().getString(id);
                }
                view.setText(textValue);
                view.startAnimation(alphaAnim);
            }
        });
    }

    private void hidePattrnView()
    {
        // Swings the pattern view out by -130 degrees about its bottom centre (pivot 0.5, 1.0 of
        // its own size). With no fillAfter it would snap back at the end, so the listener sets it
        // GONE.
        RotateAnimation rotateAnim = new RotateAnimation(0, -130, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        rotateAnim.setDuration(500);
        AnticipateInterpolator ai = new AnticipateInterpolator();
        rotateAnim.setInterpolator(ai);
        rotateAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                findViewById(R.id.pattrn_view).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.pattrn_view).startAnimation(rotateAnim);
    }

    /**
     * Rotates the pin view in.
     */
    private void showPinView()
    {
        // Enters from +130 degrees about the same bottom-centre pivot used by the hide animations,
        // so the outgoing and incoming views swing the same way.
        RotateAnimation rotateAnim = new RotateAnimation(130, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        rotateAnim.setDuration(500);
        rotateAnim.setFillAfter(true);
        AnticipateInterpolator ai = new AnticipateInterpolator();
        rotateAnim.setInterpolator(ai);
        findViewById(R.id.pin_view).startAnimation(rotateAnim);
    }

    /**
     * Rotates the pin view out and hides it.
     */
    private void hidePinView()
    {
        RotateAnimation rotateAnim = new RotateAnimation(0, -130, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        rotateAnim.setDuration(500);
        AnticipateInterpolator ai = new AnticipateInterpolator();
        rotateAnim.setInterpolator(ai);
        rotateAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                findViewById(R.id.pin_view).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.pin_view).startAnimation(rotateAnim);
    }

    /**
     * Rotates the pattern view in.
     */
    private void showPatternView()
    {
        RotateAnimation rotateAnim = new RotateAnimation(130, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        rotateAnim.setDuration(500);
        rotateAnim.setFillAfter(true);
        AnticipateInterpolator ai = new AnticipateInterpolator();
        rotateAnim.setInterpolator(ai);
        findViewById(R.id.pattrn_view).startAnimation(rotateAnim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Only the first key-down of a Back press counts; held-key repeats are ignored. On the
        // confirming step Back returns to the first entry. Otherwise a first press toasts and
        // stamps mExitTime, and a second within 2000 ms finishes. E.g. presses at 10000 and 11500
        // ms exit, while one at 12500 ms after a press at 10000 ms only toasts again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (mPinView != null && bRepeat)
            {
                if (mLockType == PATTERN_TYPE)
                {
                    mPatternView.reSet();
                    changeTitleViewText(tipText, R.string.pattern_set_first);
                } else
                {
                    mPinView.toFirstPwd();
                    changeTitleViewText(tipText, R.string.set_pin_pwd);
                }
                bRepeat = false;
            } else if ((System.currentTimeMillis() - mExitTime) > 2000)
            {
                Toast.makeText(this, getResources().getString(R.string.press_again),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else
            {
                finish();
            }
        } else
        {
            // Keys other than a first Back press keep the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    class PinListener implements PinView.PinViewListener
    {

        @Override
        public void onPwdSettingComplate(String nowPwd)
        {
            mPwd = nowPwd;
            // Saving is deferred 200 ms through mHandler; bRepeat is cleared so a Back press
            // meanwhile starts the exit sequence rather than restarting entry.
            mHandler.sendEmptyMessageDelayed(0, 200);
            bRepeat = false;
        }

        @Override
        public void onRtrClick()
        {
            // Steps back only when a first PIN has been entered; otherwise the press does nothing.
            if (!TextUtils.isEmpty(mPinView.mFirstPwd))
            {
                mPinView.toFirstPwd();
                bRepeat = false;
            }
        }

        @Override
        public void onPwdFirstSettingComplate()
        {
            bRepeat = true;
        }
    }

    class PatternListener implements SetPatternView.onSetListener
    {

        @Override
        public void onDrawStart(int drawType)
        {
            changeTitleViewText(tipText, R.string.pattern_release_finger);
        }

        @Override
        public void onFirstDetected(boolean bSuccess)
        {
            // A first pattern the view accepts moves to the confirm step; a rejected one keeps the
            // user on the first step.
            if (bSuccess)
            {
                changeTitleViewText(tipText, R.string.pattern_confirm);
                bRepeat = true;
            } else
            {
                changeTitleViewText(tipText, R.string.pattern_error_tip);
            }
        }

        @Override
        public void onSecondeDetected(boolean bSuccess)
        {
            if (bSuccess)
            {
                changeTitleViewText(tipText, R.string.pattern_continue, R.string.continue_tip);
                // The save reads mPwd when it runs 200 ms later, and onSuccess is what sets mPwd
                // for the pattern.
                mHandler.sendEmptyMessageDelayed(0, 200);
            } else
            {
                changeTitleViewText(tipText, R.string.pattern_error);
                if (mPatternView != null)
                {
                    // mPatternView is checked for null here because it is assigned only once the
                    // logo animation ends.
                    mPatternView.reSetPwd();
                }
            }
            // Cleared on both outcomes: on success the save is queued, and on failure reSetPwd
            // starts the pattern over.
            bRepeat = false;
        }

        @Override
        public void onSuccess(String pwd)
        {
            mPwd = pwd;
        }
    }

    /**
     * on password setting complete
     */
    public void onPwdSettingComplete()
    {
        // Writes the PIN with setPinPwd or the pattern with setNinePwd, depending on mLockType,
        // and records the unlock type in GlobPre. Then, when Utils.isNeedEmailGuide says so, it
        // hides the menu and asks for a recovery email; otherwise it goes straight to
        // MainActivity.
        if (mLockType == PIN_TYPE)
        {
            PasswordManager manager = PasswordManager.getInstance(getApplicationContext());
            manager.setPinPwd(mPwd);
            GlobPre.getIns(getApplicationContext()).setUnlockType(PIN_TYPE);
        } else
        {
            PasswordManager manager = PasswordManager.getInstance(mContext.getApplicationContext());
            manager.setNinePwd(mPwd);
            GlobPre.getIns(mContext).setUnlockType(PATTERN_TYPE);
        }
        if (Utils.isNeedEmailGuide(mContext))
        {
            hideMenu();
            showMailView();
        } else
        {
            startMainActivity();
        }
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    private void showMailView()
    {
    	// The save arrives from a delayed message and onPause finishes the activity, so it may
    	// already be finishing; the dialog is skipped then.
    	if(this == null || isFinishing()){
    		return ;
    	}
		 MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		 builder.setTitle(R.string.encrypted_email);
		 View mailView = LayoutInflater.from(this).inflate(R.layout.layout_encrypt_mail, null);
		 final View errorView= mailView.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
		 final View errorLine = mailView.findViewById(R.id.view_pwd_retreive_email_error_line);
		 final EditText et  = 	(EditText) mailView.findViewById(R.id.et_encrypt_mail);
		 final Activity activity = PassWordGuideActivity.this;
	  		
		 mailView.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(new View.OnClickListener()
		    {

		        @Override
		        public void onClick(View v)
		        {
		        	String email = et.getText().toString();
		        	// An empty address or one Utils.checkEmail rejects turns the line to the error
		        	// colour and shakes the message; the dialog stays open.
		        	if(TextUtils.isEmpty(email) || !Utils.checkEmail(email)){
		        		errorLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_error));
		        		errorView.setVisibility(View.VISIBLE);
		        	    Animation shakeAnimation = AnimationUtils.loadAnimation(activity,R.anim.shake_y);
		        	    errorView.startAnimation(shakeAnimation);
		        	} else {
			            // A valid address is stored in GlobPre before MainActivity starts; the
			            // dialog is then dismissed.
			            GlobPre.getIns(activity).setEncryptedEmail(email);
			            Toast.makeText(activity, activity.getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT).show();
			            startMainActivity();
			            dismissDialog();
		        	}
		        }
		    });
		    mailView.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
					startMainActivity();
				}
			});
		    // Any edit clears the shown error; an emptied field goes back to the hint colour.
		    et.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					errorLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_line_press));
		        	errorView.setVisibility(View.INVISIBLE);
		        	if(s.length() == 0){
		        		errorLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_hint));
		        	}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	        builder.setView(mailView);
	        mDialog = builder.create();
			mDialog.show();
    }
    
    /**
     * Nulling mDialog after dismiss makes a second call do nothing.
     */
    private void dismissDialog(){
    	 if (mDialog != null) {
	            mDialog.dismiss();
	            mDialog = null;
	        }
    }
    
    /**
     * Stores outRect.top, the top edge of the visible window frame, via setDecorHigth before
     * leaving. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
     * task, and this activity finishes itself.
     */
    public void startMainActivity(){
    	
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		GlobPre.getIns(this).setDecorHigth(outRect.top);
    	Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mContext, MainActivity.class);
        intent.putExtra(SplashActivity.EXTRA_OEPN_FLAG, mOpenFlag);
        startActivity(intent);
        finish();
    }

    /**
     * Finishes on every pause, so leaving the screen drops a half-entered secret and setup starts
     * over on the next launch.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }

}
