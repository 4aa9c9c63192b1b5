/*
 * Email binding screen where the user types an address or picks one from the device's accounts,
 * after which the screen stores it and moves on to MainActivity. Tapping the field while the
 * suggestion list is hidden loads account names from AccountManager, keeps those passing
 * checkEmail, and shows them in a drop-down. Typing, picking an entry, or any touch routed through
 * onDispatchTouchEvent closes it. The save button only notifies OnSettingEmailListener; the host
 * then calls exit, which validates with Utils.checkEmail, writes the address to GlobPre, starts
 * MainActivity, finishes the activity and clears the password command that initView gave the input
 * field.
 */
package com.mm.applock.cmview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.plugin.AutoHidenKeyboardPlug;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncryptedMailView extends RelativeLayout implements View.OnClickListener{
	
	
	private Button bt_email_address_save;//保存并继续
	private EditText et_email_address;//绑定邮箱地址输入框
	private LinearLayout ll_accounts;
	private ListView lv_accounts;
	private AccountManager accountManager;
	private Account[] accounts;
	/**
	 * Suggestion rows, each a map with the single key "account"; positions match the list
	 * adapter's, which the item click relies on.
	 */
	private List<Map<String,Object>> contents;
	private OnSettingEmailListener mListener;
	
	private Context mContext;
	
	public void setOnSettingEmailListener(OnSettingEmailListener listener){
		this.mListener = listener;
	}
	
    public EncryptedMailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public EncryptedMailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Built in code, this constructor inflates the layout itself; for XML inflation
     * onFinishInflate does it instead.
     */
    public EncryptedMailView(Context context) {
        super(context);
        this.mContext = context;
        inflate(getContext(), R.layout.encrypted_mail_layout, this);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.encrypted_mail_layout, this);
        initView();
    }

    private void initView() {
    	startAppearAnimation();
    	
    	bt_email_address_save = (Button) findViewById(R.id.bt_email_address_save);
    	et_email_address = (EditText) findViewById(R.id.et_email_address);
    	// Hands the input field to the shared password command; finish later sets that command to
    	// null.
    	CommandManager.getInstance().getPwdCommand().setEmailAddrView(et_email_address);
    	ll_accounts = (LinearLayout) findViewById(R.id.ll_accounts);
    	lv_accounts  = (ListView) findViewById(R.id.lv_accounts);
    	
    	setListener();
    }
    
    private void setListener() {
    	bt_email_address_save.setOnClickListener(this);
    	et_email_address.setOnClickListener(this);
    	et_email_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit closes an open suggestion list.
				if (ll_accounts.getVisibility() == View.VISIBLE)
					hideAccountsList();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	lv_accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String account = contents.get(position).get("account").toString();
				et_email_address.setText(account);
				hideAccountsList();
			}
		});
    }
    
    private void getBindMobileMail() {
		// 获取该手机上的所有email账号
		if (accountManager == null)
			accountManager = AccountManager.get(mContext);
		if (accounts == null)
			accounts = accountManager.getAccounts();
		if (accounts != null && accounts.length > 0) {
			contents = new ArrayList<Map<String, Object>>();
			for (Account account : accounts) {
				Map<String, Object> map = new HashMap<String, Object>();
				String email = account.name;
				// Accounts whose names fail checkEmail are left out of the suggestions.
				if (checkEmail(email)) {
					map.put("account", email);
					contents.add(map);
				}
			}
		}
	}
    
    public static boolean checkEmail(String email) {
		// The part before @ needs at least two characters: letters or digits with separators from
		// the bracketed class, never two separators in a row, ending on a letter or digit. The
		// domain is one or more dot-terminated labels followed by two or more letters.
		String rex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		boolean flag = false;
		try {
			Pattern p = Pattern.compile(rex);
			Matcher m = p.matcher(email);
			flag = m.matches();
		} catch (Exception e) {
			// A null email makes the matcher call throw, and the catch turns that into false.
			flag = false;
		}
		return flag;
	}
    
    public void showAccountsList(){
    	if (contents != null && contents.size() > 0) {
    		ll_accounts.setVisibility(View.VISIBLE);
    		// Grows the list vertically from zero to full height, pivoting at its top center, over
    		// 300 ms.
    		ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.0F);
    		animation.setDuration(300);
    		animation.setFillAfter(true);
    		ll_accounts.startAnimation(animation);
    	}
    }
    
    public void hideAccountsList(){
    	ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.0F);
		animation.setDuration(300);
		animation.setFillAfter(true);
		ll_accounts.startAnimation(animation);
    	ll_accounts.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_email_address:
			// Suggestions are reloaded only while the list is closed; with no matching accounts,
			// contents may be null or empty and nothing is shown.
			if (ll_accounts.getVisibility() == View.GONE) {
				getBindMobileMail();
				if (contents != null) {
					lv_accounts.setAdapter(new SimpleAdapter(mContext,
							contents, R.layout.list_account_item,
							new String[] { "account" },
							new int[] { R.id.tv_accont }));
				}
				showAccountsList();
			}
			break;
		case R.id.bt_email_address_save:
			// mListener is used without a null check, so setOnSettingEmailListener must be called
			// before the save button can be tapped.
			mListener.onSaveEmailComplate();
			break;
		default:
			break;
		}
	}
	
	public String getEmailAddress(){
		return  et_email_address.getText().toString();
	}
	
	public void onDispatchTouchEvent(MotionEvent ev, AutoHidenKeyboardPlug ahkp){
		ahkp.onDispatchTouchEvent(ev, bt_email_address_save.getWindowToken());

        // Any touch passed in here also closes an open suggestion list.
        if (ll_accounts.getVisibility() == View.VISIBLE){
            hideAccountsList();
        }
	}
	
    public void startAppearAnimation() {
    }
    
    public void exit(boolean setSuccessed, boolean bCheckEmail, Activity act) {
        String email_addr = getEmailAddress();
        if(email_addr == null){
        	email_addr = "";
        }
        saveEmailAddr(setSuccessed, email_addr, act, bCheckEmail);
    }
    
    /**
     * With isSave false the screen finishes without storing; with isSave true, an address
     * Utils.checkEmail rejects only shows a toast and the screen stays, while a valid one is
     * stored and the screen finishes.
     */
    public void saveEmailAddr(boolean isSave, String addr, Activity act, boolean bCheckEmail) {
        if (isSave)
            if (!Utils.checkEmail(addr))
                Toast.makeText(
                        act,
                        act.getResources().getString(
                                R.string.email_format_is_incorrect), Toast.LENGTH_SHORT)
                        .show();
            else {
                saveEmailAddr(addr, act);
                finish(act);
            }
        else
            finish(act);
    }

    private void showPromptDialog(Activity act) {

        if (act != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                    act);
            View view = LayoutInflater.from(act).inflate(
                    R.layout.activity_prompt_email_dialog, null);
            builder.setView(view);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming stores an empty address, replacing any earlier one, then
                            // leaves the screen; Back just closes the dialog.
                            saveEmailAddr("", act);
                            finish(act);
                        }
                    });
            builder
                    .setNegativeButton(R.string.back,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

            // With cancel turned off, only one of the two buttons closes the dialog.
            builder.setCancelable(false);
            builder.create().show();
        }
    }
    
    /**
     * An empty address is still stored and replaces any earlier one, but no success toast is
     * shown.
     */
    private void saveEmailAddr(String email, Context context) {
        GlobPre.getIns(context).setEncryptedEmail(email);
        if (!TextUtils.isEmpty(email))
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.email_save_success), Toast.LENGTH_SHORT).show();
    }
    
    private void finish(Activity act) {
        // MainActivity is started before this activity finishes, and the password command is
        // dropped last.
        startMainActivity(act);
        act.finish();
        CommandManager.getInstance().setPwdCommand(null);
    }
    
    private void startMainActivity(Activity act) {
        GlobPre.getIns(act).setThirdStepHome(false);
        Rect outRect = new Rect();
        act.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        // Saves the top edge of the window's visible frame in GlobPre, next to the cleared
        // third-step flag set above.
        GlobPre.getIns(act).setDecorHigth(outRect.top);
        Intent intent = new Intent();
        intent.setClass(act, MainActivity.class);
        act.startActivity(intent);
    }
    
    public interface OnSettingEmailListener{
    	void onSaveEmailComplate();
    }

}
