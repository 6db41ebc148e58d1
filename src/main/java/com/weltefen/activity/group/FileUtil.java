package com.weltefen.activity.group;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltefen.utils.dptransform.dpTransformUtils;

/**
 * 图片文件工具. Downloaded images are cached as files in the app's cache dir, named by
 * getFileName(url).
 */
public class FileUtil {

	/**
	 * 相册或相机返回的Uri对应的图片文件路径
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		// A null Uri gives null.
		if (imageUri == null) {
			return null;
		}
		// file: Uris carry the path themselves. Others are looked up in the media store's DATA
		// column.
		if ("file".equals(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No row yields null. The cursor is closed on every path.
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/** A bitmap of the drawable at its own size (1x1 if it has none). */
	public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// This is the drawable's own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic sizes can be -1, e.g. for color drawables, so each side is at least 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the drawable's bounds as a side effect.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * A round copy of the bitmap: its centre square, scaled to a circle sizeDp dp across
	 * (callers pass 15 for the small group tiles, 30 for the normal ones, 48-50 for a single
	 * avatar). Null stays null.
	 */
	public static Bitmap toRoundBitmap(Context context, Bitmap bitmap, int sizeDp) {
		if (bitmap == null) {
			return null;
		}
		// At least 1px, so a zero size cannot ask for an empty bitmap.
		int size = Math.max(1, dpTransformUtils.Dp2Px(context, sizeDp));
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		float scale = (float) size / side;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The centre square is moved to the origin before scaling. A 200x100 bitmap moves left
		// 50px, and for 30dp at density 2 (60px) the scale is 60 / 100 = 0.6.
		matrix.preTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** A file name for an image URL: its last path part with the query, other characters as '_'. */
	public static String getFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return name.length() == 0 ? "img_" + Integer.toHexString(url.hashCode()) : name;
	}

	/** Whether the cached image file exists. */
	public static boolean isExit(Context context, String fileName) {
		// Files live directly in the cache dir.
		return new File(context.getCacheDir(), fileName).isFile();
	}

	/** The bytes of a cached image file, or null if it cannot be read. */
	public static byte[] readImage(Context context, String fileName) {
		// A missing file throws FileNotFoundException, an IOException, so the result is null. The
		// whole file is held in memory.
		InputStream in = null;
		try {
			in = new FileInputStream(new File(context.getCacheDir(), fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Stores image bytes as a cached file (a failure is only logged). */
	public static void writeImage(Context context, byte[] data, String fileName) {
		OutputStream out = null;
		try {
			// An existing file with this name is overwritten.
			out = new FileOutputStream(new File(context.getCacheDir(), fileName));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Close errors are ignored. null is allowed for streams that were never opened.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
