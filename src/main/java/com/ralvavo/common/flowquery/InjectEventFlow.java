/*
 * Holds InjectStatus entries for pages waiting for js injection. The web view callbacks and the
 * download listeners share it through synchronized methods.
 */
package com.ralvavo.common.flowquery;

import java.util.ArrayList;

/**
 * 等待注入的页面列表：页面开始加载时加入，js下载完成且页面加载完成后注入并移除。
 */
public class InjectEventFlow {
	private ArrayList<InjectStatus> list = new ArrayList<InjectStatus>();
	
	public synchronized void add(InjectStatus injectStatus){
		if(injectStatus != null)
			list.add(injectStatus);
	}
	
	/**
	 * 找该页面最近加入的等待项（同一页面重新加载时，以最后一次为准）；没有返回null
	 */
	public synchronized InjectStatus get(PageInject pageInject){
		if(pageInject == null || pageInject.getUrl() == null)
			return null;
		// Searches from the end, so a page reloaded before its injection finished matches only its
		// latest entry.
		for (int i = list.size() - 1; i >= 0; i--) {
			PageInject pj = list.get(i).getPageInject();
			if(pj != null && pageInject.getUrl().equals(pj.getUrl()))
				return list.get(i);
		}
		return null;
	}
	
	public synchronized void remove(InjectStatus injectStatus){
		list.remove(injectStatus);
	}
}
