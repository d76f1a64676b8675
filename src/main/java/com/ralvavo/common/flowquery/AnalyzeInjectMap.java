/*
 * Downloads a gateway JSON index and picks from its "citylist" the inject-data address whose
 * province and catName match. It then fills an InjectMap from that data, reading it from the
 * FqDatabase cache when the entry is present and non-empty, or downloading and caching it
 * otherwise. startPrease starts the chain and stores the caller's listener, which later gets
 * onCompleted with empty arguments once the map is filled, or onError on a failure. After the map
 * is loaded, the tool script URL named by the map is downloaded and cached if it has no cache
 * entry, and that result never reaches the caller's listener. The instance is a process-wide
 * singleton that holds the application context.
 */
package com.ralvavo.common.flowquery;

import android.content.Context;

import com.ralvavo.flowbox.R;
import com.ralvavo.utils.CacheHelper;
import com.ralvavo.utils.HttpDownload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeInjectMap {
	
	
	/**
	 * Shared singleton, created on the first getInstance call and never reset in this class.
	 */
	public static AnalyzeInjectMap instance = null;
	private Context mContext;
	private HttpDownload httpDownload ;
	private InjectMap injectmap;
	private String province ;
	private String catName  ;
	private CacheHelper.FqDatabase fqDataBase;
	/**
	 * Read from resources in the constructor; being static, it is shared by every instance.
	 */
	private static String GATEWAY = "";
	
	private HttpDownload.OnDownloadStatusListener mlistener;
	
	
	public boolean injectMapIsEmpty(){
		return injectmap.isEmpty();
	}
	
	/**
	 * Only the first call's province and catName take effect; later calls return the existing
	 * instance whatever arguments they pass.
	 */
	public static AnalyzeInjectMap getInstance(Context context,String province,String catName){
		if(instance == null){
			// Keeping the application context stops the long-lived singleton from holding on to an
			// Activity.
			instance = new AnalyzeInjectMap(context.getApplicationContext(),province,catName);
		}
		return instance;
	}
	
	private AnalyzeInjectMap(Context context,String province,String catName){
		mContext = context;
		this.province = province;
		this.catName = catName;
		GATEWAY = mContext.getString(R.string.gatewayurl);
		
		injectmap = new InjectMap();
		fqDataBase = CacheHelper.fqDbInstance(context);
		httpDownload = new HttpDownload(context);
	}
	
	public CacheHelper.FqDatabase getFqDataBase(){
		return fqDataBase;
	}
	
	/**
	 * The listener is stored in a shared field, so a second call before the first chain finishes
	 * sends the remaining callbacks of both chains to the new listener.
	 */
	public void startPrease(HttpDownload.OnDownloadStatusListener listener){
		mlistener = listener;
		httpDownload.download(GATEWAY, new GatewayOnDownloadStatusListenerImpl() );
	}

	public InjectMap getInjectmap(){
		return injectmap;
	}
	
	private void handleGateWayData(String gateway){
		try {
			// An empty address means no citylist entry matched or the gateway JSON could not be
			// parsed.
			String url = getInjectUrlAddress(gateway,province,catName);
			
			if(url.equals("") && mlistener != null)
				mlistener.onError();
			else{
				// A missing cache entry or an empty cached string leads to a download; otherwise
				// the cached text is parsed at once.
				boolean bExist = fqDataBase.existCache(url);
				if(!bExist){
					httpDownload.download(url, new InjectOnDownloadStatusListenerImpl());
				}else{
					String cache = fqDataBase.getCache(url);
					if(cache.equals("")){
						httpDownload.download(url, new InjectOnDownloadStatusListenerImpl());
					}else{
						injectmap.parsePageInject(cache);
						
						/**
						 * 回调，启动webview，抓数据
						 */
						if(mlistener!=null)
							mlistener.onCompleted("","");
						
						
						/**
						 * 检测是否存在工具js注入数据，如果不存在则下载
						 */
						String toolinject = injectmap.getToolInjectURL();
						// Only an uncached tool script is fetched, with a fresh HttpDownload whose
						// result goes only into the cache.
						boolean bExistCache = getFqDataBase().existCache(toolinject );
						if(!bExistCache){
							HttpDownload httpDownloadTemp = new HttpDownload(mContext);
							httpDownloadTemp.download(toolinject, new ToolJsDataOnDownloadStatusListenerImpl());
						}
						
					}
				}				
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			if(mlistener != null)
				mlistener.onError();
		}
	}
	
	/**
	 * 得到要注入js的json数据下载地址
	 * 
	 * @param jsonData
	 * @param province
	 * @param city
	 * @return 返回json数据地址
	 */
	private String getInjectUrlAddress(String jsonData, String province,
			String city) {
		// Returns the address of the first citylist entry whose province and catName equal the
		// stored ones; for example, with beijing and mobile, the entry {province: beijing,
		// catName: mobile, address: X} yields X. No match or a JSON error leaves the empty string.
		String s = "";
		JSONObject json;
		try {
			json = new JSONObject(jsonData);
			JSONArray array = json.getJSONArray("citylist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.opt(i);
				if (object.getString("province").equals(province)
						&& object.getString("catName").equals(catName)) {
					s = object.getString("address");
					break;
				}
			}
			if (s == null)
				s = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public class GatewayOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			// The gateway response body arrives as message and drives the rest of the chain.
			handleGateWayData(message);
		}

		@Override
		public void onError() {
			
			if(mlistener != null)
				mlistener.onError();
		}
		
	}
	
	public class InjectOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			try {
				injectmap.parsePageInject(message);
				
				/**
				 * 解析失败（注入表为空）：不写入数据库，通知出错
				 */
				if(injectmap.isEmpty()){
					if(mlistener != null)
						mlistener.onError();
					return;
				}
				
				/**
				 * 写入数据库
				 */
				fqDataBase.add( url, message);

				// On this network path the tool script download starts before the caller is called
				// back, while the cached path calls back first; both start it only when its URL
				// has no cache entry.
				String toolinject = injectmap.getToolInjectURL();
				boolean bExistCache = getFqDataBase().existCache(toolinject );
				if(!bExistCache){
					HttpDownload httpDownloadTemp = new HttpDownload(mContext);
					httpDownloadTemp.download(toolinject, new ToolJsDataOnDownloadStatusListenerImpl());
				}
				
				/**
				 * 回调，启动webview，抓数据
				 */
				if(mlistener!=null)
					mlistener.onCompleted("","");
				
				
			} catch (Exception e) {
				e.printStackTrace();
				if(mlistener != null)
					mlistener.onError();
			}
		}

		@Override
		public void onError() {
			if(mlistener != null)
				mlistener.onError();
		}
	}
	
	public class ToolJsDataOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			try {
				
				// CRLF pairs are removed before caching, so "a\r\nb" is stored as "ab"; the cache
				// key is the current map's tool URL, not the url argument.
				String s = message.replace("\r\n", "");
				
				/**
				 * 写入数据库
				 */
				getFqDataBase().add( injectmap.getToolInjectURL(), s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Failures are ignored, so the caller is not told; because nothing was cached, the next
		 * loaded map triggers the download again.
		 */
		@Override
		public void onError() {
		}		
	}
	
	}
