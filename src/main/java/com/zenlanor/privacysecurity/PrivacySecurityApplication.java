/*
 * Application object that holds data shared between screens and starts background work when a
 * process launches. It keeps the hidden-media list for handing to the picture viewer, theme lists
 * and an image cache, and stores itself in a static field so code without a Context can reach it.
 * On creation it registers a crash handler, then branches on process and on a saved scanned flag.
 * Other processes repair video history on a thread; in the main process the first run sends
 * analytics events and runs one scan, later runs run another, and both notify
 * PrivacySecurityEventManager observers afterwards.
 */
package com.zenlanor.privacysecurity;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.zenlanor.ImageLoader.ImageCache;
import com.zenlanor.privacysecurity.crash.MyCrashHandler;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.secret.client.SecretScaner;
import com.zenlanor.privacysecurity.secret.client.video.VideoPlayBeheadHelper;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.ManifestUtil;
import com.zenlanor.privacysecurity.utils.StorageUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PrivacySecurityApplication extends Application {

    private ImageCache mCache;
    /**
     * Read through getSafefolderBean, which empties it, and filled again by setSafefolderBean.
     */
    public List<MediaBean> secretPicPathList;
    public List<Theme> viewerThemes;
    public List<ClassicalThemeDecorator> onlineThemes;

    public List<ClassicalThemeDecorator> getOnlineThemes() {
        return onlineThemes;
    }

    public void setOnlineThemes(List<ClassicalThemeDecorator> onlineThemes) {
        this.onlineThemes = onlineThemes;
    }

    public List<Theme> getViewerThemes() {
        return viewerThemes;
    }

    public void setViewerThemes(List<Theme> viewerThemes) {
        this.viewerThemes = viewerThemes;
    }

    /**
     * One-shot handoff: it returns the stored list and clears the field, so a second call before
     * the next setSafefolderBean gets null.
     */
    public List<MediaBean> getSafefolderBean() {
        List<MediaBean> pb = secretPicPathList;
        secretPicPathList = null;
        return pb;
    }

    public void setSafefolderBean(List<MediaBean> pb) {
        this.secretPicPathList = pb;
    }

    /**
     * Runs when the process creates the application object, before onCreate, so getInstance works
     * once onCreate starts.
     */
    public PrivacySecurityApplication() {
        mContext = this;
    }

    private static Context mContext;

    /**
     * Returns the instance as a plain Context; the background threads below use it in place of the
     * enclosing this.
     */
    public static Context getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyCrashHandler.getInstance().register(this);
        // Whether the first-run scan has already been started, read through GlobPre.
        boolean haveScaned = GlobPre.getIns(this).bSecretFileScaned();
        // True only in the process named after the package; the app's other processes skip both
        // scans.
        boolean isInMainProgress = getPackageName().equals(AppUtil.getCurProcessName(this));
        // In any process other than the main one, only the video-history repair runs, on its own
        // thread.
        if (!isInMainProgress) {
            new Thread() {
                public void run() {
                    VideoPlayBeheadHelper.redressSecretVideoHistory();
                }
            }.start();
        }
        // First run in the main process: the analytics events, then the scan that ends in the
        // ignore database.
        if (!haveScaned && isInMainProgress) {
            GaHelper.sendEvent(this, "New users", "Background",
                    String.valueOf(ManifestUtil.getChannelID(this)), null);

            // Each of three other packages, if installed, adds a "Coexisted apps" event that names
            // it.
            if (AppUtil.getPackageInfo(this, "com.cleanmaster.mguard") != null) {
                GaHelper.sendEvent(PrivacySecurityApplication.this, "A/B testing",
                        "Coexisted apps", "com.cleanmaster.mguard", null);
            }
            if (AppUtil.getPackageInfo(this, "com.cleanmaster.mguard_cn") != null) {
                GaHelper.sendEvent(PrivacySecurityApplication.this, "A/B testing",
                        "Coexisted apps", "com.cleanmaster.mguard_cn", null);
            }
            if (AppUtil.getPackageInfo(this, "com.cleanmaster.security") != null) {
                GaHelper.sendEvent(PrivacySecurityApplication.this, "A/B testing",
                        "Coexisted apps", "com.cleanmaster.security", null);
            }
            // Opens an analytics session, logs one event with the channel id, waits a second and
            // closes the session, all on its own thread so the sleep does not block startup.
            new Thread() {
                public void run() {
                    FlurryAgent.onStartSession(PrivacySecurityApplication.getInstance(),
                            "FLURRY_API_KEY");
                    FlurryAgent.logEvent("New users: "
                            + ManifestUtil.getChannelID(PrivacySecurityApplication.getInstance()));
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    FlurryAgent.onEndSession(PrivacySecurityApplication.getInstance());
                };
            }.start();
            new AsyncTask<Void, Void, Boolean>() {
                protected Boolean doInBackground(Void... params) {
                    // The flag is set before the scan starts, not after it.
                    GlobPre.getIns(PrivacySecurityApplication.this).setSecretFileScaned(true);
                    SecretScaner scanner = new SecretScaner();
                    scanner.scanSecret2IgnoreDB(PrivacySecurityApplication.this);
                    return true;
                }

                // Runs on the main thread, so observers of the first-run scan are called there.
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        PrivacySecurityEventManager.getIns().notifyEvent(
                                PrivacySecurityEventManager.EVENT_TAG_SECRET_FILE_SCAN);
                    }
                }
            }.execute();
        } else if (isInMainProgress) {
            // Later starts scan into the other database. Here the observers are called on this
            // background thread, unlike in the first-run branch.
            new Thread() {
                @Override
                public void run() {
                    SecretScaner scanner = new SecretScaner();
                    scanner.scanSecret2CareDb(PrivacySecurityApplication.getInstance());

                    PrivacySecurityEventManager.getIns().notifyEvent(
                            PrivacySecurityEventManager.EVENT_TAG_SECRET_FILE_SCAN);
                }
            }.start();
        }
    }

    public ImageCache getCache() {
        return mCache;
    }

    public void setImageCache(ImageCache mCache) {
        this.mCache = mCache;
    }

    /**
     * Walks the external storage tree from StorageUtils' path, counts video files by extension and
     * sends four counts as events: mp4, 3gp, avi and the rest of the listed extensions together.
     */
    @SuppressWarnings("unused")
    private void scanVideoAnalytics() {
        int num_mp4 = 0, num_3gp = 0, num_avi = 0, num_other = 0;
        Queue<File> folderTempQueue = new LinkedList<File>();
        File dir = new File(StorageUtils.getSdcardPath());
        File[] files;
        if (dir.isDirectory()) {
            files = dir.listFiles();
        } else {
            return;
        }

        // listFiles gives null when the directory cannot be read, so the walk ends with no events
        // sent.
        if (files == null) {
            return;
        }

        // Top-level files are counted here and folders are queued. endsWith is case-sensitive, so
        // a name ending ".MP4" is not counted.
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                folderTempQueue.offer(files[i]);
            } else {
                String fileName = files[i].getName();
                if (fileName.endsWith(".mp4")) {
                    num_mp4++;
                } else if (fileName.endsWith(".3gp")) {
                    num_3gp++;
                } else if (fileName.endsWith(".avi")) {
                    num_avi++;
                } else if (fileName.endsWith(".flv")) {
                    num_other++;
                } else if (fileName.endsWith(".wmv")) {
                    num_other++;
                } else if (fileName.endsWith(".asf")) {
                    num_other++;
                } else if (fileName.endsWith(".mpg")) {
                    num_other++;
                } else if (fileName.endsWith(".mpeg")) {
                    num_other++;
                } else if (fileName.endsWith(".mkv")) {
                    num_other++;
                } else if (fileName.endsWith(".rm")) {
                    num_other++;
                } else if (fileName.endsWith(".rmvb")) {
                    num_other++;
                } else if (fileName.endsWith(".mov")) {
                    num_other++;
                } else if (fileName.endsWith(".ogg")) {
                    num_other++;
                }
            }
        }

        // Each queued folder is listed in turn and its subfolders are queued behind it, so the
        // walk goes level by level; an unreadable folder gives null and is skipped.
        while (!folderTempQueue.isEmpty()) {
            File tempFile = folderTempQueue.poll();
            files = tempFile.listFiles();
            if (files == null) {
                continue;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    folderTempQueue.offer(files[i]);
                } else {
                    String fileName = files[i].getName();
                    if (fileName.endsWith(".mp4")) {
                        num_mp4++;
                    } else if (fileName.endsWith(".3gp")) {
                        num_3gp++;
                    } else if (fileName.endsWith(".avi")) {
                        num_avi++;
                    } else if (fileName.endsWith(".flv")) {
                        num_other++;
                    } else if (fileName.endsWith(".wmv")) {
                        num_other++;
                    } else if (fileName.endsWith(".asf")) {
                        num_other++;
                    } else if (fileName.endsWith(".mpg")) {
                        num_other++;
                    } else if (fileName.endsWith(".mpeg")) {
                        num_other++;
                    } else if (fileName.endsWith(".mkv")) {
                        num_other++;
                    } else if (fileName.endsWith(".rm")) {
                        num_other++;
                    } else if (fileName.endsWith(".rmvb")) {
                        num_other++;
                    } else if (fileName.endsWith(".mov")) {
                        num_other++;
                    } else if (fileName.endsWith(".ogg")) {
                        num_other++;
                    }
                }
            }
        }

        GaHelper.sendEvent(this, "A/B testing", "Video file encryption", "mp4",
                (long) num_mp4);
        GaHelper.sendEvent(this, "A/B testing", "Video file encryption", "3gp",
                (long) num_3gp);
        GaHelper.sendEvent(this, "A/B testing", "Video file encryption", "avi",
                (long) num_avi);
        GaHelper.sendEvent(this, "A/B testing", "Video file encryption", "Others",
                (long) num_other);
    }
}
