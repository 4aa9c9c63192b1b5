/*
 * A progress panel with a path label, a progress bar and a count label. The layout is inflated in
 * onFinishInflate, so the setters need XML inflation to have happened first.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.applock.R;

public class MyProgressBar extends LinearLayout {

	private TextView tv_move_path;
	private TextView tv_progress;
	private ProgressBar pb_progressbar;
	private LinearLayout ll_progress_bg;

	/**
	 * Kept here so the count label can read the max back through getProgressMax.
	 */
	private int max;
	private int progress;

	public MyProgressBar(Context context) {
		super(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.view_progressbar, this);
		initView();
	}

	private void initView() {
		tv_move_path = (TextView) findViewById(R.id.tv_move_path);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		ll_progress_bg = (LinearLayout) findViewById(R.id.ll_progress_bg);
		// An empty click listener makes the background clickable, so taps on the panel stop here.
		ll_progress_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}

	public void setMoveFilePath(String path) {
		tv_move_path.setText(path);
	}

	public void setProgressMax(int max) {
		this.max = max;
		pb_progressbar.setMax(max);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		pb_progressbar.setProgress(progress);
		// The label shows the value and the max, for example "(3-10)". Call setProgressMax first,
		// or the label shows 0.
		tv_progress.setText("(" + progress + "-" + getProgressMax() + ")");
	}

	public int getProgressMax() {
		return max;
	}

	public int getPorgress() {
		return progress;
	}
}
