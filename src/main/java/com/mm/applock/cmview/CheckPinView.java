/*
 * Four-digit PIN entry pad that checks the typed digits against the stored PIN and reports the
 * outcome to a listener. Inflating from XML triggers onFinishInflate, which adds the button layout
 * and wires the ten digit keys and a delete key to onClick. Each tap edits the shared mPassword
 * buffer and passes it to onPwdChange. That method lights one dot per digit through onStepChange
 * and, from four digits on, asks PasswordManager to verify. A wrong PIN shakes the title row;
 * while bAnimIng is set taps are ignored, and the end of the shake clears the buffer and the dots.
 */
package com.mm.applock.cmview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlanor.privacysecurity.password.PasswordManager;
import com.mm.applock.R;

import java.util.ArrayList;

public class CheckPinView extends RelativeLayout implements View.OnClickListener {

    private ImageView mPinStep1;
    private ImageView mPinStep2;
    private ImageView mPinStep3;
    private ImageView mPinStep4;
    private LinearLayout mTitleLayou;
    private UlockOkListener mListener;
    /**
     * Digits typed so far, one character per key; cleared by reset and by the end of the error
     * shake, and read by onPwdChange after every handled tap.
     */
    public StringBuilder mPassword = new StringBuilder();
    /**
     * True from the start of the error shake until it ends; onClick drops every tap meanwhile, so
     * no digit can be added to a rejected PIN while it shakes.
     */
    public boolean bAnimIng = false;
    /**
     * Title row plus the eleven keys, gathered so initView can make them all visible in one loop.
     */
    private ArrayList<View> mBtnsList;

    /**
     * PinView.PinViewListener that applies the same check as onPwdChange to a PIN supplied by a
     * PinView, but starts the shake before reporting failure rather than after.
     */
    class CheckListener implements PinView.PinViewListener {

        @Override
        public void onPwdFirstSettingComplate() {

        }

        @Override
        public void onPwdSettingComplate(String nowPwd) {
            if (nowPwd.length() >= 4) {
                onStepChange(nowPwd.length());
                if (PasswordManager.getInstance(getContext()).checkPinPwd(nowPwd)) {
                    if (mListener != null)
                        mListener.onUnlockOk();
                } else {
                    startErrorAnimation();
                    if(mListener != null){
                        mListener.onUnlockFail();
                    }
                }
            } else {
                onStepChange(nowPwd.length());
            }
        }

        @Override
        public void onRtrClick() {
            if(mListener != null){
                mListener.onRtnClick();
            }
        }
    }

    /**
     * Without a listener the check still runs and the shake still plays; only the callbacks are
     * skipped.
     */
    public void setUnlockListener(UlockOkListener listener) {
        mListener = listener;
    }

    public CheckPinView(Context context) {
        super(context);
    }

    public CheckPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckPinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The key layout is added only here, so a CheckPinView built in code rather than inflated
        // from XML never gets its keys, and initView's lookups rely on this inflate running first.
        inflate(getContext(), R.layout.item_pin_btns, this);
        initView();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        mPinStep1 = (ImageView) findViewById(R.id.pin_step_1);
        mPinStep2 = (ImageView) findViewById(R.id.pin_step_2);
        mPinStep3 = (ImageView) findViewById(R.id.pin_step_3);
        mPinStep4 = (ImageView) findViewById(R.id.pin_step_4);
        mTitleLayou = (LinearLayout) findViewById(R.id.pin_title_layout);
        mPinStep1.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep2.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep3.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep4.setImageResource(R.drawable.white_pin_ic_normal);
        findViewById(R.id.pin_btn0).setOnClickListener(this);
        findViewById(R.id.pin_btn1).setOnClickListener(this);
        findViewById(R.id.pin_btn2).setOnClickListener(this);
        findViewById(R.id.pin_btn3).setOnClickListener(this);
        findViewById(R.id.pin_btn4).setOnClickListener(this);
        findViewById(R.id.pin_btn5).setOnClickListener(this);
        findViewById(R.id.pin_btn6).setOnClickListener(this);
        findViewById(R.id.pin_btn7).setOnClickListener(this);
        findViewById(R.id.pin_btn8).setOnClickListener(this);
        findViewById(R.id.pin_btn9).setOnClickListener(this);
        findViewById(R.id.pin_unlock_clean).setOnClickListener(this);
        mBtnsList = new ArrayList<View>();
        mBtnsList.add(mTitleLayou);
        mBtnsList.add(findViewById(R.id.pin_btn1));
        mBtnsList.add(findViewById(R.id.pin_btn2));
        mBtnsList.add(findViewById(R.id.pin_btn3));
        mBtnsList.add(findViewById(R.id.pin_btn4));
        mBtnsList.add(findViewById(R.id.pin_btn5));
        mBtnsList.add(findViewById(R.id.pin_btn6));
        mBtnsList.add(findViewById(R.id.pin_btn7));
        mBtnsList.add(findViewById(R.id.pin_btn8));
        mBtnsList.add(findViewById(R.id.pin_btn9));
        mBtnsList.add(findViewById(R.id.pin_btn0));
        mBtnsList.add(findViewById(R.id.pin_unlock_clean));
        for (int i = 0; i < mBtnsList.size(); i++) {
            mBtnsList.get(i).setVisibility(View.VISIBLE);
        }
        this.setButtonTextColor(R.color.white);
    }

    private void startErrorAnimation() {
        bAnimIng = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                bAnimIng = false;
                // Clearing here rather than when the shake starts keeps the wrong entry on screen
                // as four filled dots while the row shakes.
                mPassword.delete(0, mPassword.length());
                onStepChange(0);
            }
        });
        mTitleLayou.startAnimation(anim);
    }

    public void setButtonBg(int bg){
    }

    public void setButtonTextColor(int res){
    }

    /**
     * Resets all four dots, then fills the first count of them; e.g. count 3 fills dots 1 to 3 and
     * leaves dot 4 empty, while 0 or anything above 4 leaves all four empty.
     */
    public void onStepChange(int count) {
        mPinStep1.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep2.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep3.setImageResource(R.drawable.white_pin_ic_normal);
        mPinStep4.setImageResource(R.drawable.white_pin_ic_normal);
        switch (count) {
            case 1:{
                mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
                break;
            }
            case 2:{
                mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
                break;
            }
            case 3:{
                mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep3.setImageResource(R.drawable.white_pin_ic_press);
                break;
            }
            case 4:{
                mPinStep1.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep2.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep3.setImageResource(R.drawable.white_pin_ic_press);
                mPinStep4.setImageResource(R.drawable.white_pin_ic_press);
                break;
            }
        }
    }

    /**
     * Returns the pad to idle; clearing bAnimIng lets taps through again even if a shake is still
     * playing.
     */
    public void reset() {
        this.onStepChange(0);
        mPassword.delete(0, mPassword.length());
        bAnimIng = false;
    }

    @Override
    public void onClick(View v) {
        if (!bAnimIng) {
            int id = v.getId();
            switch (id) {
                case R.id.pin_btn1:{
                    // StringBuilder.append(int) adds the decimal digit as a character, so tapping
                    // 1, 2, 3 builds "123".
                    mPassword.append(1);
                    break;
                }
                case R.id.pin_btn2:{
                    mPassword.append(2);
                    break;
                }
                case R.id.pin_btn3:{
                    mPassword.append(3);
                    break;
                }
                case R.id.pin_btn4:{
                    mPassword.append(4);
                    break;
                }
                case R.id.pin_btn5:{
                    mPassword.append(5);
                    break;
                }
                case R.id.pin_btn6:{
                    mPassword.append(6);
                    break;
                }
                case R.id.pin_btn7:{
                    mPassword.append(7);
                    break;
                }
                case R.id.pin_btn8:{
                    mPassword.append(8);
                    break;
                }
                case R.id.pin_btn9:{
                    mPassword.append(9);
                    break;
                }
                case R.id.pin_btn0:{
                    mPassword.append(0);
                    break;
                }
                case R.id.pin_unlock_clean:{
                    // Delete on an empty buffer changes nothing, but onPwdChange still runs below
                    // and redraws the dots.
                    if (mPassword.length() > 0)
                        mPassword.delete(mPassword.length() - 1, mPassword.length());
                    break;
                }
                default:
                    break;
            }
            // Runs after every tap that gets past the bAnimIng check, including delete and unknown
            // ids, so the dots follow the buffer length.
            onPwdChange(mPassword.toString());
        }
    }

    public void onPwdChange(String pwd) {
        // Verification starts at four digits; e.g. "123" only fills three dots, while "1234" fills
        // all four and is checked. Longer strings are checked too, with every dot left empty.
        if (pwd.length() >= 4) {
            onStepChange(pwd.length());
            if (PasswordManager.getInstance(getContext()).checkPinPwd(pwd)) {
                if (mListener != null)
                    mListener.onUnlockOk();
            } else {
                if(mListener != null){
                    mListener.onUnlockFail();
                }
                // Here the listener hears of the failure before the shake starts, the reverse of
                // the order in CheckListener.
                startErrorAnimation();
            }
        } else {
            onStepChange(pwd.length());
        }
    }

    /**
     * Callbacks for a correct PIN, a wrong PIN, and the return action, which only CheckListener
     * forwards.
     */
    public interface UlockOkListener {
        void onUnlockOk();

        void onUnlockFail();

        void onRtnClick();
    }
}
