package com.weltefen.utils.datacleanmanager;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.os.Environment;

/**
 * Measures and clears the app's cache folders (the internal cache dir and, when the SD card
 * is mounted, the external one).
 */
public class DataCleanManager {

	/** The size of the cache folders as text: "0", "12.50KB", "3.20MB" or "1.05GB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			// A folder that does not exist counts as 0.
			size += sizeOf(dir);
		}
		return formatSize(size);
	}

	/** Deletes everything inside the cache folders (the folders stay). */
	public static void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					// Delete failures are ignored; files left behind still count in the next size.
					delete(child);
				}
			}
		}
	}

	/** A byte count as text: "0" for nothing, else KB, MB or GB with two decimals. */
	public static String formatSize(long bytes) {
		// Zero or a negative count gives "0" with no unit.
		if (bytes <= 0) {
			return "0";
		}
		// Below 1 KB it still shows KB: 500 bytes gives "0.49KB".
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			// Locale.US keeps the decimal point a dot in locales that write a comma.
			return String.format(Locale.US, "%.2fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.2fMB", mb);
		}
		// Sizes past 1024 GB stay in GB.
		return String.format(Locale.US, "%.2fGB", mb / 1024);
	}

	private static File[] cacheDirs(Context context) {
		File external = null;
		// getExternalCacheDir can still return null; then only the internal dir is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			external = context.getExternalCacheDir();
		}
		return external == null ? new File[] { context.getCacheDir() }
				: new File[] { context.getCacheDir(), external };
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// File lengths, not the space the files take on disk.
			return file.length();
		}
		long size = 0;
		// listFiles gives null for an unreadable folder, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void delete(File file) {
		// A plain file has no children and is deleted directly; a folder's children go first, as a
		// non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
