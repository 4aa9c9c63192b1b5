/*
 * Sends the user's feedback from a simple form. onClick trims the text, refuses an empty one,
 * disables the send button and runs a MyAsyncTask. doInBackground builds the form fields and posts
 * them through MoboHttpClient, keeping the response in result. onPostExecute re-enables the
 * button, then either closes the screen after a success toast or shows a failure toast. The fields
 * travel from onClick to the task only through the final content and the task's own result field.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.http.Host;
import com.zenlanor.privacysecurity.http.MoboHttpClient;
import com.zenlanor.privacysecurity.push.PushUtils;
import com.zenlanor.privacysecurity.utils.MyAsyncTask;
import com.mm.applock.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity despite its name (AboutActivity starts it): the user writes a message, which is
 * posted as a form to Host.HOST_DATA + Host.FEED_BACK with the app's version, channel, system
 * and language. The screen closes once the server has taken it.
 */
public class FeedbackGeneralFragment extends SherlockActivity implements View.OnClickListener {

	private EditText mContent;
	private View mSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.send_feedback);
		mContent = (EditText) findViewById(R.id.et_feedback_content);
		mSend = findViewById(R.id.btn_feedback_send);
		mSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so a message made only of spaces counts as empty and is never sent.
		final String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled while the post runs, so one tap sends one message.
		mSend.setEnabled(false);
		new MyAsyncTask() {
			private String result;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				// Every value goes as a string; the numeric ones are turned into text by appending
				// "".
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				params.put("versionCode", PushUtils.getVersionCode(getApplicationContext()) + "");
				params.put("channelId", PushUtils.getChannelId(getApplicationContext()) + "");
				params.put("androidOS", PushUtils.getAndroidOS() + "");
				params.put("language", PushUtils.getLanguage(getApplicationContext()));
				try {
					// Any exception leaves result null, which onPostExecute reports as a failure.
					result = MoboHttpClient.getInstance().executePostHttp(Host.HOST_DATA + Host.FEED_BACK, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				// Re-enabled in both cases, so after a failure the same text can be sent again.
				mSend.setEnabled(true);
				// Any non-null response counts as sent; its body is not inspected.
				if (result != null) {
					Toast.makeText(getApplicationContext(), R.string.feedback_sent, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.feedback_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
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
