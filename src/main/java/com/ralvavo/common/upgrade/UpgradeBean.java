/*
 * Read-only holder for upgrade data: the server's version code, the package download URL, a force
 * flag (1 forces the upgrade) and the upgrade notes.
 */
package com.ralvavo.common.upgrade;

/**
 * 版本升级信息
 * 
 */
public class UpgradeBean {

	/** 服务器上的版本号（versionCode） */
	private Integer version;
	/** 安装包下载地址 */
	private String url;
	/** 1:强制升级 */
	private int force;
	/** 升级说明 */
	private String info;

	public Integer getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public int getForce() {
		return force;
	}

	public String getInfo() {
		return info;
	}

}
