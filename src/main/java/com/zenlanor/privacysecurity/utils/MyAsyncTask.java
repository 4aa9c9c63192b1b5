package com.zenlanor.privacysecurity.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Runs doInBackground on a new thread, then onPostExecute through a Handler
 * on the thread that created the task.
 */
public abstract class MyAsyncTask {
	
	/**
	 * Bound to the Looper of the thread that constructs the task, so that thread must have one.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			onPostExecute();
		}
		
	};
	
	public void execute(){
		onPreExecute();
		new Thread(){

			@Override
			public void run() {
				doInBackground();
				// Sent only after doInBackground returns. If it throws, onPostExecute never runs.
				handler.sendEmptyMessage(0);
			}
			
		}.start();
	}
	
	public abstract void onPreExecute();
	public abstract void doInBackground();
	public abstract void onPostExecute();
}
