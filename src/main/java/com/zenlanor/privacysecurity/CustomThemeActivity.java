/*
 * Turns a picture the user picks into a custom theme. On a fresh start onCreate opens the system
 * picker at once, and the pick button opens it again. onActivityResult streams the chosen content
 * into TEMP_PATH on external storage, hands that path to CustomThemeServerImpl.saveCustomTheme,
 * and finishes with ThemeFragment.RESULT_ADD_CUSTOM_REFRESH as the result.
 */
package com.zenlanor.privacysecurity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.Fragment.ThemeFragment;
import com.zenlanor.privacysecurity.theme.server.CustomThemeServerImpl;
import com.mm.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user picks a picture, which becomes a custom theme. saveCustomTheme moves its source file,
 * so the picture is first copied to TEMP_PATH and the user's own file stays untouched.
 */
public class CustomThemeActivity extends SherlockActivity implements View.OnClickListener {
	private static final int REQUEST_PICK = 1;
	/** Relative to external storage, as saveCustomTheme takes it. */
	private static final String TEMP_PATH = "CyAppLock/cy-customize-temp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_theme);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.custom_theme_title);
		findViewById(R.id.tv_custom_pick).setOnClickListener(this);
		// Skipped when the activity is restored, so recreating it, for example on rotation, does
		// not open a second picker over the first.
		if (savedInstanceState == null) {
			pickPicture();
		}
	}

	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	public void onClick(View v) {
		pickPicture();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the user here, to pick again or go back.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				copyToTemp(data.getData());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy keeps the screen open and saves no theme.
				return;
			}
			CustomThemeServerImpl.getIns(this).saveCustomTheme(TEMP_PATH);
			setResult(ThemeFragment.RESULT_ADD_CUSTOM_REFRESH);
			finish();
		}
	}

	private void copyToTemp(Uri uri) throws IOException {
		// The same path is used every time, so each pick overwrites the previous temporary copy.
		File temp = new File(Environment.getExternalStorageDirectory(), TEMP_PATH);
		// Creates the folder on first use. If the folder still does not exist, the
		// FileOutputStream below throws an IOException.
		temp.getParentFile().mkdirs();
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[8 * 1024];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The output is closed before the input; both are closed even when the copy throws.
			out.close();
			in.close();
		}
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
