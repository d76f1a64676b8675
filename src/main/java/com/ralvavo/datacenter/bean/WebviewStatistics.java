/*
 * Statistics event from the page: event name, a flag to suffix the channel, a label and a property
 * map.
 */
package com.ralvavo.datacenter.bean;

import java.util.Map;

/**
 * 页面通过statistics(json)传入的统计事件
 * 
 */
public class WebviewStatistics {

	/** 事件名 */
	private String eventName;
	/** "true"时事件名后加渠道 */
	private String haschannel = "false";
	/** 事件标签 */
	private String label;
	/** 事件属性 */
	private Map<String, String> prop;

	public String getEventName() {
		return eventName;
	}

	/**
	 * The flag is compared as a string and defaults to "false"; only "true" adds the channel, for
	 * example "banner_" becomes "banner_official".
	 */
	public String getHaschannel() {
		return haschannel;
	}

	public String getLabel() {
		return label;
	}

	public Map<String, String> getProp() {
		return prop;
	}

}
