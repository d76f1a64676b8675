/*
 * Plain holder for a URL, the JavaScript to inject into it and a visibility value kept as a
 * string, all replaceable through setters; the JavaScript sits in the field named inject.
 */
package com.ralvavo.common.flowquery;

public class PageInject {
	private String url;
	private String inject;
	private String visible;
	public PageInject(String url, String injectJS,String visible) {
		this.url = url;
		this.inject = injectJS;
		this.visible = visible;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInjectJS() {
		return inject;
	}
	public void setInjectJS(String injectJS) {
		this.inject = injectJS;
	}
	public String getVisible() {
		return visible;
	}
	public void setVisible(String visible) {
		this.visible = visible;
	}
}
