package com.weltefen.activity.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片文件工具
 */
public class FileUtil {

	/**
	 * 相册或相机返回的Uri对应的图片文件路径
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		if (imageUri == null) {
			return null;
		}
		if ("file".equals(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
