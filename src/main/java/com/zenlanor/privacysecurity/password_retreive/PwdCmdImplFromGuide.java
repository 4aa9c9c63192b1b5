/*
 * Drives the recovery-email steps when the password flow starts from the guide. After a reset,
 * onResetPwdComplete offers a dialog for entering a recovery email. saveEmailAddr handles the
 * email screen's save and skip actions: it validates the address, stores it through GlobPre, or
 * shows a prompt when no email would be kept. Leaving through the private finish helper closes the
 * activity and clears the current command in CommandManager. Confirming the empty-email prompt
 * also sets setThirdStepHome(false).
 */
package com.zenlanor.privacysecurity.password_retreive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.command.IPwdCommand;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

public class PwdCmdImplFromGuide implements IPwdCommand {
    /**
     * Uses the application context, so reading the stored email does not depend on any activity.
     */
    private Context context = PrivacySecurityApplication.getInstance();

    @Override
    public void onResetPwdBack(Activity act) {
        act.finish();
    }

    @Override
    public void onResetPwdComplete(final Activity act) {
        // Skips the dialog when the activity is already finishing, so no dialog is attached to a
        // closing window.
        if (!act.isFinishing()) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            builder.setTitle(R.string.encrypted_email);
            // Inflated with no parent because the dialog builder becomes the view's host through
            // setView.
            View view = LayoutInflater.from(act).inflate(R.layout.layout_encrypt_mail, null);
            final View errorView = view.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
            final View errorLine = view.findViewById(R.id.view_pwd_retreive_email_error_line);
            final EditText et = (EditText) view.findViewById(R.id.et_encrypt_mail);
            view.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String emailAddr = et.getText().toString();
                            // An empty or badly formed address turns the underline to the error
                            // colour, shows the error row and shakes it, leaving the dialog open.
                            // A valid address finishes the activity, stores the email and shows a
                            // toast. This path does not clear the command in CommandManager.
                            if (TextUtils.isEmpty(emailAddr) || !Utils.checkEmail(emailAddr)) {
                                errorLine.setBackgroundColor(act.getResources().getColor(
                                        R.color.dialog_error));
                                errorView.setVisibility(View.VISIBLE);
                                Animation anim = AnimationUtils.loadAnimation(act, R.anim.shake_y);
                                errorView.startAnimation(anim);
                            } else {
                                act.finish();
                                GlobPre.getIns(act).setEncryptedEmail(emailAddr);
                                Toast.makeText(act,
                                        act.getResources().getString(R.string.email_save_success),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Skip closes the activity without saving anything.
            view.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.finish();
                        }
                    });
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit puts the underline back to its normal colour, but the error row
                    // stays visible until the next valid submit.
                    errorLine.setBackgroundColor(act.getResources().getColor(
                            R.color.dialog_line_press));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            builder.setView(view);
            builder.create().show();
        }
    }

    @Override
    public void setEmailAddrView(EditText et) {
        // Prefills the field only when an email is already stored, so an empty stored value leaves
        // any typed text alone.
        String encryptedEmail = GlobPre.getIns(context).getEncryptedEmail();
        if (!TextUtils.isEmpty(encryptedEmail)) {
            et.setText(encryptedEmail);
        }
    }

    @Override
    public void saveEmailAddr(boolean isSave, String addr, Activity act) {
        if (isSave) {
            if (TextUtils.isEmpty(addr)) {
                showPromptDialog(act);
            } else {
                if (!Utils.checkEmail(addr)) {
                    // Returns without finishing, so the user stays on the screen to correct the
                    // address.
                    Toast.makeText(act, act.getResources().getString(R.string.email_format_is_incorrect),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                saveEmailAddr(addr, act);
                finish(act);
            }
        } else {
            String encryptedEmail = GlobPre.getIns(act).getEncryptedEmail();
            if (TextUtils.isEmpty(encryptedEmail)) {
                showPromptDialog(act);
            } else {
                finish(act);
            }
        }
    }

    /**
     * 显示密保邮箱为空时的提示dialog
     */
    private void showPromptDialog(final Activity act) {
        // Confirming stores an empty email, which clears any earlier one, marks the third step as
        // not reached and leaves the flow. Back only dismisses the prompt.
        if (act != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            View view = LayoutInflater.from(act).inflate(R.layout.activity_prompt_email_dialog,
                    null);
            builder.setView(view);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty string is written on purpose. The private overload skips the
                    // success toast when the address is empty.
                    saveEmailAddr("", act);
                    GlobPre.getIns(context).setThirdStepHome(false);
                    finish(act);
                }
            });
            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The prompt cannot be dismissed with the back key or an outside tap, so the user must
            // choose one of the two buttons.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * 保存密保邮箱地址，地址非空时提示保存成功
     *
     * @param addr
     */
    private void saveEmailAddr(String addr, Context context) {
        // Writes even an empty address, which is how the stored email gets cleared.
        GlobPre.getIns(context).setEncryptedEmail(addr);
        if (!TextUtils.isEmpty(addr)) {
            Toast.makeText(context, context.getResources().getString(R.string.email_save_success),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 关闭窗口，并清除当前的密码流程命令。
     *
     * @param act
     */
    private void finish(Activity act) {
        // Finishing first and then setting the command to null ends this flow, so the next flow
        // can install its own command.
        act.finish();
        CommandManager.getInstance().setPwdCommand(null);
    }
}
