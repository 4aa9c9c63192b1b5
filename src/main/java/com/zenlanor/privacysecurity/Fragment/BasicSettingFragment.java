/*
 * Builds the app-lock settings screen as an expandable list whose group rows are SettingItemView
 * instances kept in mItemViews, and keeps each row in step with preferences read through GlobPre.
 * initView creates the top-level rows, initListView installs an adapter that hands back those same
 * views and lazily builds child rows under the unlock-type and lock-delay groups, and refresh then
 * pushes the saved state into every row. Clicks land in onClick, which flips a preference, sends
 * an analytics event and calls the matching refresh method, while the pickers open popups or
 * activities whose results come back through onActivityResult. Lock-delay changes are reported
 * once per visit by comparing the value captured in onStart with the one read in onStop.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.PickNumberActivity;
import com.zenlanor.privacysecurity.PickPatternActivity;
import com.zenlanor.privacysecurity.service.DeviceReceiver;
import com.zenlanor.privacysecurity.utils.DensityUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;
import com.mm.applock.cmview.AnimatedExpandableListView;
import com.mm.applock.cmview.MyAlertDialog;
import com.mm.applock.cmview.SettingItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every row, because createBaseSettingItemView registers
 * this fragment on each view it builds and onClick tells rows apart by identity.
 */
public class BasicSettingFragment extends BaseFragment implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * device-admin screen, 2 for both unlock-type picker activities.
     */
    public static final int REQUEST_CODE_ADMIN = 1;
    public static final int REQUEST_CODE_UNLOCK_TYPE = 2;
    /**
     * These share the numeric values 1 and 2 with the two codes above, so a result with either
     * value is handled by the same switch branch.
     */
    public static final int REQUEST_CODE_PICK_PATTERN = 1;
    public static final int REQUEST_CODE_PICK_PIN = 2;

    /**
     * Delay values are in milliseconds and are stored through GlobPre.setExitTime;
     * refreshDelayTimeView maps them back to labels by exact equality.
     */
    private final long LOCK_DELAY_5_SECS = 5000;

    /** 15s */
    private final long LOCK_DELAY_15_SECS = 15000;

    /** 30s */
    private final long LOCK_DELAY_30_SECS = 30000;

    /** 1min */
    private final long LOCK_DELAY_1_MINS = 60 * 1000;

    /** 5min */
    private final long LOCK_DELAY_5_MINS = 5 * 60 * 1000;

    /** Until lock */
    private final long LOCK_DELAY_UNTIL_LOCK = -1;

    /**
     * Holds the rows built by initView, whose rows are returned as the list's group views.
     */
    private AnimatedExpandableListView mItemList;
    /**
     * Top-level rows in display order; a row's index here is its group position in mItemList, so
     * refreshUnlockType, refreshLockDelay and the adapter all find groups with indexOf.
     */
    private List<SettingItemView> mItemViews;
    private SettingItemView mLockToggleView;
    private SettingItemView mEmailResetView;
    private SettingItemView mUnlockTypeView;
    private SettingItemView mLockDelayView;
    private SettingItemView mUninstallPreventView;
    /**
     * The two pattern child rows and the delay-time child row stay null until the adapter first
     * asks for them, so every method that touches them checks for null.
     */
    private SettingItemView mPatternVisbleView;
    private SettingItemView mPatternVibrationView;
    private SettingItemView mLockDelayTimeView;
    /**
     * Shared by both pickers; each show method overwrites it with its new popup, and option clicks
     * dismiss whichever one it holds and clear it to null.
     */
    private PopupWindow mPopupWindow;
    private Dialog mEncryptMailDialog;
    private View mRootView;
    /**
     * Lock delay captured in onStart, or 0 when the delay switch is off, so onStop can tell
     * whether the user changed it during this visit.
     */
    private long mExitTime;

    /**
     * Set for 600 ms after a lock-delay toggle so that a quick second tap is ignored while the
     * group expands or collapses.
     */
    private boolean isAnim = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and initListView run after the super call because they look up views with
        // findViewById; initView fills mItemViews before the adapter reads it, and refresh comes
        // last since expanding groups needs mItemList.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initListView();
        refresh();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        GaHelper.sendEvent(getActivity(), "Screen is started", "Settings", "None", null);
        GaHelper.sendScrean(getActivity(), "Settings");
        // Uses 0 for an off switch regardless of the stored time, the same rule onStop applies, so
        // switching off reads as 0 even when a time is still stored.
        mExitTime = GlobPre.getIns(getActivity()).isAllowShortExitOpen() ? GlobPre.getIns(getActivity()).getExitTime()
                : 0;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        long currentExitTime;
        // Recomputes the delay with the rule used in onStart so the two values are comparable.
        if (GlobPre.getIns(getActivity()).isAllowShortExitOpen()) {
            currentExitTime = GlobPre.getIns(getActivity()).getExitTime();
        } else {
            currentExitTime = 0;
        }
        // report changes of the lock delay made while the screen was shown
        if (mExitTime != currentExitTime) {
            // Three cases by the start and end values: 0 to non-zero is "on" sent as a timing with
            // the new delay, non-zero to 0 is "off", and any other difference is "change"; for
            // example 0 then 15000 sends "on" with 15000.
            if (mExitTime == 0) {
                GaHelper.sendUserTimings(getActivity(), "Settings", "\"Delay to lock\" switches", "on", currentExitTime);
            } else if (currentExitTime == 0) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Delay to lock\" switches", "off", null);
            } else {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Delay to lock\" switches", "change", currentExitTime);
            }
        }
    }

    /**
     * Refresh the mItemViews
     */
    private void refresh() {
        // Skips the work when the fragment is not attached, since each refresh reads resources and
        // preferences through the host.
        if (!isAdded()) {
            return;
        }
        // Every row is set without animation here, which fits the first build of the screen; click
        // handlers call the single methods with true instead.
        refreshLockToggle(false);
        refreshUnlockType(false);
        refreshLockDelay(false);
        refreshUninstallPrevent(false);
        refreshPatternVisible(false);
        refreshPatternVibrate(false);
        refreshDelayTimeView(false);
    }

    /**
     * Refresh the app's lock status
     */
    private void refreshLockToggle(boolean bAnima) {

        if (isFinishing())
            return;
        // The toggle always mirrors the stored flag, so onClick can write the new value first and
        // then call this to show it.
        boolean bLocked = GlobPre.getIns(getApplicationContext()).bApplockOpen();
        if (mLockToggleView != null) {
            if (bLocked) {
                mLockToggleView.setToggleOn(true, bAnima);
            } else {
                mLockToggleView.setToggleOn(false, bAnima);
            }
        }
    }

    /**
     * Refresh the app's type of unlock pattern
     */
    private void refreshUnlockType(boolean showWithAnim) {
        if (isFinishing())
            return;
        // Only the pattern constant selects the pattern branch; any other stored value is shown
        // with the PIN label.
        int unlockType = GlobPre.getIns(getApplicationContext()).getUnlockType();

        // A pattern expands the group to reveal its two child rows (pattern visible, vibration).
        // Any other value is shown as PIN and collapses the group.
        if (unlockType == GlobPre.UNLOCK_TYPE_PATTERN) {
            // Group position is the row's index in mItemViews, e.g. 1 when the e-mail row is
            // absent and 2 when it is present; -1 from indexOf leaves the list untouched.
            int position = -1;

            mUnlockTypeView.setContent(getResources().getString(R.string.setting_unlock_patten_pattern));
            if (mUnlockTypeView != null) {
                position = mItemViews.indexOf(mUnlockTypeView);
            }
            // Expanding only when not already expanded avoids replaying the animation; expansion
            // shows the two child rows that getRealChildrenCount reports for this group.
            if (position >= 0 && !mItemList.isGroupExpanded(position)) {
                if (showWithAnim) {
                    mItemList.expandGroupWithAnimation(position);
                } else {
                    mItemList.expandGroup(position);
                }
            }

        } else {
            mUnlockTypeView.setContent(getResources().getString(R.string.setting_unlock_patten_pin));
            int position = -1;
            if (mUnlockTypeView != null) {
                position = mItemViews.indexOf(mUnlockTypeView);
            }
            // Collapsing hides the pattern visibility and vibration rows, which have no meaning
            // for a PIN lock.
            if (position >= 0 && mItemList.isGroupExpanded(position)) {
                if (showWithAnim) {
                    mItemList.collapseGroupWithAnimation(position);
                } else {
                    mItemList.collapseGroup(position);
                }
            }
        }
    }

    /**
     * Refresh the status of delay unlock screen
     */
    private void refreshLockDelay(boolean showWithAnim) {
        if (isFinishing())
            return;
        // The lock-delay row's one child is the delay-time picker, so its group expands exactly
        // while the delay switch is on.
        boolean bLockDelay = GlobPre.getIns(getApplicationContext()).isAllowShortExitOpen();
        if (bLockDelay) {
            int position = -1;
            if (mLockDelayView != null) {
                position = mItemViews.indexOf(mLockDelayView);
            }
            mLockDelayView.setToggleOn(true, showWithAnim);
            if (position >= 0 && !mItemList.isGroupExpanded(position)) {
                if (showWithAnim) {
                    mItemList.expandGroupWithAnimation(position);
                } else {
                    mItemList.expandGroup(position);
                }
            }
        } else {
            int position = -1;
            if (mLockDelayView != null) {
                position = mItemViews.indexOf(mLockDelayView);
            }
            mLockDelayView.setToggleOn(false, showWithAnim);
            if (position >= 0 && mItemList.isGroupExpanded(position)) {
                if (showWithAnim) {
                    mItemList.collapseGroupWithAnimation(position);
                } else {
                    mItemList.collapseGroup(position);
                }
            }
        }
    }

    /**
     * Refresh the app uninstall prevent
     */
    private void refreshUninstallPrevent(boolean bAnima) {
        if (isFinishing())
            return;
        // The toggle follows the device-policy state, not a stored preference, so it reflects
        // admin changes made outside the app.
        if (isAdminEnable()) {
            mUninstallPreventView.setToggleOn(true, bAnima);
        } else {
            mUninstallPreventView.setToggleOn(false, bAnima);
        }
    }

    /**
     * Refresh the pattern lock make pattern visible
     */
    private void refreshPatternVisible(boolean bAnima) {
        if (isFinishing())
            return;
        // Before the adapter has created the child row, both branches skip because of the null
        // checks, which lets refresh run during onCreateView.
        boolean isShow = GlobPre.getIns(getApplicationContext()).getPatterLockShow();
        if (isShow && mPatternVisbleView != null) {
            mPatternVisbleView.setToggleOn(true, bAnima);
        } else if (mPatternVisbleView != null) {
            mPatternVisbleView.setToggleOn(false, bAnima);
        }
    }

    /**
     * Refresh the pattern lock vibrate to feed back when patter lock is start
     */
    private void refreshPatternVibrate(boolean bAnima) {
        if (isFinishing())
            return;
        boolean isFeedback = GlobPre.getIns(getApplicationContext()).isHapticFeedBack();
        if (isFeedback && mPatternVibrationView != null) {
            mPatternVibrationView.setToggleOn(true, bAnima);
        } else if (mPatternVibrationView != null) {
            mPatternVibrationView.setToggleOn(false, bAnima);
        }
    }

    /**
     * Refresh the time of lock screen delay to input password
     */
    private void refreshDelayTimeView(boolean bAnim) {
        // Does nothing while the delay switch is off, leaving the child row's last text in place;
        // the row is hidden then because its group is collapsed.
        if (!isAdded()) {
            return;
        }
        boolean bLockDelay = GlobPre.getIns(getApplicationContext()).isAllowShortExitOpen();
        if (bLockDelay) {
            // has been opened lock delay
            long time = GlobPre.getIns(getApplicationContext()).getExitTime();
            String delayTimeStr;
            if (LOCK_DELAY_5_SECS == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_seconds, "5");
            } else if (LOCK_DELAY_15_SECS == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_seconds, "15");
            } else if (LOCK_DELAY_30_SECS == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_seconds, "30");
            } else if (LOCK_DELAY_1_MINS == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_1minute);
            } else if (LOCK_DELAY_5_MINS == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_minutes, "5");
            } else if (LOCK_DELAY_UNTIL_LOCK == time) {
                delayTimeStr = getResources().getString(R.string.setting_delay_util_lock);
            } else {
                delayTimeStr = getResources().getString(R.string.setting_delay_time_seconds, time / 1000 + "");
            }
            // Updating only when the text differs keeps a repeat refresh from replaying the
            // content animation.
            if (mLockDelayTimeView != null && !delayTimeStr.equals(mLockDelayTimeView.getContentText())) {
                if (bAnim) {
                    mLockDelayTimeView.setContentWithAnim(delayTimeStr);
                } else {
                    mLockDelayTimeView.setContent(delayTimeStr);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Needs a host activity because every branch reads preferences or sends events through it.
        if (v == null || getActivity() == null)
            return;
        if (v.equals(mLockToggleView)) {
            // The toggle still shows the old state here, so the event reports the new one: "off"
            // when it is currently on.
            if (mLockToggleView.isToggleOn()) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Enable app lock\" switches", "off", null);
            } else {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Enable app lock\" switches", "on", null);
            }
            // Writes the inverse of what the view shows, then refreshLockToggle reads the stored
            // value back into the view.
            GlobPre.getIns(getApplicationContext()).setApplockOpen(!mLockToggleView.isToggleOn() ? true : false);

            // Broadcasts the standard widget-update action so home-screen widgets can reflect the
            // new lock state.
            getActivity().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

            refreshLockToggle(true);
        } else if (v.equals(mEmailResetView)) {
            showEncryptMailDialog();
        } else if (v.equals(mUnlockTypeView)) {
            showUnlockPatternDialog(mUnlockTypeView);
        } else if (v.equals(mPatternVisbleView)) {
            if (mPatternVisbleView.isToggleOn()) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Make pattern visible\"switches", "off", null);
            } else {

                GaHelper.sendEvent(getActivity(), "Settings", "\"Make pattern visible\"switches", "on", null);
            }
            GlobPre.getIns(getApplicationContext()).setPatterLockShow(
                    !(mPatternVisbleView.isToggleOn()) ? true : false);
            refreshPatternVisible(true);
        } else if (v.equals(mPatternVibrationView)) {
            if (mPatternVibrationView.isToggleOn()) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Vibration feedback\" switches", "off", null);
            } else {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Vibration feedback\" switches", "on", null);
            }
            GlobPre.getIns(getApplicationContext()).setHapticFeedBack(
                    !(mPatternVibrationView.isToggleOn()) ? true : false);
            refreshPatternVibrate(true);
        } else if (v.equals(mLockDelayView)) {
            // Ignores taps during the 600 ms window; the Runnable posted on the row clears the
            // flag after that delay.
            if (isAnim) {
                return;
            }
            isAnim = true;
            if (mLockDelayView != null) {
                mLockDelayView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isAnim = false;
                    }
                }, 600);
            }
            // Inverts the displayed state, as the other switches do.
            GlobPre.getIns(getApplicationContext()).setAllowShortExitOpen(
                    !(mLockDelayView.isToggleOn()) ? true : false);

            // A stored time of 0 is replaced with 5 seconds so an enabled delay never shows or
            // uses a zero delay; this runs on both switching on and off.
            if (GlobPre.getIns(getApplicationContext()).getExitTime() == 0) {
                GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_5_SECS);
            }
            // The group expands or collapses with animation, while the child text is set directly
            // because it may not be visible yet.
            refreshLockDelay(true);
            refreshDelayTimeView(false);
        } else if (v.equals(mLockDelayTimeView)) {
            showLockDelayDialog(mLockDelayTimeView);
        } else if (v.equals(mUninstallPreventView)) {
            // Switching off removes the admin at once and flips the toggle without waiting;
            // switching on needs the system screen, whose outcome is read back in
            // onActivityResult.
            if (isAdminEnable()) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Uninstallation protection\" switches", "off", null);

                cancelAdmain();
                mUninstallPreventView.setToggleOn(false, true);
            } else {
                startManagerActvity();
            }
        }
    }

    /**
     * Shows a dialog for entering a recovery e-mail address, prefilled with any saved value, that
     * stays open until a valid address is saved or the user skips.
     */
    private void showEncryptMailDialog() {
        if (isFinishing())
            return;
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.encrypted_email);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_encrypt_mail, null);
        final View errorView = v.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
        final View errorLine = v.findViewById(R.id.view_pwd_retreive_email_error_line);
        final EditText et = ((EditText) v.findViewById(R.id.et_encrypt_mail));
        String encryptedEmail = GlobPre.getIns(getActivity()).getEncryptedEmail();
        if (!TextUtils.isEmpty(encryptedEmail)) {
            et.setText(encryptedEmail);
        }
        v.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String emailAddr = et.getText().toString();
                // Empty or rejected input leaves the dialog open, colours the underline with the
                // error colour and shakes the error message.
                if (TextUtils.isEmpty(emailAddr) || !Utils.checkEmail(emailAddr)) {
                    errorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_error));
                    errorView.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_y);
                    errorView.startAnimation(anim);
                } else {
                    // Dismisses before saving and clears the field so a later call builds a fresh
                    // dialog.
                    if (mEncryptMailDialog != null && mEncryptMailDialog.isShowing()) {
                        mEncryptMailDialog.dismiss();
                        mEncryptMailDialog = null;
                    }
                    GlobPre.getIns(getActivity()).setEncryptedEmail(emailAddr);
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        v.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEncryptMailDialog != null && mEncryptMailDialog.isShowing()) {
                    mEncryptMailDialog.dismiss();
                    mEncryptMailDialog = null;
                }
            }
        });
        // Any edit hides the error and restores the pressed line colour; clearing the field
        // entirely switches it to the hint colour instead.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_line_press));
                errorView.setVisibility(View.INVISIBLE);
                if (s.length() == 0) {
                    errorLine.setBackgroundColor(getActivity().getResources().getColor(R.color.dialog_hint));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(v);
        mEncryptMailDialog = builder.create();
        mEncryptMailDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches ignore resultCode and re-read the actual state, so a cancelled picker or
        // denied admin request just redraws the current setting.
        switch (requestCode) {
        // Reached on return from the system add-admin screen; the event records "on but failed"
        // when the admin is still inactive.
        case REQUEST_CODE_ADMIN:
            if (isAdminEnable()) {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Uninstallation protection\" switches", "on", null);
            } else {
                GaHelper.sendEvent(getActivity(), "Settings", "\"Uninstallation protection\" switches",
                        "on but failed", null);
            }
            refreshUninstallPrevent(true);
            break;
        // Shared by PickPatternActivity and PickNumberActivity; refreshUnlockType reads the stored
        // type and expands or collapses the pattern group to match.
        case REQUEST_CODE_UNLOCK_TYPE:
            refreshUnlockType(true);
            GlobPre.getIns(getApplicationContext()).getUnlockType();
            break;
        default:
            break;
        }
    }

    @Override
    public int getLayoutId() {
        // The layout provides rl_setting_root and listView, which initView and initListView look
        // up.
        return R.layout.activity_basic_setting;
    }

    private void initView() {
        mRootView = findViewById(R.id.rl_setting_root);
        // Rows are added in display order, and that order fixes the group positions used
        // everywhere else.
        mItemViews = new ArrayList<SettingItemView>();
        setTitle(R.string.action_settings);

        mLockToggleView = createBaseSettingItemView();
        mLockToggleView.setTitle(getResources().getString(R.string.open_locks));
        mLockToggleView.setBackgroundResource(R.color.white);
        mLockToggleView.setShowToggle(true);
        mItemViews.add(mLockToggleView);

        // The e-mail row is added only when Utils.isNeedEmailGuide says so, which shifts every
        // later row's position by one.
        if (Utils.isNeedEmailGuide(getApplicationContext())) {
            mEmailResetView = createBaseSettingItemView();
            mEmailResetView.setTitle(getResources().getString(R.string.encrypted_email));
            mEmailResetView.setBackgroundResource(R.drawable.listview_item_selector);
            mEmailResetView.setShowToggle(false);
            mItemViews.add(mEmailResetView);
        }

        mUnlockTypeView = createBaseSettingItemView();
        mUnlockTypeView.setTitle(getResources().getString(R.string.unlock_pattern));
        mUnlockTypeView.setContent(getResources().getString(R.string.pattern_puzzle));
        mUnlockTypeView.setBackgroundResource(R.drawable.listview_item_selector);
        mUnlockTypeView.setShowToggle(false);
        mItemViews.add(mUnlockTypeView);

        mLockDelayView = createBaseSettingItemView();
        mLockDelayView.setTitle(getResources().getString(R.string.delay_lock));
        mLockDelayView.setContent(getResources().getString(R.string.delay_lock_tip));
        mLockDelayView.setBackgroundResource(R.color.white);
        mLockDelayView.setShowToggle(true);
        mItemViews.add(mLockDelayView);

        mUninstallPreventView = createBaseSettingItemView();
        mUninstallPreventView.setTitle(getResources().getString(R.string.prevent_the_uninstall));
        mUninstallPreventView.setContent(getResources().getString(R.string.prevent_the_uninstall_explain));
        mUninstallPreventView.setBackgroundResource(R.color.white);
        mUninstallPreventView.setShowToggle(true);
        mItemViews.add(mUninstallPreventView);
    }

    /**
     * Builds a row sized for a list item, with AbsListView.LayoutParams because the views are
     * returned directly from the adapter, and with this fragment as click listener.
     */
    private SettingItemView createBaseSettingItemView() {
        SettingItemView settingView = new SettingItemView(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.setting_item_height_low));
        settingView.setLayoutParams(lp);
        settingView.setOnClickListener(this);
        return settingView;
    }

    private void initListView() {
        mItemList = (AnimatedExpandableListView) findViewById(R.id.listView);
        // Removing the group indicator leaves each SettingItemView to draw its row without the
        // default expand arrow.
        mItemList.setGroupIndicator(null);
        mItemList.setAdapter(new AnimatedExpandableListView.AnimatedExpandableListAdapter() {

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // Rows are served only as views, so the child data object is null and ids are
                // plain positions.
                return null;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public int getGroupCount() {
                return mItemViews.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return mItemViews.get(groupPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // convertView is ignored and the stored view is returned each time, so each row
                // keeps one instance and its toggle state across redraws.
                return mItemViews.get(groupPosition);
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public int getRealChildrenCount(int groupPosition) {
                // Unlock type has two children (pattern visible, vibration), lock delay has one
                // (delay time), and every other group has none, so expanding them shows nothing.
                if (groupPosition == mItemViews.indexOf(mUnlockTypeView)) {
                    return 2;
                } else if (groupPosition == mItemViews.indexOf(mLockDelayView)) {
                    return 1;
                }
                return 0;
            }

            @Override
            public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                    ViewGroup parent) {
                SettingItemView view = null;
                if (groupPosition == mItemViews.indexOf(mUnlockTypeView)) {
                    if (childPosition == 0) {
                        // Child rows are created on first request and then reused; each call
                        // refreshes the row so it shows current preferences when it becomes
                        // visible.
                        if (mPatternVisbleView == null) {
                            mPatternVisbleView = createBaseSettingItemView();
                            mPatternVisbleView.setTitle(getResources().getString(R.string.pattern_puzzle_isvisible));
                            mPatternVisbleView.setBackgroundResource(R.color.white);
                            mPatternVisbleView.setShowToggle(true);
                        }
                        refreshPatternVisible(false);
                        view = mPatternVisbleView;
                    } else if (childPosition == 1) {
                        if (mPatternVibrationView == null) {
                            mPatternVibrationView = createBaseSettingItemView();
                            mPatternVibrationView.setTitle(getResources().getString(R.string.sliding_vibration));
                            mPatternVibrationView.setContent(getResources().getString(R.string.setting_vibration_tip));
                            mPatternVibrationView.setBackgroundResource(R.color.white);
                            mPatternVibrationView.setShowToggle(true);
                        }
                        refreshPatternVibrate(false);
                        view = mPatternVibrationView;
                    }
                } else if (groupPosition == mItemViews.indexOf(mLockDelayView)) {
                    if (childPosition == 0) {
                        if (mLockDelayTimeView == null) {
                            mLockDelayTimeView = createBaseSettingItemView();
                            mLockDelayTimeView.setTitle(getResources().getString(R.string.setting_delay_time_limit));
                            mLockDelayTimeView.setBackgroundResource(R.drawable.listview_item_selector);
                            mLockDelayTimeView.setShowToggle(false);
                        }

                        refreshDelayTimeView(false);
                        view = mLockDelayTimeView;
                    }
                }
                // Stays null only for a position outside the counts that getRealChildrenCount
                // reports.
                return view;
            }
        });
    }

    /**
     * @return whether the admin is has enable or not
     */
    private boolean isAdminEnable() {
        // The admin identity is this app's DeviceReceiver component, the same one cancelAdmain
        // removes and startManagerActvity asks to add.
        ComponentName componentName = new ComponentName(getActivity(), DeviceReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) (getActivity()
                .getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE));
        return devicePolicyManager.isAdminActive(componentName);
    }

    /**cancel the support of admin
     * 
     */
    private void cancelAdmain() {
        ComponentName componentName = new ComponentName(getActivity(), DeviceReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) (getActivity()
                .getSystemService(Context.DEVICE_POLICY_SERVICE));
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    /**
     * Opens the system screen for activating this app as device administrator with an explanation
     * text, but only when some activity can handle that intent; otherwise it shows a not-supported
     * toast.
     */
    private void startManagerActvity() {
        ComponentName componentName = new ComponentName(getActivity(), DeviceReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.anti_uninstall_stub));
        // Counting matching activities first avoids starting an intent nothing can handle.
        int size = getActivity().getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size();
        if (size > 0) {
            startActivityForResult(intent, REQUEST_CODE_ADMIN);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.not_support_admin, Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Show delay unlock screen
     */
    private void showLockDelayDialog(View anchor) {
        // Shows a popup of preset lock delays next to the anchor row; picking one stores the time,
        // closes the popup and animates the new label.
        if (isFinishing())
            return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lock_delay, null);

        OnClickListener optionListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unrecognised id stores nothing, but the popup still closes and the label is
                // refreshed.
                switch (v.getId()) {
                case R.id.setting_dialog_5sec:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_5_SECS);
                    break;
                case R.id.setting_dialog_15sec:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_15_SECS);
                    break;
                case R.id.setting_dialog_30sec:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_30_SECS);
                    break;
                case R.id.setting_dialog_1min:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_1_MINS);
                    break;
                case R.id.setting_dialog_5min:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_5_MINS);
                    break;
                case R.id.setting_dialog_util_lock:
                    GlobPre.getIns(getApplicationContext()).setExitTime(LOCK_DELAY_UNTIL_LOCK);
                    break;
                default:
                    break;
                }

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                refreshDelayTimeView(true);
            }
        };

        ((TextView) view.findViewById(R.id.setting_dialog_5sec)).setText(getResources().getString(
                R.string.setting_delay_time_seconds, "5"));
        ((TextView) view.findViewById(R.id.setting_dialog_15sec)).setText(getResources().getString(
                R.string.setting_delay_time_seconds, "15"));
        ((TextView) view.findViewById(R.id.setting_dialog_30sec)).setText(getResources().getString(
                R.string.setting_delay_time_seconds, "30"));
        ((TextView) view.findViewById(R.id.setting_dialog_1min)).setText(getResources().getString(
                R.string.setting_delay_time_1minute));
        ((TextView) view.findViewById(R.id.setting_dialog_5min)).setText(getResources().getString(
                R.string.setting_delay_time_minutes, "5"));

        view.findViewById(R.id.setting_dialog_5sec).setOnClickListener(optionListener);
        view.findViewById(R.id.setting_dialog_15sec).setOnClickListener(optionListener);
        view.findViewById(R.id.setting_dialog_30sec).setOnClickListener(optionListener);
        view.findViewById(R.id.setting_dialog_1min).setOnClickListener(optionListener);
        view.findViewById(R.id.setting_dialog_5min).setOnClickListener(optionListener);
        view.findViewById(R.id.setting_dialog_util_lock).setOnClickListener(optionListener);

        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable, outside touchability and focus together let a touch outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        showPopupWindow(mPopupWindow, view, anchor);
    }

    /**
     * Show unlock pattern
     */
    private void showUnlockPatternDialog(View anchor) {
        if (isFinishing())
            return;

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_lock_patten_popup_window, null);
        OnClickListener typeListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skips the work if the host activity is gone or finishing, since starting an
                // activity needs it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    switch (v.getId()) {
                    case R.id.tv_lock_patten_popwindow_puzzle:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PickPatternActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_UNLOCK_TYPE);
                        break;
                    case R.id.tv_lock_patten_popwindow_digital:
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), PickNumberActivity.class);
                        startActivityForResult(intent2, REQUEST_CODE_UNLOCK_TYPE);
                        break;
                    default:
                        break;
                    }
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }

                }
            }
        };

        view.findViewById(R.id.tv_lock_patten_popwindow_puzzle).setOnClickListener(typeListener);
        view.findViewById(R.id.tv_lock_patten_popwindow_digital).setOnClickListener(typeListener);

        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        showPopupWindow(mPopupWindow, view, anchor);
    }

    /**
     * Places a popup 8 dp right of the anchor's left edge, above the anchor when it sits in the
     * lower part of the visible frame and below its top edge otherwise.
     */
    private void showPopupWindow(PopupWindow pw, View pwView, View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Anchor top in window coordinates, compared with the height of the visible display frame.
        int viewY = location[1];
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screanY = (frame.bottom - frame.top);
        int height;
        // The test is the anchor's top against mid-frame minus half the anchor height, i.e.
        // whether the anchor's centre is below the middle; with a 1000 px frame and a 100 px
        // anchor the threshold is 450.
        if (viewY > (screanY / 2 - anchorView.getHeight() / 2)) {
            pw.setAnimationStyle(R.style.setting_pop_window_upward);

            // The popup has not been laid out yet, so it is measured with an unspecified spec to
            // learn its natural height.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            pwView.measure(spec, spec);
            height = pwView.getMeasuredHeight();
            // The y value puts the popup's bottom 8 dp above the anchor's bottom, e.g. top 600,
            // popup 300, anchor 100 and 8 dp as 16 px gives 384.
            pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    location[0] + DensityUtil.dip2px(getActivity(), 8), location[1] - height + anchorView.getHeight()
                            - DensityUtil.dip2px(getActivity(), 8));
        } else {
            pw.setAnimationStyle(R.style.setting_pop_window_downward);
            pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    location[0] + DensityUtil.dip2px(getActivity(), 8), location[1] + DensityUtil.dip2px(getActivity(), 8));
        }

    }
}
