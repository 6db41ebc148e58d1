/*
 * A holder for one carousel item: an image URL, text content and an int position, each with a
 * getter and setter and no checks.
 */
package com.weltefen.widget.cycleviewpager.bean;

/**
 * 轮播图的一项：图片地址、说明和它在轮播数据中的下标
 */
public class ADInfo {
	private String url;
	private String content;
	private int position;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
