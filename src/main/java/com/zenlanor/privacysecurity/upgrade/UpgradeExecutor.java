/*
 * Runs the app's update check for one activity through the UpgradeAndAuxiliaryLib singleton and
 * turns each result into a toast, a store visit or a dialog. upgrade() starts a network sync whose
 * id is kept in runningId so shutoffTask() can cancel it, while checkLocalCache() replays the
 * cached sync result and only prompts when GlobPre.isAlert allows it for the current and new
 * version codes. Library callbacks hop to the UI thread through runOnUiThread before showing
 * toasts or dialogs. From the upgrade dialog the flow goes to installFromGP, to a cached APK, or
 * to a download dialog that installs the finished file.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.UlibDownloadListener;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryCallback;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.client.UpAndAuLib.utils.NetworkUtil;
import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.privacysecurity.push.PushConstant;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.mm.applock.R;

public class UpgradeExecutor {

	private Activity mAct;
	/**
	 * Ignore count at which the upgrade dialog starts offering its checkbox; below it each showing
	 * only increments the stored count for the version pair.
	 */
	private final int MAX_DIALOG_SHOW_TIME=2;

	/**
	 * Id returned by the latest sync() call; shutoffTask() passes it back to the library, so it is
	 * only meaningful after upgrade() ran.
	 */
	private long runningId;

	public UpgradeExecutor(Activity act) {
		mAct = act;
	}

	public void upgrade() {

		if (!mAct.isFinishing()) {
			// The callback may arrive off the UI thread, which is why each branch below posts its
			// toast or dialog work through runOnUiThread.
			runningId = UpgradeAndAuxiliaryLib.getInstance().sync(mAct,
					new UpgradeAndAuxiliaryCallback() {
						@Override
						public void onCallback(final ULibResponse response) {
							// A null response is treated as a server failure and reported as such
							// to analytics and to the user.
							if (response == null) {
								GaHelper.sendEvent(mAct, GaHelper.CATEGORY_ABOUT,
										"\"Check updates\" button clicks", "Exception (server error)", null);
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												mAct,
												R.string.update_error_server_exception,
												Toast.LENGTH_SHORT).show();
									}
								});

							} else {

								if (response != null && response.isUpdate()) {
									GaHelper.sendEvent(mAct, GaHelper.CATEGORY_ABOUT,
											"\"Check updates\" button clicks",
											"Found new version",
											null);
									mAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Goes to the store only when
											// PackageUtil.isGPAvailable holds and
											// Utils.getGoogleAccout returns a non-empty string;
											// otherwise the in-app dialog with its own install
											// paths is used.
											if (PackageUtil.isGPAvailable(mAct)&&!TextUtils.isEmpty(Utils.getGoogleAccout(mAct))) {
												installFromGP();
												// On a forced update the activity is closed after
												// the store is opened, so the old version cannot
												// keep being used from this screen.
												if (response.isForceUpdate()) {
													if (mAct != null&& !mAct.isFinishing()) {
														mAct.finish();
													}
												}
											} else {
												showUpgradeDialog(response);
											}
										}
									});
								} else {
									GaHelper.sendEvent(mAct, GaHelper.CATEGORY_ABOUT,
											"\"Check updates\" button clicks",
											"Up to date",
											null);
									mAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mAct,
													R.string.Upgrad_Disable_content,
													Toast.LENGTH_SHORT).show();
										}
									});
								}

							}
						}
					});
			// Shown straight after the sync is started, before any result, as feedback that the
			// check is running.
			Toast.makeText(mAct,
					R.string.Upgrad_checking_dialog_content,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void checkLocalCache() {
		UpgradeAndAuxiliaryLib.getInstance().loadSyncCache(mAct,
				new UpgradeAndAuxiliaryCallback() {

					@Override
					public void onCallback(final ULibResponse response) {
						if (response != null) {
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									long currentVersionCode = ManifestUtil.getVersionCode(mAct);
									long newVersionCode = response.getmVersionCode();
									// Uses the same current/new version pair that
									// showUpgradeDialog records ignores and opt-outs under.
									boolean isAlert = GlobPre.getIns(
											mAct).isAlert(
													currentVersionCode,
													newVersionCode);

									if (isAlert) {
										showUpgradeDialog(response);
									}

								}
							});
						}
					}
				});
	}

	public void shutoffTask() {
		UpgradeAndAuxiliaryLib.getInstance().shutoff(runningId);
	}

	private void showUpgradeDialog(final ULibResponse response) {
		if (!mAct.isFinishing()) {
			final UpgradEnableDialog dialog = new UpgradEnableDialog(mAct,
					response.getmVersionName(), response.getmSize(),
					response.getmDescription());
			final long currentVersionCode = ManifestUtil.getVersionCode(mAct);
			final long newVersionCode = response.getmVersionCode();

			dialog.setDissmissReturnListener(new DissmissReturnListener() {
				@Override
				public void okCallback() {
					dialog.dismiss();
					if (!NetworkUtil.isNetworkAvailable(mAct)) {
						Toast.makeText(mAct, R.string.nonet_download_alert,
								Toast.LENGTH_SHORT).show();
					} else if (PackageUtil.isGPAvailable(mAct)&&!TextUtils.isEmpty(Utils.getGoogleAccout(mAct))) {
						installFromGP();
					} else {
						installFromServer(response);
					}
				}

				@Override
				public void cancelCallback(Object checkboxState) {
					// Only a Boolean true from the dialog's checkbox stores setAlert(..., false)
					// for this version pair; null or any other type skips it.
					if (checkboxState instanceof Boolean) {
						if ((Boolean) checkboxState) {
							GlobPre.getIns(mAct);

							GlobPre.getIns(mAct).setAlert(currentVersionCode,
									newVersionCode, false);

						}
					}
					// Cancelling a forced update ends the whole process rather than just closing
					// the dialog.
					if (response.isForceUpdate()) {
						android.os.Process
								.killProcess(android.os.Process.myPid());
					}
				}
			});

			// refer to ignored versions
			int time = GlobPre.getIns(mAct).getAlertIngoredTime(
					currentVersionCode, newVersionCode);
			// Example: stored count 0 shows the dialog without the checkbox and saves 1; count 1
			// saves 2; from count 2 on the checkbox is shown and the count is no longer raised.
			if (time >= MAX_DIALOG_SHOW_TIME) {
				dialog.setCheckedShow(true);
			} else {
				dialog.setCheckedShow(false);
				GlobPre.getIns(mAct).setAlertIgnored(currentVersionCode,
						newVersionCode, ++time);
			}

			// Not cancelable, so the dialog closes only through its buttons and one of the two
			// callbacks always runs.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private void installFromGP() {
		int cid = ManifestUtil.getChannelID(mAct);
		// channels 1002 and 1005 open the store page with a referrer
		if (cid == PushConstant.CHANNL_MOBO || cid == 1005) {
			AppUtil.gotoGPByUrl(mAct,
					"https://play.google.com/store/apps/details?id=com.zenlanor.privacysecurity&referrer=utm_source%3Din-app%2520update%26utm_medium%3Dreferral%26utm_campaign%3Dfrom%2520mobogenie%2520channel");
		} else {
			PackageUtil.gotoGP(mAct);
		}
	}

	private void installFromServer(final ULibResponse response) {
		// A non-empty path from findApkCache means this response's APK is already on disk and is
		// installed directly without downloading.
		String filePath = UpgradeAndAuxiliaryLib.getInstance().findApkCache(mAct,
				response);
		if (TextUtils.isEmpty(filePath)) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDownloadDialog(response);
				}
			});
		} else {
			PackageUtil.installLocalApk(mAct, filePath);
		}
	}

	private void showDownloadDialog(ULibResponse response) {
		if (!mAct.isFinishing()) {

			final UpgradingDialog dialog = new UpgradingDialog(mAct, null);
			// The returned task id is captured so the dialog's Cancel button can stop this
			// download through shutoff(tid).
			final long tid = UpgradeAndAuxiliaryLib.getInstance().download(mAct,
					response, new UlibDownloadListener() {
						@Override
						public void onPublish(long current, long total) {
							// Progress is narrowed to int for the dialog's seek bar, so sizes
							// beyond Integer.MAX_VALUE bytes would not fit.
							dialog.setMax((int) total);
							dialog.setProgress((int) current);
						}

						@Override
						public void onFinish(String filePath) {
							dialog.dismiss();
							// An empty path on finish is treated as a failed download and reported
							// with the server-error toast.
							if (!TextUtils.isEmpty(filePath)) {
								PackageUtil.installLocalApk(mAct, filePath);
							} else {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												mAct,
												R.string.update_error_server_exception,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});

			dialog.setDissmissReturnListener(new DissmissReturnListener() {

				@Override
				public void okCallback() {
				}

				@Override
				public void cancelCallback(Object checkboxState) {
					UpgradeAndAuxiliaryLib.getInstance().shutoff(tid);
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
