/*
 * Serves both as the launcher's shortcut-creation activity and as the target of that shortcut,
 * which turns app lock on or off. It reads the on/off flag from GlobPre, flips it when opened from
 * the shortcut, then either hands back a shortcut description or broadcasts a removal, and
 * finishes without showing any UI.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

public class ShortcutActivity extends Activity {
    private static boolean sEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        boolean bOpen = getCurrentToggleState(this);
        // The launcher's own create request only gets the shortcut; a tap on the shortcut toggles.
        boolean bCreate = Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction());
        if (!bCreate) {
            setToggleState(this, !bOpen);
        }
        // Trace: shortcut tap with lock on (bOpen true) stores off and builds a shortcut with
        // createShortCut(false); tap with lock off stores on and broadcasts removal; a launcher
        // create request with lock off stores nothing and builds createShortCut(true).
        if (bOpen || bCreate) {
            createShortCut(bOpen == false);
        }
        else {
            uninstallShortcut();
        }
        
        finish();
    }
    
    /**
     * The parameter is the negation of the state read before toggling: false selects the
     * widget_lock icon, true the widget_unlock icon.
     */
    private void createShortCut(boolean bOpen) {
        // The shortcut points back at this activity with ACTION_MAIN, so a tap arrives without
        // ACTION_CREATE_SHORTCUT and takes the toggle path.
        Intent intent = new Intent(this, ShortcutActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        Intent addShortCut = new Intent();
        addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        if (bOpen == false) {
            addShortCut.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this,
                            R.drawable.widget_lock));
        }
        else {
            addShortCut.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this,
                            R.drawable.widget_unlock));
        }
        addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Asks the launcher not to add a second shortcut with the same name.
        addShortCut.putExtra("duplicate", false);
        // The description is returned as the activity result, which is how a launcher that started
        // this for ACTION_CREATE_SHORTCUT receives it.
        setResult(Activity.RESULT_OK, addShortCut);
        
        
    }
    
    /**
     * The launcher matches the shortcut to remove by the same name and the same ACTION_MAIN
     * component intent used at creation.
     */
    private void uninstallShortcut() {
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        ComponentName componentName = new ComponentName(this, ShortcutActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                Intent.ACTION_MAIN).setComponent(componentName));
        sendBroadcast(shortcut);
    }
    
    private boolean getCurrentToggleState(Context context) {
        return GlobPre.getIns(context).bApplockOpen();
    }
    
    private void setToggleState(Context context, boolean open) {
        GlobPre.getIns(context).setApplockOpen(open);
    }
    
    /**
     * True when either a PIN or a pattern password is stored as a non-empty string.
     */
    private boolean havePwd(Context context) {
        return !TextUtils.isEmpty(GlobPre.getIns(context).getPinPwd())
                || !TextUtils
                        .isEmpty(GlobPre.getIns(context).getPatternPwd());
    }

}
