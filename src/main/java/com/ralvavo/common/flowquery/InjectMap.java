/*
 * Holds the parsed inject map: start page, tool js URL, and the pages keyed by URL without query
 * or anchor. Each parse replaces the whole content, and a failed parse leaves it empty. Lookups
 * are by page URL or by exact js URL.
 */
package com.ralvavo.common.flowquery;

import com.ralvavo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量查询的注入表：启动页、工具js地址，以及每个页面要注入的js地址和是否显示。
 * 
 * 注入表的json格式（网关 citylist 里 address 指向的文件）：
 * <pre>
 * {
 *   "start": "http://.../index.html",            启动页，必须有
 *   "tool":  "http://.../tool.js?vv=1",          工具js，可为空
 *   "pages": [                                   必须有
 *     {
 *       "url":     "http://.../remain.html",     页面地址，比较时去掉?参数和#锚点（CommonUtils.getPureUrl）
 *       "inject":  "http://.../remain.js?vv=2",  要注入的js地址，?vv=版本号决定缓存是否有效；""表示不注入，页面直接显示
 *       "visible": "true"                        "true"页面给用户看，"false"只在后台用；不写为"true"
 *     }
 *   ]
 * }
 * </pre>
 * 解析失败时注入表为空（isEmpty()为true）。
 */
public class InjectMap {
	private String startURL = "";
	private String toolInjectURL = "";
	private Map<String,PageInject> pages = new LinkedHashMap<String,PageInject>();
	
	public synchronized boolean isEmpty(){
		// Counts as empty only when there is no start URL and there are no pages.
		return startURL.equals("") && pages.isEmpty();
	}
	
	/**
	 * 解析注入表json，替换原有内容
	 */
	public synchronized void parsePageInject(String json){
		// Cleared before parsing, so any exception leaves the map empty rather than holding old or
		// half-new data.
		startURL = "";
		toolInjectURL = "";
		pages.clear();
		try {
			JSONObject object = new JSONObject(json);
			String start = object.getString("start");
			String tool = object.optString("tool", "");
			JSONArray array = object.getJSONArray("pages");
			// Pages go into a temporary map first, and the fields are set only after "start" and
			// every page have parsed.
			Map<String,PageInject> temp = new LinkedHashMap<String,PageInject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject page = array.getJSONObject(i);
				String url = page.getString("url");
				String inject = page.optString("inject", "");
				String visible = page.optString("visible", "true");
				// Keys drop the query and anchor. A later page with the same pure URL replaces an
				// earlier one but keeps its place in the order.
				temp.put(CommonUtils.getPureUrl(url), new PageInject(url, inject, visible));
			}
			startURL = start;
			toolInjectURL = tool;
			pages.putAll(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized String getStartURL(){
		return startURL;
	}
	
	public synchronized String getToolInjectURL(){
		return toolInjectURL;
	}
	
	/**
	 * more加上启动页和各页面的地址：流量查询的webview只在自己里面加载这些地址所在主机的页面
	 */
	public synchronized String[] getURLs(String... more){
		// The order is: the extra URLs, then the start URL, then the page URLs in JSON order.
		List<String> urls = new ArrayList<String>(Arrays.asList(more));
		urls.add(startURL);
		for(PageInject page : pages.values())
			urls.add(page.getUrl());
		return urls.toArray(new String[urls.size()]);
	}
	
	/**
	 * 按页面地址找注入信息，地址去掉?参数和#锚点后比较；不在表里返回null
	 */
	public synchronized PageInject findPageInject(String url){
		if(url == null || url.equals(""))
			return null;
		// Because both sides drop the query and anchor, "a.html?x=1#top" matches the entry for
		// "a.html".
		return pages.get(CommonUtils.getPureUrl(url));
	}
	
	/**
	 * 按js地址（含?vv=版本）找是哪个页面要注入它；找不到返回null
	 */
	public synchronized PageInject findPageInjectBaseInjectUrl(String injectUrl){
		if(injectUrl == null || injectUrl.equals(""))
			return null;
		Iterator<PageInject> it = pages.values().iterator();
		while(it.hasNext()){
			PageInject pageInject = it.next();
			// The match is exact, so the ?vv version must match too; when several pages share a js
			// URL, the first one wins.
			if(injectUrl.equals(pageInject.getInjectJS()))
				return pageInject;
		}
		return null;
	}
}
