/*
 * Entry screen that shows a PIN lock, a pattern lock or a welcome splash. The choice depends on
 * which password PasswordManager holds and which unlock type GlobPre selects. A correct PIN or
 * pattern opens MainActivity and passes on the open flag. Every third wrong attempt pops up a
 * recovery menu, which leads to Google account confirmation or a recovery-email dialog. The
 * welcome path animates into PassWordGuideActivity after one second. Every path also starts
 * PrivacyService and refreshes the explore-item setting.
 */
package com.zenlanor.privacysecurity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.privacysecurity.cache.CacheManagerImpl;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.password_retreive.PwdRetreiveDialog;
import com.zenlanor.privacysecurity.password_retreive.PwdRetreiveView;
import com.zenlanor.privacysecurity.push.server.RequestExploreItemForMenuServer;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.SystemBarTintManager;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;
import com.mm.applock.cmview.CheckPinView;
import com.mm.applock.cmview.LockPatternView;

import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Intent extra whose value is one of the OPEN_* constants; it is forwarded unchanged to
     * MainActivity and PassWordGuideActivity.
     */
    public static final String EXTRA_OEPN_FLAG = "open_pager";
    public static final int OPEN_APPLIST = 0;
    public static final int OPEN_PHOTO_VALUT = 1;
    /**
     * Used when the launching intent carries no open flag.
     */
    public static final int OPEN_DEFALUT = -1;
    public static final int OPEN_THEME = 2;

    private LockPatternView mLockView;
    private Handler mHandler;
    /**
     * Pending task that clears a wrong pattern; kept so onPatternStart can cancel it.
     */
    private MRunnable mRunnable;
    /**
     * Consecutive failures toward the next recovery popup; it wraps to 0 on reaching 3 and is
     * reset in onStart.
     */
    private int mErrorTime;
    private boolean isClickHelpMenu = false;
    private PwdRetreiveView mRetrvView;
    private int mOpenFlag;
    private boolean mIsHavaUnlock = false;
    // 统计相关的时间和次数
    private long mShowLockViewTime;
    /**
     * Unlike mErrorTime, this never wraps; it is sent as the value of the Authenticated event.
     */
    private long mErrorTimeForAnalytics;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before any other setup, so failures in the rest of onCreate
        // are caught too.
        Crashlytics.start(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Translucent bars let the layout draw under the system bars; topHeight and bottomHeight
        // later pad the content back out of them.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        PasswordManager pm = PasswordManager
                .getInstance(getApplicationContext());
        CacheManagerImpl.getIns(getApplicationContext()).reload();
        CommandManager.getInstance().setPwdCommand(null);
        mHandler = new Handler();

        // These stay 0 below KitKat, where the tint manager is not used, so the padding calls
        // below do nothing.
        int topHeight = 0;
        int bottomHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.action_bar_bg_color);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            topHeight = config.getPixelInsetTop(false);
            bottomHeight = config.getPixelInsetBottom();
        }
        mOpenFlag = getIntent().getIntExtra(EXTRA_OEPN_FLAG, OPEN_DEFALUT);

        // A stored password and a matching unlock type are both required. For example, with only a
        // pattern stored but the type set to PIN, neither lock branch matches and the welcome
        // screen is shown.
        if (pm.isHavePinPwd()
                && GlobPre.getIns(getApplicationContext()).getUnlockType() == GlobPre.UNLOCK_TYPE_PIN) {
            if (mOpenFlag == OPEN_PHOTO_VALUT) {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "from Mobogenie Pictures", null);
            } else if (mOpenFlag == OPEN_APPLIST) {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "from Mobogenie App Manger", null);
            } else {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "None", null);
            }
            GaHelper.sendEvent(this, "Lock screen", "Locked apps", getPackageName(),
                    null);

            setContentView(R.layout.activity_splash_pin_unlock);
            initPinView();
            showPwdRetreiveIcon();
            initCallback();
            // Padding is applied after setContentView because background_layout only exists once
            // the layout is inflated.
            findViewById(R.id.background_layout).setPadding(0, topHeight, 0,
                    bottomHeight);
        } else if (pm.bHavePatternPwd()
                && GlobPre.getIns(getApplicationContext()).getUnlockType() == GlobPre.UNLOCK_TYPE_PATTERN) {
            if (mOpenFlag == OPEN_PHOTO_VALUT) {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "from Mobogenie Pictures", null);
            } else if (mOpenFlag == OPEN_APPLIST) {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "from Mobogenie App Manger", null);
            } else {
                GaHelper.sendEvent(this, "Screen is started", "Lock screen",
                        "None", null);
            }
            GaHelper.sendEvent(this, "Lock screen", "Locked apps", getPackageName(),
                    null);

            setContentView(R.layout.activity_splash_pattern_unlock);
            initPatternView();
            showPwdRetreiveIcon();
            initCallback();
            findViewById(R.id.background_layout).setPadding(0, topHeight, 0,
                    bottomHeight);
        } else {
            if (mOpenFlag == OPEN_PHOTO_VALUT) {
                GaHelper.sendEvent(this, "Screen is started", "Welcome",
                        "from Mobogenie Pictures", null);
            } else if (mOpenFlag == OPEN_APPLIST) {
                GaHelper.sendEvent(this, "Screen is started", "Welcome",
                        "from Mobogenie App Manger", null);
            } else {
                GaHelper.sendEvent(this, "Screen is started", "Welcome", "None",
                        null);
            }
            // Only the welcome screen goes full-screen; the lock screens keep the tinted status
            // bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash_layout);
            autoFinish();
            findViewById(R.id.rl_splash).setPadding(0, topHeight, 0,
                    bottomHeight);
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PrivacyService.class);
        startService(intent);

        // Not every layout contains this view, hence the null check. It is shown only when opened
        // with the app-list or photo-vault flag, and tapping it just closes the screen.
        View v = findViewById(R.id.splash_back_layout);

        if (v != null) {
            if (mOpenFlag == OPEN_APPLIST || mOpenFlag == OPEN_PHOTO_VALUT) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // The explore item is requested only when PackageUtil.isGPAvailable holds and a Google
        // account name is stored, or when AppUtil.isMoboAvailable holds. The asynchronous result
        // is written to GlobPre; otherwise the setting is forced to false.
        if ((PackageUtil.isGPAvailable(this)
                && !TextUtils.isEmpty(Utils.getGoogleAccout(this)))
                || AppUtil.isMoboAvailable(this))
            RequestExploreItemForMenuServer.getServer(this).request(
                    new RequestExploreItemForMenuServer.MAsyncTask() {
                        @Override
                        public void onPostExecute(Boolean result) {
                            GlobPre.getIns(SplashActivity.this)
                                    .setShowExploreItem(result);
                        }
                    });
        else
            GlobPre.getIns(this).setShowExploreItem(false);

    }

    /**
     * Needs a lock layout to be set, since splash_pwd_retrv_ic comes from it; mRetrvView is then
     * used by the failure handlers to show the popup.
     */
    private void initCallback() {
        mRetrvView = (PwdRetreiveView) findViewById(R.id.splash_pwd_retrv_ic);

        // The popup content is inflated without a parent and handed to PwdRetreiveView, which owns
        // showing and dismissing it.
        View view = LayoutInflater.from(this).inflate(
                R.layout.popwindow_splash, null);
        view.findViewById(R.id.tv_popwindow_find_pwd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRetrvView.dismissPopupWindow();
                        isClickHelpMenu = false;
                        // When no email guide is needed, recovery goes through Google account
                        // credential confirmation; otherwise the recovery-email dialog opens.
                        if (!Utils
                                .isNeedEmailGuide(getApplicationContext())) {
                            GaHelper.sendEvent(SplashActivity.this,
                                    "Lock screen",
                                    "\"Forget your password\" button clicks",
                                    "Using Google account", null);
                            startConfirmCredentials();
                        } else {
                            GaHelper.sendEvent(SplashActivity.this,
                                    "Lock screen",
                                    "\"Forget your password\" button clicks",
                                    "Using recovery email", null);
                            showPwdRetreiveDialog();
                        }

                    }
                });
        mRetrvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickHelpMenu = true;
            }
        });
        mRetrvView.setPopupWindowView(view);
    }

    private void showPwdRetreiveDialog() {
        new PwdRetreiveDialog(this).show();
    }

    /**
     * Runs on a worker thread because getResult blocks until the user finishes the account's
     * credential prompt. Below Ice Cream Sandwich it does nothing.
     */
    private void startConfirmCredentials() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    AccountManagerFuture<Bundle> ret = null;
                    try {
                        // With no stored account name getAccount returns null and the thread ends
                        // without prompting.
                        Account acc = getAccount();
                        if (acc != null) {
                            AccountManager am = AccountManager
                                    .get(SplashActivity.this);
                            ret = am.confirmCredentials(acc, null, SplashActivity.this, null, null);
                            boolean passed = ret.getResult().getBoolean(
                                    AccountManager.KEY_BOOLEAN_RESULT);
                            if (passed) {
                                Class<?> clazz = null;
                                // After a successful confirmation the user is sent to the picker
                                // for the current unlock type, to set a new password.
                                if (GlobPre.getIns(SplashActivity.this)
                                        .getUnlockType() == GlobPre.UNLOCK_TYPE_PIN) {
                                    clazz = PickNumberActivity.class;
                                } else if (GlobPre.getIns(SplashActivity.this)
                                        .getUnlockType() == GlobPre.UNLOCK_TYPE_PATTERN) {
                                    clazz = PickPatternActivity.class;
                                }
                                Intent intent = new Intent(SplashActivity.this,
                                        clazz);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (OperationCanceledException e) {
                        // On cancellation the pending future is cancelled as well; other
                        // exceptions end the thread silently.
                        if (ret != null) {
                            ret.cancel(true);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            };
            t.start();
        }
    }

    private void showPwdRetreiveIcon() {
        findViewById(R.id.splash_pwd_retrv_ic).setVisibility(View.VISIBLE);
    }

    /**
     * Moves from the welcome screen to the password guide 1000 ms after it is shown.
     */
    private void autoFinish() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not when the user has left the welcome screen in the meantime.
                if (!isFinishing()) {
                    startPwdGuideActivity();
                }
            }
        }, 1000);

    }

    private void initPinView() {
        CheckPinView pinView = (CheckPinView) findViewById(R.id.pin_view);
        pinView.setUnlockListener(new CheckPinView.UlockOkListener() {

            @Override
            public void onUnlockOk() {
                // The timing sent is measured from mShowLockViewTime, which onStart sets, so it
                // covers only the current visible session.
                mIsHavaUnlock = true;
                GaHelper.sendUserTimings(SplashActivity.this,
                        "Lock screen", "Lock modes", "PIN",
                        SystemClock.elapsedRealtime() - mShowLockViewTime);
                GaHelper.sendEvent(SplashActivity.this, "Lock screen",
                        "Authenticated", "isAuthenticated", mErrorTimeForAnalytics);
                // The 100 ms delay before switching gives the PIN view time to show its accepted
                // state.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, 100);
            }

            @Override
            public void onRtnClick() {
                finish();
            }

            @Override
            public void onUnlockFail() {
                mErrorTime++;
                // Because the counter resets at 3, the popup appears on the 3rd, 6th, 9th failure
                // and so on.
                if (mErrorTime == 3) {
                    mErrorTime = 0;
                    isClickHelpMenu = true;
                    mRetrvView.showPopupWindow();
                }

                mErrorTimeForAnalytics++;
            }
        });
    }

    private void initPatternView() {
        mLockView = (LockPatternView) findViewById(R.id.lockPattern);
        mLockView
                .setOnPatternListener(new LockPatternView.OnPatternListener() {

                    @Override
                    public void onPatternStart() {
                        // Starting a new pattern cancels a pending clear so it cannot wipe the
                        // input being drawn.
                        if (mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                    }

                    @Override
                    public void onPatternDetected(
                            List<LockPatternView.Cell> pattern) {
                        // The drawn cells are turned into a string and checked by
                        // PasswordManager.checkNinePwd.
                        String pwd = LockPatternView.patternToString(pattern);

                        if (PasswordManager
                                .getInstance(getApplicationContext())
                                .checkNinePwd(pwd)) {
                            mIsHavaUnlock = true;
                            GaHelper.sendUserTimings(SplashActivity.this,
                                    "Lock screen", "Lock modes", "Pattern",
                                    SystemClock.elapsedRealtime() - mShowLockViewTime);
                            GaHelper.sendEvent(SplashActivity.this, "Lock screen",
                                    "Authenticated", "isAuthenticated", mErrorTimeForAnalytics);
                            startMainActivity();
                        } else {
                            mErrorTime++;
                            if (mErrorTime == 3) {
                                mErrorTime = 0;
                                isClickHelpMenu = true;
                                mRetrvView.showPopupWindow();
                            }
                        
                            // The wrong pattern stays on screen in Wrong mode for 1000 ms before
                            // MRunnable clears it.
                            mLockView
                                    .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            mRunnable = new MRunnable();
                            mHandler.postDelayed(mRunnable, 1000);
                            mErrorTimeForAnalytics++;
                        }
                    }

                    @Override
                    public void onPatternCleared() {
                    }

                    @Override
                    public void onPatternCellAdded(
                            List<LockPatternView.Cell> pattern) {
                    }

                    @Override
                    public void onFirstSetComplete(boolean bSuccess) {
                    }

                    @Override
                    public void onSecodeSetComplete(boolean bSuccess) {
                    }
                });
    }

    /**
     * Clears the pattern grid after a wrong attempt so the user can try again.
     */
    class MRunnable implements Runnable {

        @Override
        public void run() {
            mLockView.clearPattern();
        }

    }

    /**
     * Zooms the splash out and starts PassWordGuideActivity as the animation begins. The splash is
     * finished 1400 ms later, so it stays underneath during the transition.
     */
    private void startPwdGuideActivity() {

        Animation zoomOut = AnimationUtils.loadAnimation(
                getApplicationContext(), R.animator.zoomout);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, PassWordGuideActivity.class);
                // The logo's top position is passed on as splashLogoY.
                int top = findViewById(R.id.iconview2).getTop();
                intent.putExtra("splashLogoY", top);
                intent.putExtra(EXTRA_OEPN_FLAG, mOpenFlag);
                startActivity(intent);
                overridePendingTransition(R.animator.zoomin, R.animator.zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        findViewById(R.id.rl_splash).startAnimation(zoomOut);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1400);
    }

    /**
     * Stores the top of the visible display frame as the decor height in GlobPre, then opens
     * MainActivity. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity.
     */
    private void startMainActivity() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        GlobPre.getIns(this).setDecorHigth(frame.top);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_OEPN_FLAG, mOpenFlag);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Counters and the start time are reset each time the screen becomes visible, so failure
     * counts and timings start over after the user leaves and returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mErrorTime = 0;
        mIsHavaUnlock = false;
        mShowLockViewTime = SystemClock.elapsedRealtime();
        mErrorTimeForAnalytics = 0;
        GaHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds an account of type com.google from the stored account name, or returns null when no
     * name is stored.
     */
    public Account getAccount() {
        String acName = Utils.getGoogleAccout(getApplicationContext());

        return TextUtils.isEmpty(acName) ? null : new Account(acName,
                "com.google");
    }
}
