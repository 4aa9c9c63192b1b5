/*
 * Asks for the app password before reporting a widget change. onCreate chooses the PIN or pattern
 * screen; a screen is used only when that kind of password exists and GlobPre's unlock type
 * selects it. If neither holds, no layout is set and no listener is attached. A correct entry
 * broadcasts WidgetProvider.INTENT_ACTION_CHANGE and then finishes the activity; a wrong pattern
 * is shown as wrong and cleared.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.service.WidgetProvider;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;
import com.mm.applock.cmview.CheckPinView;
import com.mm.applock.cmview.LockPatternView;

import java.util.List;

public class WidgetPwdActivity extends Activity {
    /**
     * Created in onCreate on the main thread, so the delayed tasks below run on the UI thread.
     */
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, which both branches call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PasswordManager pm = PasswordManager.getInstance(getApplicationContext());
        mHandler = new Handler();
        if (pm.isHavePinPwd() && 
                GlobPre.getIns(getApplicationContext()).getUnlockType() == GlobPre.UNLOCK_TYPE_PIN) {
            setContentView(R.layout.activity_splash_pin_unlock);
            initPinView();
        } else if (pm.bHavePatternPwd() && 
                GlobPre.getIns(getApplicationContext()).getUnlockType() == GlobPre.UNLOCK_TYPE_PATTERN) {
            setContentView(R.layout.activity_splash_pattern_unlock);
            initPatternView();
        }
    }

    private void initPinView() {
        CheckPinView pinView = (CheckPinView) findViewById(R.id.pin_view);
        pinView.setUnlockListener(new CheckPinView.UlockOkListener() {
            @Override
            public void onUnlockOk() {
                // After a correct PIN, the broadcast and finish run 100 ms later on the main
                // thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyWidget();
                        finish();
                    }
                }, 100);

            }

            @Override
            public void onUnlockFail() {
            }

            @Override
            public void onRtnClick() {
                // The return button closes the activity without sending the broadcast, so no
                // widget change is reported.
                finish();
            }
        });
        
    }

    private void initPatternView() {
        final LockPatternView lockView = (LockPatternView) findViewById(R.id.lockPattern);

        lockView
                .setOnPatternListener(new LockPatternView.OnPatternListener() {
                    @Override
                    public void onFirstSetComplete(boolean bSuccess) {

                    }

                    @Override
                    public void onSecodeSetComplete(boolean bSuccess) {

                    }

                    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                        // The drawn cells are turned into a string and checked against the stored
                        // pattern password.
                        String checkStr = LockPatternView.patternToString(pattern);
                        boolean bOk = PasswordManager.getInstance(getApplicationContext()).checkNinePwd(
                                checkStr);
                        if (bOk) {
                            notifyWidget();
                            finish();
                        } else {
                            // A wrong pattern stays marked as wrong for 500 ms and is then cleared
                            // so the user can draw again.
                            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockView.clearPattern();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onPatternCleared() {

                    }

                    @Override
                    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

                    }

                    @Override
                    public void onPatternStart() {
                    }

                });
       
    }
    
    private void notifyWidget(){
        // The broadcast has no extras; only its action tells the widget that the password was
        // entered correctly.
        Intent intent = new Intent(WidgetProvider.INTENT_ACTION_CHANGE);
        sendBroadcast(intent);
    }

}
