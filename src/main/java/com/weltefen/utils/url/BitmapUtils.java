/*
 * Encodes a Bitmap as JPEG bytes at quality 90, and downloads one image over HTTP and decodes it
 * into a Bitmap.
 */
package com.weltefen.utils.url;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * 图片转成JPEG字节，用于上传
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}

	/**
	 * 下载网络图片（取第一个地址）
	 */
	public static Bitmap url2Bitmap(String... urls) throws IOException {
		// Only the first URL is used; an empty argument list throws
		// ArrayIndexOutOfBoundsException.
		HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
		InputStream is = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			// The stream and connection are released whether or not decoding succeeds.
			is.close();
			conn.disconnect();
		}
	}
}
