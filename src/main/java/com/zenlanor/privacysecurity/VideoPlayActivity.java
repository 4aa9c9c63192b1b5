/*
 * Plays a list of video paths from the intent, one at a time, on a SurfaceView with a fading
 * control panel and a seek bar. When the surface is created, a MediaPlayer is built and the
 * current entry is handed to VideoPlayBeheadHelper.prepareSecretVideo. The helper answers through
 * onSecretVideoPrepare with a playable path or null, and that path is set as the data source and
 * prepared asynchronously. onPrepared then sizes the surface and starts playback, retrying entries
 * that report zero dimensions. Whenever playback of an entry ends, whether by completion, error,
 * skip or failed prepare, redressSecretVideo is called for it. A VideoHandler on the UI thread
 * refreshes progress, auto-hides the panel and shows error toasts, while the mIs flags carry the
 * shared playback and panel state.
 */
package com.zenlanor.privacysecurity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlanor.privacysecurity.secret.client.video.VideoPlayBeheadHelper;
import com.zenlanor.privacysecurity.utils.MLog;
import com.mm.applock.R;
import com.mm.applock.cmview.SeekbarView;

public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback,
        android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnCompletionListener, View.OnClickListener,
        SeekbarView.OnSeekBarChangeListener, VideoPlayBeheadHelper.OnSecretVideoPrepareCallback {

    /**
     * Delay in ms before a scheduled panel hide runs. Each new tap or button press restarts it.
     */
    private static final long AUTO_HIDDEN_PANNEL_TIME = 3000;
    private static final int MSG_HIDEN_CTROLLER_PANNEL = 1;
    private static final int MSG_REFRESH_PROGRESS = 2;
    private static final int MSG_SHOW_ERROR_TOAST = 3;
    /**
     * Zero-size prepares are counted against this value. Attempts 1 to 3 prepare the entry again,
     * and the 4th shows the error toast and resets the counter to 0 with no further try.
     */
    private static final int LOAD_VIDEO_TRY_MAX_TIME = 4;

    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    
    private Handler mHandler;
    private SeekbarView mSeekBar;

    private View mLoadingView;
    private View mPlayView;
    private View mCtrollerPannel;
    private ImageView mPauseView;
    private View mNextView;
    private View mPreView;
    
    private String[] mPlayList;
    /**
     * Index into mPlayList. Next and previous wrap around both ends of the list.
     */
    private int mCurrentPlayPosition;
    private int mLoadVideoTryTime;
    /**
     * While the user drags the seek bar, the progress refresh and stop() leave its value alone.
     */
    private boolean mIsSeekbarPressing;
    /**
     * Becomes true only when the panel is told to hide without delay, not when a delayed hide is
     * merely scheduled.
     */
    private boolean mIsCtrollerHidden;
    /**
     * Set by stop(), including on completion. The player is then stopped, so play and pause
     * prepare the entry again instead of calling start().
     */
    private boolean mIsComplete;
    /**
     * Set once the current player has prepared an entry; until then start() is not valid.
     */
    private boolean mIsPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        // The playlist must be non-empty and playlistPosition a valid index, since surfaceCreated
        // reads that entry right away.
        mPlayList = getIntent().getStringArrayExtra("playlist");
        mCurrentPlayPosition = getIntent().getIntExtra("playlistPosition", 0);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayBeheadHelper.redressSecretVideoHistory();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped and released here, but the field keeps the released object until
        // surfaceCreated builds a new one.
        stop();
        if(mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Created on the UI thread during onCreate, so every message below is handled there.
        mHandler = new VideoHandler();

        findViewById(R.id.rl_videoplay_root).setOnClickListener(this);

        mSurfaceView = (SurfaceView) findViewById(R.id.sv_videoplay);
        mSurfaceView.setVisibility(View.VISIBLE);
        // Push buffers are what MediaPlayer needs for its display on older Android releases. The
        // call is deprecated, hence the suppression.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnClickListener(this);

        mCtrollerPannel = findViewById(R.id.rl_videoplay_ctroller);
        // Schedules the panel to fade out once the auto-hide delay has passed after the screen
        // opens.
        hidenCtrollerPannel(true);
        
        mPlayView = findViewById(R.id.iv_videoplay_play);
        mPlayView.setOnClickListener(this);

        mLoadingView = findViewById(R.id.loadingview_videoplay);

        mSeekBar = (SeekbarView) findViewById(R.id.sb_videoplay);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mPauseView = (ImageView) findViewById(R.id.iv_videoplay_pause);
        mPauseView.setOnClickListener(this);
        mNextView = findViewById(R.id.iv_videoplay_next);
        mNextView.setOnClickListener(this);
        mPreView = findViewById(R.id.iv_videoplay_pre);
        mPreView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_videoplay_root:
            case R.id.sv_videoplay:
                // A tap toggles the panel. When hidden it reappears and a new delayed hide is
                // queued; when shown it fades out at once.
                if(mIsCtrollerHidden) {
                    showCtrollerPannel();
                    hidenCtrollerPannel(true);
                } else {
                    hidenCtrollerPannel(false);
                }
                break;
            case R.id.iv_videoplay_play:
                showCtrollerPannel();
                hidenCtrollerPannel(true);
                if(mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    // A stopped player can't simply start again, so a finished entry is fetched
                    // through the helper and prepared anew. A paused one resumes with start() once
                    // prepared.
                    if(mIsComplete) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mPlayView.setVisibility(View.INVISIBLE);
                        VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
                    } else if(mIsPrepared) {
                        start();
                    }
                }
                break;
            case R.id.iv_videoplay_pause:
                hidenCtrollerPannel(true);
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    pause();
                } else if(mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    if(mIsComplete) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mPlayView.setVisibility(View.INVISIBLE);
                        VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
                    } else if(mIsPrepared) {
                        start();
                    }
                }
                break;
            case R.id.iv_videoplay_pre:
                hidenCtrollerPannel(true);
                // The current entry is stopped and redressed before the index moves, so the helper
                // gets back the same path it prepared.
                stop();
                mPlayView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                VideoPlayBeheadHelper.redressSecretVideo(mPlayList[mCurrentPlayPosition]);
                // Adding the length keeps the remainder non-negative. With 5 entries, position 0
                // becomes (0 - 1 + 5) % 5 = 4.
                mCurrentPlayPosition = (mCurrentPlayPosition - 1 + mPlayList.length) % mPlayList.length;
                VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
                break;
            case R.id.iv_videoplay_next:
                hidenCtrollerPannel(true);
                stop();
                mPlayView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                VideoPlayBeheadHelper.redressSecretVideo(mPlayList[mCurrentPlayPosition]);
                // With 5 entries, position 4 wraps to (4 + 1) % 5 = 0.
                mCurrentPlayPosition = (mCurrentPlayPosition + 1) % mPlayList.length;
                VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh player is made each time the surface is created, and it must prepare before
        // start() is valid.
        mMediaPlayer = new MediaPlayer();
        mIsPrepared = false;
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        mLoadingView.setVisibility(View.VISIBLE);
        // Loading begins here rather than in onCreate because the player needs the surface as its
        // display.
        VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoHeight = mMediaPlayer.getVideoHeight();  
        int videoWidth = mMediaPlayer.getVideoWidth();  
        int surfaceWidth = mSurfaceView.getMeasuredWidth();
        // A zero width or height counts as a failed load. The entry is redressed and prepared
        // again, up to LOAD_VIDEO_TRY_MAX_TIME attempts.
        if(videoHeight == 0 || videoWidth == 0) {
            VideoPlayBeheadHelper.redressSecretVideo(mPlayList[mCurrentPlayPosition]);
            mLoadVideoTryTime++;
            MLog.e(getClass().getSimpleName(), "Video load failed, try again! time = " + mLoadVideoTryTime);
            if(mLoadVideoTryTime == LOAD_VIDEO_TRY_MAX_TIME) {
                mLoadVideoTryTime = 0;
                if(mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SHOW_ERROR_TOAST);
                }
            } else {
                VideoPlayBeheadHelper.prepareSecretVideo(mPlayList[mCurrentPlayPosition], this);
            }
        } else {
            mLoadVideoTryTime = 0;
            mIsPrepared = true;
            // The surface keeps its measured width and takes a height that matches the video's
            // aspect ratio, using integer division. A 1080-wide surface and a 640x360 video give
            // 1080 * 360 / 640 = 607.
            mSurfaceView.getHolder().setFixedSize(surfaceWidth, (surfaceWidth * videoHeight) / videoWidth);
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finished playback redresses the entry, and stop() marks it complete so the next play
        // prepares it again.
        VideoPlayBeheadHelper.redressSecretVideo(mPlayList[mCurrentPlayPosition]);
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VideoPlayBeheadHelper.redressSecretVideo(mPlayList[mCurrentPlayPosition]);
        if(mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SHOW_ERROR_TOAST);
        }
        // Returning false makes MediaPlayer call onCompletion as well, which redresses the entry
        // again and runs stop().
        return false;
    }

    @Override
    public void onProgressChanged(SeekbarView seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekbarView seekBar) {
        mIsSeekbarPressing = true;
        showCtrollerPannel();
    }

    @Override
    public void onStopTrackingTouch(SeekbarView seekBar) {
        mIsSeekbarPressing = false;
        hidenCtrollerPannel(true);
        // After completion the bar snaps back to its end, so the seek below goes to the duration
        // rather than the dragged spot. Progress is in milliseconds because the refresh sets max
        // to the duration.
        if(mIsComplete && mSeekBar != null)
            mSeekBar.setProgress(seekBar.getMax());
        if(mMediaPlayer != null)
            mMediaPlayer.seekTo(seekBar.getProgress());
    }

    private void start() {
        mIsComplete = false;
        // Callers reach start() only from onPrepared or after checking mIsPrepared, since start()
        // on an unprepared player is invalid.
        if(mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mPlayView.setVisibility(View.INVISIBLE);
            mPauseView.setImageResource(R.drawable.vid_ic_stop);
        }
        // Kicks off the refresh loop, which reposts itself every 500 ms until pause() or stop()
        // removes it.
        if(mHandler != null) {
            mHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
        }
    }

    private void pause() {
        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPlayView.setVisibility(View.VISIBLE);
            // mIsComplete is left unchanged, so after a pause the next play resumes with start().
            mPauseView.setImageResource(R.drawable.vid_ic_play);
        }
        if(mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
        }
    }

    private void stop() {
        mIsComplete = true;
        if(mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mPlayView.setVisibility(View.VISIBLE);
            mPauseView.setImageResource(R.drawable.vid_ic_play);
        }

        // The bar is shown full when playback stops, unless the user is holding it.
        if(mSeekBar != null && !mIsSeekbarPressing)
            mSeekBar.setProgress(mSeekBar.getMax());
        if(mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
        }
    }

    private void showCtrollerPannel() {
        mIsCtrollerHidden = false;
        if(mHandler != null) {
            // Cancels any pending delayed hide, so the panel stays up while in use.
            mHandler.removeMessages(MSG_HIDEN_CTROLLER_PANNEL);
        }

        if(mCtrollerPannel != null && mCtrollerPannel.getVisibility() != View.VISIBLE) {
            mCtrollerPannel.setVisibility(View.VISIBLE);
        }
    }
    
    private void hidenCtrollerPannel(boolean bDelay) {
        if(!bDelay)
            mIsCtrollerHidden = true;
        if(mHandler != null) {
            // At most one hide message is pending, because each call replaces the previous
            // schedule.
            mHandler.removeMessages(MSG_HIDEN_CTROLLER_PANNEL);
        }

        if(mCtrollerPannel != null && mHandler != null) {
            if(bDelay) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDEN_CTROLLER_PANNEL, AUTO_HIDDEN_PANNEL_TIME);
            } else {
                if(mCtrollerPannel.getVisibility() != View.INVISIBLE) {
                    // Fades out over 600 ms and only then turns INVISIBLE, because an alpha
                    // animation doesn't change the view's visibility by itself.
                    Animation aa = new AlphaAnimation(1, 0);
                    aa.setDuration(600);
                    aa.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mCtrollerPannel.setVisibility(View.INVISIBLE);
                        }
                    });
                    mCtrollerPannel.startAnimation(aa);
                }
            }
        } else {
            // Without a panel or a handler nothing can hide, so only the flag is set.
            mIsCtrollerHidden = true;
        }
    }

    @Override
    public void onSecretVideoPrepare(final String playPath) {
        // A null path means the helper could not supply the video. Only the error toast shows, and
        // the loading view stays up.
        if(playPath == null) {
            if(mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SHOW_ERROR_TOAST);
            }
        } else {
            // Posted to the UI thread, so the views and the player are touched there whatever
            // thread the helper calls back on.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    try {
                        // reset() returns the player to idle, the state where setDataSource is
                        // allowed, so this also works after a stop or a previous entry.
                        mMediaPlayer.reset();
                        mIsPrepared = false;
                        mMediaPlayer.setDataSource(playPath);
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_SHOW_ERROR_TOAST);
                        }
                    }
                }
            });
        }
    }

    private class VideoHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDEN_CTROLLER_PANNEL:
                    hidenCtrollerPannel(false);
                    break;
                case MSG_REFRESH_PROGRESS:
                    if(mMediaPlayer != null) {
                        // Duration and position are both in milliseconds, so the bar's range
                        // follows the video's length.
                        final int allLength = mMediaPlayer.getDuration();
                        final int currentProgress = mMediaPlayer.getCurrentPosition();
                        if(mSeekBar != null && !mIsSeekbarPressing) {
                            mSeekBar.setMax(allLength);
                            mSeekBar.setProgress(currentProgress);
                        }
                    }
                    // Reposted even when there is no player. Only pause() and stop() end the loop.
                    sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
                    break;
                case MSG_SHOW_ERROR_TOAST:
                    // Reached from null helper paths, failed data sources, player errors and the
                    // final failed retry.
                    Toast.makeText(VideoPlayActivity.this, R.string.video_play_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

}
