/*
 * Share content, from the page's share(data) JSON or from the sliding menu's share. It holds the
 * text, a share code uploaded after a successful share, an image URL, a link and a separate image
 * for moments.
 */
package com.ralvavo.datacenter.bean;

/**
 * 分享内容（页面通过share(data)传入的JSON，或侧滑菜单中的分享）
 * 
 */
public class ShareData {

	/** 分享文字 */
	private String message;
	/** 分享码，分享成功后上传 */
	private String code;
	/** 分享图片地址 */
	private String media;
	/** 分享链接 */
	private String website;
	/** 朋友圈图片，为空时使用media */
	private String pic = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * pic starts as an empty string rather than null and has no setter. Unless deserialization
	 * fills it, it stays empty, and by its field rule media is used instead.
	 */
	public String getPic() {
		return pic;
	}

}
