/*
 * Shows one legal text, chosen by the "choose" int extra, and closes on the up button.
 */
package com.zenlanor.privacysecurity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mm.applock.R;

/**
 * Shows one legal text: the EULA for the int extra "choose" 0, the privacy policy for 1.
 */
public class LicenseActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		// A missing extra defaults to 0 and shows the EULA. Any value other than 0, not only 1,
		// shows the privacy policy.
		boolean eula = getIntent().getIntExtra("choose", 0) == 0;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		// Title and text follow the same flag, so they always belong to the same document.
		getSupportActionBar().setTitle(eula ? R.string.license_eula_title : R.string.license_privacy_title);
		TextView text = (TextView) findViewById(R.id.tv_license_text);
		text.setText(eula ? R.string.license_eula_text : R.string.license_privacy_text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
