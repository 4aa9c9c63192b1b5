/*
 * An empty Activity that adds nothing to the platform's default behavior.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;

public class ManageUnlockActivity extends Activity {
}
