/*
 * Shows the hidden pictures and videos full screen in a swipeable pager, and lets the user delete
 * the shown item or decrypt it back out of hiding. The list comes from the application object,
 * which clears its own copy as it hands the list over. The home button, the back key and the
 * removal of the last item each store the list in the application again and set
 * PictureSafeFragment.RESULT_CODE before finishing. Delete and move-out each remove the item,
 * rebuild the pager adapter and keep the user's page; a tap on a page shows or hides the action
 * bar and bottom bar together.
 */
package com.zenlanor.privacysecurity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.Fragment.PictureSafeFragment;
import com.zenlanor.privacysecurity.GalleryWidget.EncryptPagerAdapter;
import com.zenlanor.privacysecurity.GalleryWidget.GalleryViewPager;
import com.zenlanor.privacysecurity.TouchView.EncryptImageView;
import com.zenlanor.privacysecurity.cmview.viewpagezoom.DepthPageTransformer;
import com.zenlanor.privacysecurity.file.bean.DeleteUtils;
import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterErrorUtil;
import com.zenlanor.privacysecurity.secret.client.SecretMasterManager;
import com.zenlanor.privacysecurity.secret.client.SecretMasterObserver;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PictureViewerActivity extends SherlockActivity implements View.OnClickListener {

    /**
     * Owned by this activity while it runs: taken from the application object and handed back on
     * exit. The pager adapters are built on this same list, so each removal goes through it and is
     * followed by a new adapter.
     */
    private List<MediaBean> secretPicPathList;
    private EncryptPagerAdapter mAdapter;
    private GalleryViewPager mGallery;
    /**
     * Start page, read from the "position" extra and clamped to the list size; the dialogs read
     * the pager's current item rather than this field.
     */
    private int position;
    private ImageFetcher mFetcher;
    /**
     * Cleared when a decryption starts and set again when it ends or fails, or after a delete
     * rebuilds the pager. While it is false, the delete and move-out buttons do nothing.
     */
    private boolean bComplate = true; // 是否已经操作完成

    /**
     * Window features must be requested before setContentView, so the overlay action bar and the
     * full-screen flag are set first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_picture_viewer);
        // Built on the application context; onPause tells it to exit its tasks early and onResume
        // clears that flag.
        mFetcher = new ImageFetcher(getApplicationContext());
        initView();
        fullDate();
        System.gc();
    }

    private void initBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.actionbar_gradient));
    }

    private void initView() {
        findViewById(R.id.deletepic).setOnClickListener(this);
        findViewById(R.id.unlockpic).setOnClickListener(this);
    }

    /**
     * A null or empty list finishes the activity before the pager is set up. A start position past
     * the end is clamped: position 5 with 3 items opens page 2.
     */
    private void fullDate() {
        position = getIntent().getIntExtra("position", 0);
        // The application clears its field as it returns the list, so a second call here would get
        // null.
        secretPicPathList = ((PrivacySecurityApplication) getApplicationContext())
                .getSafefolderBean();
        if (secretPicPathList == null) {
            finish();
            return;
        }
        if (secretPicPathList.size() == 0) {
            finish();
            return;
        }
        if (position >= secretPicPathList.size()) {
            position = secretPicPathList.size() - 1;
        }
        mGallery = (GalleryViewPager) findViewById(R.id.my_viewer);
        mGallery.setPageTransformer(true, new DepthPageTransformer());
        mGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
            }

            @Override
            public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
                // Tracks the leftmost visible page while scrolling.
                position = pageIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAdapter = new EncryptPagerAdapter(this, secretPicPathList, mFetcher,
                new GalleryOnClickListener(), new MPlayIconOnClickListener());
        // Keeps two built pages on each side of the current one, so neighbours are ready during a
        // swipe.
        mGallery.setOffscreenPageLimit(2);
        mGallery.setAdapter(mAdapter);
        mGallery.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up button: the list, with any removals, goes back to the application before the activity
        // finishes with RESULT_CODE.
        if (item.getItemId() == android.R.id.home) {
            ((PrivacySecurityApplication) getApplicationContext())
                    .setSafefolderBean(secretPicPathList);
            setResult(PictureSafeFragment.RESULT_CODE);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * TranslateAnimation only moves the drawing, so the buttons of the hidden bottom bar still
     * receive taps; the action-bar check ignores those, and bComplate ignores taps while a
     * decryption runs.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deletepic:
                if (!bComplate)
                    return;
                if (!getSupportActionBar().isShowing())
                    return;
                showDeleteDialog();
                break;

            case R.id.unlockpic:
                if (!bComplate)
                    return;
                if (!getSupportActionBar().isShowing())
                    return;
                showMoveOutDialog();

            default:
                break;
        }
    }

    private void hideBottom() {
        // Slides the bottom bar 300 px down over 500 ms; fill-after keeps it there once the
        // animation ends.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 300f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        findViewById(R.id.rl_bottom).startAnimation(animation);
    }

    private void showBottom() {
        // Reverse of hideBottom: from 300 px below back to its place, in 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 300f, 0f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        findViewById(R.id.rl_bottom).startAnimation(animation);
    }

    /**
     * Asks before decrypting the shown item. The bean is captured as a final value, so the
     * callback removes that exact item by identity even if the page indices have moved.
     */
    private void showMoveOutDialog() {
        MyAlertDialog.Builder alertDialog = new MyAlertDialog.Builder(this);
        alertDialog.setTitle(R.string.photovault_dialog_mouve_out_title);
        alertDialog.setMessage(R.string.move_to_out);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picture is the page shown when the user confirms.
                final MediaBean bean = secretPicPathList.get(mGallery.getCurrentItem());
                String id = bean.getPicId();

                // The record is looked up by the item's picture id, and the decrypt call takes a
                // list, here of one.
                final SecretInfo info = new SecretMasterResolver(PictureViewerActivity.this)
                        .findSecretInfoById(id);
                final List<SecretInfo> infos = new ArrayList<SecretInfo>();
                infos.add(info);
                SecretMasterManager.getInstance().decrypt(infos,
                        new SecretMasterObserver() {
                            @Override
                            protected void onSingleStart(int total, int current,
                                    SecretInfo secretInfo) {
                                // Blocks the delete and move-out buttons from the moment the item
                                // starts decrypting.
                                bComplate = false;
                            }

                            @Override
                            protected void onSingleComplete(int total, int current,
                                    SecretInfo secretInfo) {
                                // Removal and rebuild happen in this callback, so the list changes
                                // only after decryption finishes. The user may have swiped on since:
                                // the decrypted picture goes, and the page shown stays.
                                int page = mGallery.getCurrentItem();
                                // Example: page 3 is shown and the decrypted item sat at index 1,
                                // so removed is 1 and page becomes 2, the same picture after the
                                // shift. If page equals removed, the next item moves into that
                                // index, and Math.min keeps the last page in range.
                                int removed = secretPicPathList.indexOf(bean);
                                secretPicPathList.remove(bean);
                                if (page > removed)
                                    page--;
                                if (secretPicPathList.size() != 0) {
                                    mGallery.setAdapter(new EncryptPagerAdapter(
                                            PictureViewerActivity.this, secretPicPathList,
                                            mFetcher, new GalleryOnClickListener(),
                                            new MPlayIconOnClickListener()));
                                    // A new adapter starts at page 0: keep the user's place.
                                    mGallery.setCurrentItem(Math.min(page, secretPicPathList.size() - 1));
                                    bComplate = true;
                                } else {
                                    // The pager lays out once more before it goes: it must see the empty list.
                                    mGallery.getAdapter().notifyDataSetChanged();
                                    ((PrivacySecurityApplication) getApplicationContext())
                                            .setSafefolderBean(secretPicPathList);
                                    setResult(PictureSafeFragment.RESULT_CODE);
                                    finish();
                                }
                            }

                            @Override
                            protected void onError(int state,
                                    SecretInfo secretInfo) {
                                // Shows the failure as a decoding-error toast and releases the
                                // buttons; the list is left unchanged.
                                SecretMasterErrorUtil.getIns(getApplicationContext()).showErrorToast(state,
                                        secretInfo, SecretMasterErrorUtil.ERROR_DECODE);
                                bComplate = true;
                            }

                            @Override
                            protected void onComplete() {

                            }
                        });
                return;
            }
        });
        alertDialog.setPositiveInFocuse();
        alertDialog.show();
    }

    /**
     * Asks before deleting the shown item. On confirm it deletes the file, removes the entry at
     * the current page and rebuilds the pager, or finishes when nothing is left.
     */
    private void showDeleteDialog() {
        MyAlertDialog.Builder alertDialog = new MyAlertDialog.Builder(this);
        alertDialog.setMessage(R.string.delete_picture);
        alertDialog.setTitle(R.string.photovault_dialog_delete_title);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setPositiveButton(R.string.photo_value_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bComplate = false;
                // deleteFiles reads the current page, so it must run before the entry is removed
                // from the list.
                deleteFiles();
                int page = mGallery.getCurrentItem();
                // Removal by index: with 4 items on page 3, 3 items remain and page 3 is clamped
                // to 2 below.
                secretPicPathList.remove(page);
                if (secretPicPathList.size() != 0) {
                    // A new adapter is set so the pager drops pages built from the old list
                    // contents. It starts at page 0: stay where the removed page was.
                    mGallery.setAdapter(new EncryptPagerAdapter(
                            PictureViewerActivity.this, secretPicPathList,
                            mFetcher, new GalleryOnClickListener(),
                            new MPlayIconOnClickListener()));
                    mGallery.setCurrentItem(Math.min(page, secretPicPathList.size() - 1));
                    bComplate = true;
                } else {
                    // Nothing is left to show, so the empty list goes back to the application and
                    // the activity closes without clearing bComplate.
                    mGallery.getAdapter().notifyDataSetChanged();
                    ((PrivacySecurityApplication) getApplicationContext())
                            .setSafefolderBean(secretPicPathList);
                    setResult(PictureSafeFragment.RESULT_CODE);
                    finish();
                }
                return;
            }
        });
        alertDialog.setPositiveInWarning();
        alertDialog.show();
    }

    /**
     * @Description:删除当前显示的图片
     * @return:Void
     */
    protected void deleteFiles() {

        // The bean on the current page is wrapped in a one-item list because deleteIms takes a
        // list.
        DeleteUtils deleteUtils = DeleteUtils.getIns(getApplicationContext());
        List<MediaBean> pb = new ArrayList<MediaBean>();
        pb.add(secretPicPathList.get(mGallery.getCurrentItem()));
        deleteUtils.deleteIms(pb);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same handoff as the up button; returning true consumes the key so the default back
        // handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((PrivacySecurityApplication) getApplicationContext())
                    .setSafefolderBean(secretPicPathList);
            setResult(PictureSafeFragment.RESULT_CODE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is not visible, pending work is unpaused and told to exit early, and
        // the cache is flushed.
        if (mFetcher != null) {
            mFetcher.setPauseWork(false);
            mFetcher.setExitTasksEarly(true);
            mFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFetcher != null) {
            mFetcher.setExitTasksEarly(false);
        }
    }

    /**
     * Uses the action bar's visibility as the one flag for both bars; onClick checks the same
     * flag.
     */
    class GalleryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
                hideBottom();
            } else {
                getSupportActionBar().show();
                showBottom();
            }
        }
    }

    /**
     * Starts VideoPlayActivity with every video in the list as the playlist and the index of the
     * current one within it.
     */
    class MPlayIconOnClickListener implements EncryptImageView.PlayIconOnClickListener {
        @Override
        public void onClick() {
            // video ids joined with "#"
            String ids = "";
            int otherVideos = 0;
            int playlistPosition = 0;
            // Collects the ids of all videos in list order. playlistPosition ends as the number of
            // videos before the one on the current page. For example, with [image A, video B,
            // video C, image D] and page 2, ids is "B#C#" and playlistPosition is 1.
            for (int i = 0; i < secretPicPathList.size(); i++) {
                if (secretPicPathList.get(i).isbVideo()) {
                    // Videos are matched to the current page by picture id, not by index.
                    if (!secretPicPathList.get(mGallery.getCurrentItem()).getPicId()
                            .equals(secretPicPathList.get(i).getPicId())) {
                        otherVideos += 1;
                    } else {
                        playlistPosition = otherVideos;
                    }
                    // Only the last list entry skips the separator; a video earlier in the list
                    // gets one even when no video follows it.
                    if (i + 1 != secretPicPathList.size()) {
                        ids += secretPicPathList.get(i).getPicId() + "#";
                    } else {
                        ids += secretPicPathList.get(i).getPicId();
                    }
                }
            }
            Intent intent = new Intent(PictureViewerActivity.this, VideoPlayActivity.class);
            // String.split drops trailing empty strings, so a trailing "#" adds no empty entry. If
            // the page shows an image, playlistPosition stays 0.
            intent.putExtra("playlist", ids.split("#"));
            intent.putExtra("playlistPosition", playlistPosition);
            startActivity(intent);
        }
    }
}
