/*
 * Collects a new PIN in two entries through SettingPinView and stores it once both are done.
 * bFirst tracks the stage: it starts true, PinListener clears it when the first entry completes,
 * and the back key and home button use it to choose between leaving and sending the view back with
 * toFirstPwd. On the final entry a delayed task saves the PIN, locks any app left pending in
 * AppListFragment.sLockingBean, records PIN as the unlock type, then either hands off to the
 * password command or finishes.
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
import com.mm.applock.cmview.SettingPinView;

public class PickNumberActivity extends BaseActivity{

	private TextView pinTitle = null;
	private SettingPinView mPinView;
	private String mFirstPwd;
	/**
	 * True while the first entry is being made; false from the first entry's completion until back
	 * or home sets it true again.
	 */
	private boolean bFirst = true;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_pin_pwd);
		initActionBar();
		initView();
		setPadding(findViewById(R.id.parent));
	}

	private void initView() {

		pinTitle = (TextView) findViewById(R.id.enter_passcode);
		mPinView = (SettingPinView) findViewById(R.id.pin_view);

		mPinView.setPinListener(new PinListener());


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			// In the first stage home simply closes the screen, while the back key goes through
			// the password command instead.
			if (bFirst) {
				finish();
			} else {
				mPinView.toFirstPwd();
				bFirst = true;
			}
			result = true;
		} else {
			result =  super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void initActionBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.pick_pin);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing whenever the screen stops means a half-entered PIN is dropped once the user
		// leaves.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = false;
		// Only the first press counts; held-key repeats fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bFirst) {
				CommandManager.getInstance().getPwdCommand().onResetPwdBack(this);
			} else {
				mPinView.toFirstPwd();
				bFirst = true;
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	class PinListener implements SettingPinView.SettingPinViewListener {

		@Override
		public void onPwdSettingComplate(final String nowPwd) {

			// Saving runs 300 ms after the view reports the second entry, posted on mHandler.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PasswordManager pm = PasswordManager.getInstance(getApplicationContext());
					pm.setPinPwd(nowPwd);

					// An app chosen for locking is stored only now that a PIN exists, then marked
					// locked and cleared so it is not inserted again.
					if(AppListFragment.sLockingBean!=null) {
						new AppLockDao(getApplicationContext()).insert(AppListFragment.sLockingBean);
						AppListFragment.sLockingBean.isLocked = true;
						AppListFragment.sLockingBean = null;
					}

					GlobPre.getIns(getApplicationContext()).setUnlockType(GlobPre.UNLOCK_TYPE_PIN);


					// When the email guide applies and no encrypted email is stored, the password
					// command takes the next step instead of this screen just finishing.
					if(Utils.isNeedEmailGuide(PickNumberActivity.this)&&TextUtils.isEmpty(GlobPre.getIns(PickNumberActivity.this).getEncryptedEmail())) {
                        CommandManager.getInstance().getPwdCommand().onResetPwdComplete(PickNumberActivity.this);
                    }else{
                        finish();
                    }
				}
			}, 300);

		}

		@Override
		public void onPwdFirstSettingComplate() {
			bFirst = false;
		}

		@Override
		public void onRtrClick() {
			// Resets only when the view already holds a first entry.
			if (!"".equals(mPinView.mFirstPwd)) {
				mPinView.toFirstPwd();
			}
		}

	}
}
