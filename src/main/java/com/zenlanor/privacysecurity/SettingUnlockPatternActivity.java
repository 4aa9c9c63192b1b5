/*
 * Lets the user choose whether the lock screen asks for a PIN or a pattern. initView wires the two
 * option rows and marks the current choice read from GlobPre. Tapping a row opens the matching
 * picker and closes this screen. onActivityResult re-reads the stored type and refreshes the
 * marks, so GlobPre is the one source of truth for which mark shows.
 */
package com.zenlanor.privacysecurity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

public class SettingUnlockPatternActivity extends SherlockActivity implements
        View.OnClickListener {
    
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not compare them and
     * always re-reads the stored type.
     */
    public static final int REQUEST_CODE_PICK_PATTERN = 1;
    public static final int REQUEST_CODE_PICK_PIN = 2;
    
    /**
     * Check-mark images for the two rows; after CheckType exactly one of them is VISIBLE.
     */
    private ImageView mPinImg;
    private ImageView mPatternImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pattern);
        initView();
    }
    
    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setTitle("");
        mPatternImg = (ImageView) findViewById(R.id.unlock_setting_pattern);
        mPinImg = (ImageView) findViewById(R.id.unlock_setting_pin);
        findViewById(R.id.unlock_pin_item).setOnClickListener(this);
        findViewById(R.id.unlock_pattern_item).setOnClickListener(this);
        // false: on first display only the selected mark animates in, with no out animation on the
        // other.
        CheckType(false);
    }
    
    /**
     * Any stored type other than UNLOCK_TYPE_PATTERN is treated as PIN, so an unset or unknown
     * value marks the PIN row. With bAnim true the deselected mark also plays the out animation.
     */
    private void CheckType(boolean bAnim) {
        if (GlobPre.getIns(getApplicationContext()).getUnlockType() == GlobPre.UNLOCK_TYPE_PATTERN) {
            mPatternImg.setVisibility(View.VISIBLE);
            mPinImg.setVisibility(View.GONE);
            showIn(mPatternImg);
            if(bAnim) {
            	showOut(mPinImg);
            }
        } else {
            mPatternImg.setVisibility(View.GONE);
            mPinImg.setVisibility(View.VISIBLE);
            showIn(mPinImg);
            if(bAnim) {
            	showOut(mPatternImg);
            }
        }
    }
    
    private void showIn(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_am));
    }
    
    private void showOut(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_am));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        // The action-bar up arrow just closes the screen and returns true to consume the event;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRet = true;
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.unlock_pin_item:
            Intent intent = new Intent();
            intent.setClass(this, PickNumberActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PICK_PIN);
            // finish() right after launching the picker removes this screen from the back stack,
            // so leaving the picker does not return here.
            finish();
            break;
        case R.id.unlock_pattern_item:
            Intent intent1 = new Intent();
            intent1.setClass(this, PickPatternActivity.class);
            startActivityForResult(intent1, REQUEST_CODE_PICK_PATTERN);
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored; the marks are refreshed from GlobPre whatever
        // the picker did.
        CheckType(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
