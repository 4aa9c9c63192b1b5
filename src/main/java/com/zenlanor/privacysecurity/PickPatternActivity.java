/*
 * Lets the user draw a new unlock pattern twice and, when both draws match, saves it as the
 * pattern password, stores any app that was waiting to be locked and switches the unlock type to
 * pattern. The SetPatternView reports each step to PatternListener, which updates the tip text and
 * the bFirst flag. Back and Up read bFirst to decide whether to leave the flow or return to the
 * first draw. After saving, the command held by CommandManager either moves on to e-mail setup or
 * the screen simply closes.
 */
package com.zenlanor.privacysecurity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.Fragment.AppListFragment;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;
import com.mm.applock.cmview.SetPatternView;

/**
 * Pattern setup screen, the twin of PickNumberActivity. Back and Up leave the screen on the first
 * draw and return to the first draw during the confirmation.
 */
public class PickPatternActivity extends BaseActivity {

	private TextView mTipText;
	private SetPatternView mPatternView;
	/**
	 * True while the first draw is expected. It turns false only after a valid first draw, and
	 * true again on a mismatch or toFirstPattern.
	 */
	private boolean bFirst = true;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_pattern_pwd);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.pick_pattern);
		mTipText = (TextView) findViewById(R.id.tv_pattern_tip);
		mPatternView = (SetPatternView) findViewById(R.id.pattern_view);
		mPatternView.setListener(new PatternListener());
		mPatternView.startAppearAnimation();
		setPadding(findViewById(R.id.parent));
	}

	/**
	 * Clears the view and tip back to the first-draw state. Back and Up use it during
	 * confirmation.
	 */
	private void toFirstPattern() {
		mPatternView.reSet();
		mTipText.setText(R.string.pattern_set_first);
		bFirst = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (bFirst) {
				finish();
			} else {
				toFirstPattern();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen abandons an unfinished pattern setup.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key act once. Returning true consumes the key, so the
		// default Back handling never also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bFirst) {
				// Back on the first draw goes to the current flow's command. Up on the first draw
				// only finishes.
				CommandManager.getInstance().getPwdCommand().onResetPwdBack(this);
			} else {
				toFirstPattern();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class PatternListener implements SetPatternView.onSetListener {

		@Override
		public void onDrawStart(int drawType) {
			mTipText.setText(R.string.pattern_release_finger);
		}

		@Override
		public void onFirstDetected(boolean bSuccess) {
			mTipText.setText(bSuccess ? R.string.pattern_confirm : R.string.pattern_error_tip);
			// An invalid first pattern leaves bFirst true, so Back still leaves the flow.
			bFirst = !bSuccess;
		}

		@Override
		public void onSecondeDetected(boolean bSuccess) {
			if (bSuccess) {
				mTipText.setText(R.string.pattern_continue);
			} else {
				mTipText.setText(R.string.pattern_error);
				mPatternView.reSetPwd();
				// A mismatched confirmation counts as the first draw again for Back and Up.
				bFirst = true;
			}
		}

		@Override
		public void onSuccess(final String pwd) {
			// Saved 300 ms later, as on the PIN screen.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PasswordManager.getInstance(getApplicationContext()).setNinePwd(pwd);
					// An app waiting to be locked is stored now that a password exists.
					if (AppListFragment.sLockingBean != null) {
						new AppLockDao(getApplicationContext()).insert(AppListFragment.sLockingBean);
						AppListFragment.sLockingBean.isLocked = true;
						AppListFragment.sLockingBean = null;
					}
					GlobPre.getIns(getApplicationContext()).setUnlockType(GlobPre.UNLOCK_TYPE_PATTERN);
					// E-mail setup follows only when Utils asks for it and no encrypted e-mail is
					// stored yet. Otherwise the screen just closes.
					if (Utils.isNeedEmailGuide(PickPatternActivity.this)
							&& TextUtils.isEmpty(GlobPre.getIns(PickPatternActivity.this).getEncryptedEmail())) {
						CommandManager.getInstance().getPwdCommand().onResetPwdComplete(PickPatternActivity.this);
					} else {
						finish();
					}
				}
			}, 300);
		}
	}
}
