/*
 * A plain ImageView with only the Context constructor, so it can be created in code but not
 * inflated from XML.
 */
package com.zenlanor.privacysecurity.GalleryWidget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Page view of the online theme viewer; the image fetcher fills it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}
}
