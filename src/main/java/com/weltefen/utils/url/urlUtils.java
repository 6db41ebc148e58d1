/*
 * Turns a server file id into a full image URL, optionally with thumbnail size and quality
 * parameters.
 */
package com.weltefen.utils.url;

import com.weltefen.Constant;

/**
 * 服务器保存的文件id转成完整的图片URL；已经是 http 开头的地址原样返回。
 */
public class urlUtils {

	public static String isHttp(String url) {
		if (url == null || url.equals("") || url.startsWith("http")) {
			return url;
		}
		return Constant.BASE_URL + "file/get/" + url;
	}

	/**
	 * 请求宽w、高h、质量q的缩略图。
	 */
	public static String isHttp(String url, int w, int h, int q) {
		if (url == null || url.equals("") || url.startsWith("http")) {
			return url;
		}
		// Example: id "abc" with 100, 80, 75 gives BASE_URL + "file/get/abc?w=100&h=80&q=75".
		return isHttp(url) + "?w=" + w + "&h=" + h + "&q=" + q;
	}
}
