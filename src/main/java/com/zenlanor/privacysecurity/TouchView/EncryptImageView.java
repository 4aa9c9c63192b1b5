/*
 * Hosts one image viewer and a play icon inside a relative layout sized to the full display, and
 * fills it from a file path. init caches the display width and height, inflates the layout and
 * routes the play icon's click to the listener stored by setOnClickListener. setPath either draws
 * a video thumbnail and shows the icon, or asks the fetcher to load the picture at the cached
 * screen size and hides the icon.
 */
package com.zenlanor.privacysecurity.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlanor.ImageLoader.ImageFetcher;
import com.zenlanor.privacysecurity.secret.client.video.ThumbnailUtils;
import com.mm.applock.R;

public class EncryptImageView extends RelativeLayout {
	/**
	 * 这个imageView上没有那么多功能，只是为了显示一张图片
	 */
	protected TouchImageView mImageView;
	protected ImageView mPlayIcon;
	private int mWidth;
	private int mHight;
	private PlayIconOnClickListener listener;

	public interface PlayIconOnClickListener {
		public void onClick();
	}

	/**
	 * Takes the play-icon listener, not a View.OnClickListener, and only stores it for the icon's
	 * click handler set up in init.
	 */
	public void setOnClickListener(PlayIconOnClickListener listener) {
		this.listener = listener;
	}

	public EncryptImageView(Context ctx) {
		super(ctx);
		init();
	}

	public EncryptImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init();
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	protected void init() {
		// 获取屏幕尺寸
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Width and height are read once and used twice: as the size of the inflated layout and as
		// the target size passed to the fetcher in setPath.
		mWidth = wm.getDefaultDisplay().getWidth();
		mHight = wm.getDefaultDisplay().getHeight();

		View view = View.inflate(getContext(),
				R.layout.activity_encrypt_imageview, null);
		mImageView = (TouchImageView) view.findViewById(R.id.iv_encrypt_view);
		mPlayIcon = (ImageView) view.findViewById(R.id.iv_vid_play);
		mPlayIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called directly, so setOnClickListener must have been called
				// before the play icon can be tapped.
				listener.onClick();
			}
		});

		mImageView.setVisibility(VISIBLE);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mWidth, mHight);
		view.setLayoutParams(params);
		addView(view);
	}

	/**
	 * 设置路径，将图片显示到布局上
	 * 
	 * @param path
	 *            :图片的实际路径
	 * @param fetcher
	 */
	public void setPath(String path, ImageFetcher fetcher, boolean bVideo) {
		// Videos get a thumbnail bitmap set straight on the view; pictures go through the fetcher
		// with the screen size as target.
		if (bVideo) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path);
			mImageView.setImageBitmap(bitmap);
			mPlayIcon.setVisibility(VISIBLE);
		} else {
			fetcher.loadImage(path, mImageView, mWidth, mHight, true);
			mPlayIcon.setVisibility(GONE);
		}
		invalidate();
	}

}
