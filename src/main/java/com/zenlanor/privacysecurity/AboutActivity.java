/*
 * Builds the About screen as a fragment: a version label, a policy text with two tappable ranges
 * that open LicenseActivity, and buttons for social pages, rating, localization help and feedback.
 * initView wires these up once the base class has produced the view. onClick routes each button,
 * logging an analytics event through GaHelper before it acts. External links open through
 * ACTION_VIEW intents, and when no handler exists the same no-browser toast is shown. An upgrade
 * check started through update is held in mUpgradeExecutor and stopped in onDetach.
 */
package com.zenlanor.privacysecurity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.client.UpAndAuLib.utils.NetworkUtil;
import com.zenlanor.privacysecurity.Fragment.BaseFragment;
import com.zenlanor.privacysecurity.Fragment.FeedbackGeneralFragment;
import com.zenlanor.privacysecurity.upgrade.UpgradeExecutor;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.ManifestUtil;
import com.zenlanor.privacysecurity.utils.Utils;
import com.zenlanor.privacysecurity.window.PlayGuideWindow;
import com.mm.applock.R;

public class AboutActivity extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set only by update; it is null otherwise and goes back to null once onDetach has stopped its
	 * task.
	 */
	private UpgradeExecutor mUpgradeExecutor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super.onCreateView so that the views it looks up belong to the view returned
		// here.
		initView();
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		GaHelper.sendEvent(getActivity(), "Screen is started", "About", "None", null);
		GaHelper.sendScrean(getActivity(), "About");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mUpgradeExecutor != null){
			mUpgradeExecutor.shutoffTask();
			mUpgradeExecutor = null;
		}
	}
	
	private void initView(){
		setTitle(R.string.about_us);
		findViewById(R.id.action_bar_line).setVisibility(View.GONE);
		TextView ver = (TextView)findViewById(R.id.app_version);
		SpannableString span = new SpannableString(getResources().getString(
				R.string.privacy_license_new));

		// The two links are placed by fixed character offsets, not by searching the text. The
		// first covers indices 0 to 3 and opens LicenseActivity with choose 0. The second runs
		// from index 9 to the end and passes choose 1. For a 20-character string the ranges are
		// [0,4) and [9,20), so each translation of the string must put its link words at these
		// positions.
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				GaHelper.sendEvent(getActivity(), "About", "Copyright link clicks", "ELUA", null);
				Intent intent = new Intent(getApplicationContext(),LicenseActivity.class);
				intent.putExtra("choose", 0);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);

			}
		}, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				GaHelper.sendEvent(getActivity(), "About", "Copyright link clicks", "Privacy Policy", null);
				Intent intent = new Intent(getApplicationContext(),LicenseActivity.class);
				intent.putExtra("choose", 1);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		}, 9, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Color spans over the same two ranges take their text color from R.color.dialog_title.
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
				.getColor(R.color.dialog_title));
		span.setSpan(span2, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan span3 = new ForegroundColorSpan(getResources()
				.getColor(R.color.dialog_title));
		span.setSpan(span3, 9, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView plTextView = (TextView) findViewById(R.id.about_privacy_listen);
		// LinkMovementMethod is what passes taps to the ClickableSpans; the transparent highlight
		// hides the tap background it would otherwise draw.
		plTextView.setHighlightColor(Color.TRANSPARENT);
		plTextView.setMovementMethod(LinkMovementMethod.getInstance());
		plTextView.setText(span);
		
		// If the package lookup throws, the label keeps whatever text the layout gave it.
		try {
			PackageInfo packInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(),
							0);
			String version = packInfo.versionName;
			ver.setText(version);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// 如果是渠道包的话，就隐藏一些
		if (ManifestUtil.isChinaChannel(getApplicationContext())) {
			// Keeps the first child of list_parent and hides every later one, so on that channel
			// only the first entry stays visible.
			LinearLayout list = (LinearLayout) findViewById(R.id.list_parent);
			int count = list.getChildCount();
			for (int i = 1; i < count; i++) {
				list.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		findViewById(R.id.about_facebook).setOnClickListener(this);
		findViewById(R.id.about_google).setOnClickListener(this);
		findViewById(R.id.about_google_paly).setOnClickListener(this);
		findViewById(R.id.about_localization).setOnClickListener(this);
		findViewById(R.id.about_ic_feedback).setOnClickListener(this);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void startFeedback(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), FeedbackGeneralFragment.class);
		startActivity(intent);
	}
	
	/**
	 * With no network it shows a toast, logs the failure with value 1 and returns before any
	 * executor is created. Otherwise it builds a new UpgradeExecutor on the hosting activity and
	 * starts it.
	 */
	public void update(){
		if(!NetworkUtil.isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), R.string.nonet_download_alert, Toast.LENGTH_SHORT).show();
			GaHelper.sendEvent(getActivity(), "About", "\"Check updates\" button clicks", "Exception (network error)", 1L);
			return;
		}
		mUpgradeExecutor = new UpgradeExecutor(getActivity());
		mUpgradeExecutor.upgrade();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_facebook:
			GaHelper.sendEvent(getActivity(), "About", "\"Like Facebook\" button clicks", null, null);
			if(!Utils.startFaceBook(getActivity())){
				Toast.makeText(getActivity(), R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.about_google:
			GaHelper.sendEvent(getActivity(), "About", "\"Join Google+ community\" button clicks", null, null);
			// When the Google+ app is installed it is targeted directly; otherwise the link goes
			// to any handler of the URL, and a toast is shown if none exists.
			if (isGPlusAvailable(getActivity())) {
				openGooglePlus();
			} else {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/117359400988445799648"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
				} 
			}
			break;
		case R.id.about_ic_feedback:
			GaHelper.sendEvent(getActivity(), "About", "\"Feedback\" button clicks", null, null);
			startFeedback();
			break;
		case R.id.about_google_paly:
			GaHelper.sendEvent(getActivity(), "About", "\"Rate us\" button clicks", null, null);
			// goEvaluation reports whether a rating page could be opened. Only then, and only when
			// the Play app is available, is a PlayGuideWindow created.
			if(Utils.goEvaluation(getActivity())){
				if(Utils.isGPAvailable(getApplicationContext())){
					new PlayGuideWindow(getApplicationContext());
				}
			}else{
				Toast.makeText(getActivity(),
					R.string.about_not_has_browser, Toast.LENGTH_SHORT)
					.show();
			}
			break;
		case R.id.about_localization:
			Intent formIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/1Hdh59mJsEE6R_15eSgZIv_hs43-z6BdyBq6nL-RK18Y/viewform"));
			formIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(formIntent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks only that the package is installed, not that it can handle the link; openGooglePlus
	 * has its own fallback for that.
	 */
	public static boolean isGPlusAvailable(Context ctx) {
	    return Utils.isAppInstalled(ctx, "com.google.android.apps.plus");
	}

	/**
	 * Tries three steps in order: the app's gateway activity by explicit class name, then a plain
	 * ACTION_VIEW for the same link if that launch throws, then the no-browser toast.
	 */
	private void openGooglePlus(){
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setData(Uri.parse("https://plus.google.com/communities/117359400988445799648"));
		it.setClassName("com.google.android.apps.plus",
			    "com.google.android.apps.plus.phone.UrlGatewayActivity");
		try {
			startActivity(it);
		}catch (Exception e){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/117359400988445799648"));
			try {
				startActivity(browserIntent);
			} catch (Exception e2) {
				Toast.makeText(getActivity(), R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			} 
		}
	}
	/**
	 * Layout resource this screen supplies to BaseFragment.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.activity_frg_about_us_layout;
	}
}
