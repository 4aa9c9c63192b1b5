/*
 * Runs the recovery-email steps when the flow is entered from password retrieval. After a reset it
 * finishes at once if an email is stored; otherwise it shows an email dialog prefilled, and
 * locked, from the temporary address in GlobPre. Saving or confirming goes through
 * launchMainActivity, which brings MainActivity forward, clears the CommandManager command and
 * finishes. Addresses are stored here without any format check.
 */
package com.zenlanor.privacysecurity.password_retreive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.command.IPwdCommand;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

/**
 * 从密码找回流程进入时的 业务实现类
 */
public class PwdCmdImplFromRetreive implements IPwdCommand {

    private Context mContext = PrivacySecurityApplication.getInstance();

    public PwdCmdImplFromRetreive() {
    }

    /**
     * pattern 找回密码流程 中点击 返回 的 业务实现
     */
    @Override
    public void onResetPwdBack(Activity act) {
        act.finish();
    }

    @Override
    public void onResetPwdComplete(final Activity act) {
        // A recovery email counts as set only when the stored value is non-empty.
        boolean havePwdHelptool = !TextUtils.isEmpty(GlobPre.getIns(act).getEncryptedEmail());

        if (havePwdHelptool) {
            act.finish();
        } else {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            builder.setTitle(R.string.encrypted_email);
            View view = LayoutInflater.from(act).inflate(R.layout.layout_encrypt_mail, null);
            final EditText et = (EditText) view.findViewById(R.id.et_encrypt_mail);
            // Fills the field from the temporary address and disables it, so the user can confirm
            // but not change that address.
            setEmailAddrView(et);
            view.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is saved without a format check; empty text is stored too,
                            // and the toast still shows. The activity then finishes without going
                            // through launchMainActivity.
                            saveEmailAddr(et.getText().toString(), act);
                            act.finish();
                        }
                    });
            view.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.finish();
                        }
                    });
            builder.setView(view);
            builder.create().show();
        }
    }

    @Override
    public void setEmailAddrView(EditText et) {
        // Reads the temporary email rather than the stored one. If it is empty, the field stays
        // blank and editable.
        String addr = GlobPre.getIns(mContext).getEncryptedEmailTemp();
        if (!TextUtils.isEmpty(addr)) {
            et.setText(addr);
            et.setEnabled(false);
        }
    }

    @Override
    public void saveEmailAddr(boolean isSave, String addr, Activity act) {
        // isSave true stores addr as given and returns to the main screen. isSave false returns
        // only if an email is already stored; otherwise it asks for confirmation first.
        if (isSave) {
            saveEmailAddr(addr, act);
            launchMainActivity(act);
        } else {
            String encryptedEmail = GlobPre.getIns(act).getEncryptedEmail();
            if (TextUtils.isEmpty(encryptedEmail)) {
                showPromptDialog(act);
            } else {
                launchMainActivity(act);
            }
        }
    }

    /**
     * 显示密保邮箱为空时的提示dialog
     */
    private void showPromptDialog(final Activity act) {
        if (act != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            View view = LayoutInflater.from(act).inflate(R.layout.activity_prompt_email_dialog,
                    null);
            builder.setView(view);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming leaves without saving and without clearing the stored email,
                    // unlike the other flows.
                    launchMainActivity(act);
                }
            });
            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The prompt cannot be dismissed with the back key or an outside tap, so one of the
            // two buttons must be chosen.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * 保存密保邮箱地址，并提示保存成功
     *
     * @param addr
     */
    private void saveEmailAddr(String addr, Context context) {
        GlobPre.getIns(context).setEncryptedEmail(addr);
        // The toast always appears, even when addr is empty.
        Toast.makeText(context, context.getResources().getString(R.string.email_save_success),
                Toast.LENGTH_SHORT).show();
    }

    private void launchMainActivity(Activity act) {
        Intent intent = new Intent(act, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
        // task and brings it to the front, so the retrieval screens are not left on the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
        // The command is cleared before this activity finishes, so the flow ends once MainActivity
        // is showing.
        CommandManager.getInstance().setPwdCommand(null);
        act.finish();
    }
}
