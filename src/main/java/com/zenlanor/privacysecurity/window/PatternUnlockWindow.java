/*
 * Shows a pattern lock over a locked app and unlocks it when the drawn pattern matches the stored
 * one. onCreate and onStart read the package and app names from the extras and reset the pattern.
 * They also rebuild an optional disguise overlay, a fake exception dialog or fingerprint screen,
 * which hides the lock until a gesture on it reveals the lock. A correct pattern reports the
 * unlock to MonitorImpl and finishes the window. A wrong one reports the failure and clears the
 * cells after one second unless the user starts drawing again.
 */
package com.zenlanor.privacysecurity.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.privacysecurity.gesture.TouchEventStrategy;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.window.library.XWindowImpl;
import com.mm.applock.R;
import com.mm.applock.cmview.LockPatternView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Window that uses a LockPatternView as input for unlocking a locked app.
 */
public class PatternUnlockWindow extends XWindowImpl {

    /**
     * Replaced whenever the layout is set again, so initPatternView must attach its listener each
     * time.
     */
    private LockPatternView mLockView;
    /**
     * Holds the pending one-second clear after a wrong pattern; it is cancelled when drawing
     * restarts.
     */
    private Timer mTimer;
    private String mPkgName; // 锁定的包名
    private String mAppName; //锁定的程序名
    private RelativeLayout rl_unlock_disguise, ll_fingerprint, rl_exception_exit;
    private int disguiseType;

    public PatternUnlockWindow(Context context, Object monitor, Object pwdManager) {
        super(context, monitor, pwdManager);
    }

    /** Called when the window is first created. */
    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        setContentView(R.layout.activity_pattern_unlock);
        initPatternView();

        // The package name is passed to MonitorImpl on success or failure, and the app name fills
        // the exception-dialog text.
        mPkgName = extras.getString("pkgname");
        mAppName = extras.getString("appName");
        initDisguiseView();
    }

    @Override
    public synchronized void onStart(Bundle extras) {
        super.onStart(extras);
        // The window is reused for other apps, so the names are read again and the previous
        // pattern is cleared on every start.
        mPkgName = extras.getString("pkgname");
        mAppName = extras.getString("appName");
        mLockView.clearPattern();
        mLockView.reLoadPre();
        // The last app's overlay goes, and the lock shows again, so initDisguiseView covers this
        // app afresh.
        ViewGroup parent = (ViewGroup)findViewById(R.id.parent);
        // initDisguiseView inflates only when parent has at most one child, so dropping the old
        // overlay here lets it build a new one.
        if (parent.getChildCount() > 1) {
            parent.removeViewAt(1);
        }
        // The disguise modes hide this layout, so it is shown again before the disguise is chosen
        // afresh.
        findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
        initDisguiseView();
    }

    private void initPatternView() {
        mLockView = (LockPatternView)findViewById(R.id.lockPattern);

        mLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Stops the delayed clear from wiping a pattern the user has just begun;
                // cancelling a Timer that has already run does nothing.
                if (mTimer != null) {
                    // 解锁界面的触屏操作事件
                    mTimer.cancel();
                }
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                String pwd = LockPatternView.patternToString(pattern);

                // The pattern is compared as the string from patternToString; a miss shows the
                // Wrong display mode until the timed clear.
                if (PasswordManager.getInstance(getApplicationContext()).checkNinePwd(pwd)) {
                    MonitorImpl.getIns().unlock(mPkgName);
                    finish();
                } else {
                    MonitorImpl.getIns().detectFailed(mPkgName);
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so the clear is posted
                            // back to the view's UI thread.
                            mLockView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLockView.clearPattern();
                                }
                            });
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onFirstSetComplete(boolean bSuccess) {

            }

            @Override
            public void onSecodeSetComplete(boolean bSuccess) {

            }

        });
    }

    @Override
    protected void initViewOrientation() {
        super.initViewOrientation();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initDisguiseView() {
        // The applied custom theme's picture (else the default colour) behind the lock.
        setBackGround(findViewById(R.id.parent_layout), R.color.action_bar_bg_color);
        // Types other than the exception dialog and the fingerprint screen add the overlay but
        // leave it unconfigured.
        disguiseType = GlobPre.getIns(getApplicationContext()).getDisguiseType();
        if (disguiseType == GlobPre.DISGUISE_TYPE_NONE)
            return;
        ViewGroup disguise_view_group = ((ViewGroup)findViewById(R.id.parent));
        // Prevents stacking a second overlay when one is already present.
        if (disguise_view_group.getChildCount() <= 1) {
            View unlock_disguise = View.inflate(mContext, R.layout.activity_unlock_disguise, null);
            disguise_view_group.addView(unlock_disguise);
            // These views can be found only after the overlay has been added to the window.
            rl_unlock_disguise = (RelativeLayout)findViewById(R.id.rl_unlock_disguise);
            ll_fingerprint = (RelativeLayout)findViewById(R.id.rl_fingerprint);
            rl_exception_exit = (RelativeLayout)findViewById(R.id.rl_exception_exit);

            // Both strategies use CLICK_LONGPRESS; each listener's onFinish removes the overlay
            // and reveals the lock.
            TouchEventStrategy onTouchFin = new TouchEventStrategy(ll_fingerprint);
            onTouchFin.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
            onTouchFin.setOnTouchStrategyListener(new MyFingerprintingTouchListener());

            TouchEventStrategy onTouchExce = new TouchEventStrategy(ll_fingerprint);
            onTouchExce.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
            onTouchExce.setOnTouchStrategyListener(new MyExceTouchListener());

            switch (disguiseType) {
                // Names the app in a fake exception dialog over black and hides the lock layout
                // until the "sure" area is used.
                case GlobPre.DISGUISE_TYPE_EXCEPTIONEXIT: // exception dialog disguise
                    rl_unlock_disguise.setVisibility(View.VISIBLE);
                    ll_fingerprint.setVisibility(View.GONE);
                    rl_exception_exit.setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.disg_exception_packagename)).setText(mContext.getString(R.string.exce_dialog_text_end,
                            mAppName));
                    TextView click_area_exce = (TextView)findViewById(R.id.click_area_exce);
                    click_area_exce.setText(R.string.sure);
                    click_area_exce.setOnTouchListener(onTouchExce);
                    findViewById(R.id.parent).setBackgroundColor(
                            mContext.getResources().getColor(R.color.black_color));
                    findViewById(R.id.parent_layout).setVisibility(View.GONE);
                    findViewById(R.id.rl_exception_exit).setBackgroundColor(
                            mContext.getResources().getColor(R.color.transparent_color));
                    break;
                // Shows the fingerprint screen instead; touches on the finger image go through
                // onTouchFin.
                case GlobPre.DISGUISE_TYPE_FINGER_PRINTING: // fingerprint disguise
                    rl_unlock_disguise.setVisibility(View.VISIBLE);
                    rl_exception_exit.setVisibility(View.GONE);
                    ll_fingerprint.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_finger_press).setOnTouchListener(onTouchFin);
                    findViewById(R.id.parent).setBackgroundColor(
                            mContext.getResources().getColor(R.color.mian_bg));
                    findViewById(R.id.parent_layout).setVisibility(View.GONE);
                    break;
                case GlobPre.DISGUISE_TYPE_NONE:
                    rl_unlock_disguise.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Setting the layout again replaces every view, so the overlay and the pattern listener are
     * rebuilt on the new views.
     */
    @Override
    public void onConfigurationChanged(int orientation) {
        super.onConfigurationChanged(orientation);
        setContentView(R.layout.activity_pattern_unlock);
        initDisguiseView();
        initPatternView();
    }

    /**
     * onFinish drops the overlay, gives one short vibration, and shows the lock on the plain
     * background colour.
     */
    class MyFingerprintingTouchListener implements TouchEventStrategy.OnTouchStrategyListener {
        @Override
        public void onFinish() {
            rl_unlock_disguise.setVisibility(View.GONE);
            Vibrator vibrator = (Vibrator)getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // With repeat -1 the pattern plays once: 100 ms off, then 100 ms on.
            long[] pattern = { 100, 100 }; // OFF/ON/OFF/ON...
            //震动一下
            vibrator.vibrate(pattern, -1);
            findViewById(R.id.parent).setBackgroundColor(
                    mContext.getResources().getColor(R.color.action_bar_bg_color));
            findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
        }

        @Override
        public void onInterrupts() {

        }
    }

    /**
     * Used for the exception dialog: onFinish reveals the lock like the fingerprint listener,
     * while onInterrupts sends the user to the home screen instead of unlocking.
     */
    class MyExceTouchListener implements TouchEventStrategy.OnTouchStrategyListener {
        @Override
        public void onFinish() {
            rl_unlock_disguise.setVisibility(View.GONE);
            Vibrator vibrator = (Vibrator)getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = { 100, 100 }; // OFF/ON/OFF/ON...
            //震动一下
            vibrator.vibrate(pattern, -1);
            findViewById(R.id.parent).setBackgroundColor(
                    mContext.getResources().getColor(R.color.action_bar_bg_color));
            findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
        }

        @Override
        public void onInterrupts() {
            // A MAIN intent with the HOME category brings up the launcher; NEW_TASK starts it in
            // its own task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
