/*
 * Queries images, then videos, into one map keyed by parent directory, so a folder holding both
 * lists them together. getNativePicPathList then sorts each folder, fills in its top path and
 * count, and orders the folders by their newest item. Each getIns call replaces the singleton's
 * context with the application context, so it never holds an activity.
 */
package com.zenlanor.privacysecurity.file.resolver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenlanor.privacysecurity.file.bean.FolderBean;
import com.zenlanor.privacysecurity.file.bean.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's pictures and videos from MediaStore, grouped by the folder that holds them.
 */
public class NativePicContentResolver {

	private static NativePicContentResolver mIns;
	private Context mContext;

	public static synchronized NativePicContentResolver getIns(Context context) {
		if (mIns == null)
			mIns = new NativePicContentResolver();
		mIns.mContext = context.getApplicationContext();
		return mIns;
	}

	/**
	 * Folders newest first, and inside each folder its items newest first. Files that are gone
	 * from the disk are left out.
	 */
	public List<FolderBean> getNativePicPathList() {
		// Keys are full directory paths, so two folders with the same name in different places
		// stay apart even though they show the same name.
		Map<String, FolderBean> folders = new LinkedHashMap<String, FolderBean>();
		queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, folders);
		queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, folders);

		final Comparator<MediaBean> newestFirst = new Comparator<MediaBean>() {
			@Override
			public int compare(MediaBean lhs, MediaBean rhs) {
				// Descending order: comparing rhs to lhs puts an item added at 200 before one
				// added at 100.
				return Long.valueOf(rhs.getDateAdded()).compareTo(lhs.getDateAdded());
			}
		};
		List<FolderBean> result = new ArrayList<FolderBean>(folders.values());
		for (FolderBean folder : result) {
			Collections.sort(folder.getMediaBeans(), newestFirst);
			// get(0) always finds an item, because a folder is created only while adding a bean to
			// it.
			folder.setTopMediaPath(folder.getMediaBeans().get(0).getFilePath());
			folder.setMediaCounts(folder.getMediaBeans().size());
		}
		Collections.sort(result, new Comparator<FolderBean>() {
			@Override
			public int compare(FolderBean lhs, FolderBean rhs) {
				// Folders are compared by their first item, which is their newest only because the
				// loop above has already sorted them.
				return newestFirst.compare(lhs.getMediaBeans().get(0), rhs.getMediaBeans().get(0));
			}
		});
		return result;
	}

	private void queryMedia(Uri uri, boolean bVideo, Map<String, FolderBean> folders) {
		// The projection's order fixes the column indexes read below: 0 is the id, 1 the path and
		// 2 the date added.
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED },
				null, null, null);
		if (cursor == null)
			return;
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path == null)
					continue;
				File file = new File(path);
				if (!file.exists())
					continue;
				MediaBean bean = new MediaBean();
				bean.setPicId(cursor.getString(0));
				bean.setFilePath(path);
				bean.setDateAdded(cursor.getLong(2));
				bean.setbVideo(bVideo);

				String dir = file.getParent();
				FolderBean folder = folders.get(dir);
				if (folder == null) {
					folder = new FolderBean();
					folder.setFolderName(file.getParentFile().getName());
					folder.setMediaBeans(new ArrayList<MediaBean>());
					folders.put(dir, folder);
				}
				folder.getMediaBeans().add(bean);
			}
		} finally {
			// Closing in finally frees the cursor even if reading a row throws.
			cursor.close();
		}
	}
}
