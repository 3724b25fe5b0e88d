package com.l99.dovebox.common.contant;

/**
 * One part of a post's body as DashboardPattern splits it: a piece of text, or an image url.
 */
public class DashboardImageText {
	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
