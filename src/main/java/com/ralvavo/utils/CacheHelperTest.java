/*
 * Runs the cache helper with one plain URL and then URLs ending in "?v=". Those suffixes are not
 * "vv=", so each URL is stored whole at version 0, and the helper is closed at the end.
 */
package com.ralvavo.utils;

import android.content.Context;

public class CacheHelperTest {

	public static void add(Context context){
		CacheHelper.FqDatabase fqDataBase = CacheHelper.fqDbInstance(context);
		fqDataBase.add("www.baidu.com", "wwwww");
		fqDataBase.getCacheList();
		
		fqDataBase.add("www.baidu.com?v=1", "gggg");
		fqDataBase.add("www.baidu.com?v=2", "gggg");
		fqDataBase.add("www.google.com", "gggg");
		fqDataBase.getCacheList();
		
		fqDataBase.getUrlVersion("http://www.sample-host.example/baotong/resources/10086/into_js/10086_10010.js?v=1");
		
		fqDataBase.closeDb();
	}
}
