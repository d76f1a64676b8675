/*
 * Static helpers used across the app: they open in-app pages and other apps through Intents,
 * report analytics events, format dates, numbers and invitation codes, read package, network and
 * storage state, and fetch bitmaps over HTTP. The class keeps no fields. The only shared values
 * are the channel name cached through Preferences and the FlowBoxCache workspace folder.
 * LoadPayFee builds its event name from getChannel, and the page launchers all go through
 * startActivity. startTrdApp and loadUrlOfOwnHost build on isAppInstalled, copyDataToClipboard and
 * startInbrower.
 */
package com.ralvavo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.BuyFlowChildrenActivity;
import com.ralvavo.flowbox.CommonWebViewActivity;
import com.ralvavo.flowbox.MyMoneyActivity;
import com.ralvavo.flowbox.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {
	
	 static public  String getPureUrl(String url){
		int pos = url.indexOf("#");
		if (pos > 0){
			String delStr = url.substring(pos,url.length());
			url = url.replace(delStr, "");
		}
		
		pos = url.indexOf("?");
		if (pos > 0){
			String delStr = url.substring(pos,url.length());
			url = url.replace(delStr, "");
		}
		
		return url;
		
	}
	
	/**
	 * Sends the event "feepage_<channel>" to both analytics libraries twice: first with the bare
	 * tag "feepage_", then with "feepage_<from>" as a property and as a label. For channel "abc"
	 * and from "home", the event is "feepage_abc" and the second tag is "feepage_home". It then
	 * opens BuyFlowChildrenActivity on the fee list page.
	 */
	static public void LoadPayFee(Context context, String from){
		String channel = getChannel(context);
		String eventchannel = "feepage"+"_"+channel; 
		StatService.trackCustomEvent(context, eventchannel, "feepage"+"_");
		MobclickAgent.onEvent(context, eventchannel, "feepage"+"_");		
		
		java.util.Properties prop = new java.util.Properties();
		prop.setProperty("feepage"+"_"+from,"feepage"+"_"+from);
		StatService.trackCustomKVEvent(context, eventchannel, prop);		
		MobclickAgent.onEvent(context, eventchannel, "feepage"+"_"+from);
	
		
		Intent intent = new Intent(context,BuyFlowChildrenActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a Service or the
		// Application, start this screen; the two launchers below set it for the same reason.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", "http://www.flowbox.example/baotong/goodsfee/list");
		startActivity(context, intent);
	}
	
	static public void LoadCouponOnSale(Context context){
		
		Intent intent = new Intent(context,BuyFlowChildrenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", "http://www.flowbox.example/baotong/goodsflow/coupon_onsale");
		startActivity(context, intent);
	}	
	
	static public void loadMy$(Context context){
		
		Intent intent = new Intent(context,MyMoneyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", "http://www.flowbox.example/baotong/box/cash_back");
		startActivity(context, intent);

	}
	
	/**
	 * Reports one event with one tag to both analytics libraries, the same pairing that LoadPayFee
	 * uses.
	 */
	static public void flowQueryStatistics(Context context, String event, String tag){
		StatService.trackCustomEvent(context, event, tag);
		MobclickAgent.onEvent(context, event, tag);		
	}
	
	 /**
	  * Blocks on the network, so on Android it must run off the main thread. Returns null when the
	  * URL is malformed, the connection or read fails, or the bytes are not a decodable image.
	  * Only the connect phase has the 6-second limit.
	  */
	 public static Bitmap getHttpBitmap(String url) {//新建一个Bitmap对象
		    URL myFileURL;
		    Bitmap bitmap=null;  
		    HttpURLConnection conn = null;
		    try {  
		     //新建一个URL对象  
		     myFileURL = new URL(url);  
		     //打开一个HttpURLConnection连接  
		     conn = (HttpURLConnection)myFileURL.openConnection();  
		     //设置超时时间为6000毫秒
		     conn.setConnectTimeout(6000);  
		     //设置允许输入  
		     conn.setDoInput(true);
		     
		     // Lets the connection use an installed HTTP response cache, if one exists.
		     conn.setUseCaches(true);  
		     //获取输入流  
		     InputStream is = conn.getInputStream();  
		     //获得图片  
		     bitmap = BitmapFactory.decodeStream(is);  
		     //关闭输入流  
		     is.close(); 
		     
		    } catch (Exception e) {  
		    	e.printStackTrace(); 
		    } finally {
		    	// Disconnect runs on both the success and the failure paths.
		    	if (conn != null) conn.disconnect();
		    }  

	        return bitmap;
	}

	/**
	 * Packs title, url and a contact value of 0 into one JSON string under the extra "parameter",
	 * rather than separate extras. A JSON failure is only printed and nothing starts. An Activity
	 * context is required, which is why no NEW_TASK flag is added.
	 */
	public static void startWebViewActivityContact(Activity context,String url, String title){
		try{
		JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("url", url);
        jsonObject.put("contact",0);

        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("parameter",jsonObject.toString());
        context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the channel cached in Preferences. When that is empty, it falls back to the
	 * R.string.channel resource and stores it, so later calls skip the resource. Any exception
	 * yields "", which LoadPayFee then turns into the event "feepage_".
	 */
	public static String getChannel(Context context) {
		String channel;

		try {
			channel = Preferences.getChannel(context);
			if (channel.equals("")) {
				channel = context.getResources().getString(R.string.channel);
				Preferences.setChannel(context, channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			channel = "";
		}

		return channel;
	}	
	
	/**
	 * Same day means equal DAY_OF_YEAR and YEAR in the default time zone. Checking the year keeps
	 * the same date a year earlier from counting.
	 */
	public static boolean isToday(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		int d1 = c.get(Calendar.DAY_OF_YEAR);
		int y1 = c.get(Calendar.YEAR);
		c.setTime(new Date());
		return d1 == c.get(Calendar.DAY_OF_YEAR) && y1 == c.get(Calendar.YEAR);
	}
	
	/**
	 * Prints "今天 HH:mm" or "昨天 HH:mm" only when the date falls in the current month and year;
	 * otherwise it prints "MM月dd日 HH:mm". Yesterday means day-of-month minus one, so on the 1st a
	 * time on the last day of the previous month gets the full form, e.g. "02月28日 21:05".
	 */
	public static String formateDate(Date date) {
		// The current time is read before c is moved to the argument, so these three fields hold
		// today's values.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int d_ = c.get(Calendar.DAY_OF_MONTH);
		int m_ = c.get(Calendar.MONTH);
		int y_ = c.get(Calendar.YEAR);
		c.setTime(date);
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH);
		int y = c.get(Calendar.YEAR);
		if (y_ == y && m_ == m) {
			String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			if (d_ == d + 1) {
				return "昨天 " + hm;
			}
			if (d == d_) {
				return "今天 " + hm;
			}
		}
		return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
	}
	
	/**
	 * Always two decimals and at least one integer digit, with no grouping: 1234.5 gives
	 * "1234.50". The default HALF_EVEN rounding turns 0.125 into "0.12". The decimal separator
	 * follows the default locale.
	 */
	public static String formatDouble(double value) {
		DecimalFormat df = new DecimalFormat("#####0.00");
		return df.format(value);
	}	
	
	/**
	 * Same two-decimal pattern as formatDouble, but for float. The float widens to double first,
	 * and 1.1f still prints "1.10".
	 */
	public static String FormatFloat(float fData)
	{
	   DecimalFormat fnum = new DecimalFormat("##0.00");
	   String dd=fnum.format(fData);
	   return dd;
	}	
	
	/**
	 * 键盘显示与隐藏切换
	 * 
	 * @param context
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 启动新的Activity
	 * 
	 * @param packageContext
	 * @param cls
	 */
	public static void startActivity(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		packageContext.startActivity(intent);
	} 

	/**
	 * 启动Activity
	 * 
	 * @param packageContext
	 * @param intent
	 */
	public static void startActivity(Context packageContext, Intent intent) {
		packageContext.startActivity(intent);
	}

	/**
	 * 检测手机号码格式
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isGoodPhoneNumber(String phoneNumber) {
		// Only ASCII digits match, and at least 11 of them: 13800138000 matches as 3+4+4 digits.
		// Because each group may repeat, some longer digit strings match too, e.g. 14 digits as
		// 3+3+4+4, while 12 or 13 digits never do.
		Pattern p = Pattern.compile("([0-9]{3})+([0-9]{4})+([0-9]{4})+");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	/**
	 * Throws NameNotFoundException to the caller, unlike getVersionName, which falls back to a
	 * default.
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = 	packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionCode;
	}
	
	public static String getVersionName(Context context){

		// Returned unchanged when the package lookup fails.
		String s = "0";
		
		try{ 
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = 	packageManager.getPackageInfo(context.getPackageName(), 0);
			s= packageInfo.versionName;
			
		}catch (PackageManager.NameNotFoundException e){}
		
		return s;
	}
	
	
	/**
	 * Makes the file world-readable with chmod 644, so that a process other than this app, such as
	 * the package installer, can read it. It then asks the system to open the file as an APK. A
	 * failed chmod is only printed, and the install Intent is sent anyway.
	 */
	public static void setupApk(Context context, String fileName){
		
		 File file = new File(fileName);  
		 String permission = "644";  
         try{  
             String command = "chmod " + permission + " " + fileName;  
             Runtime runtime = Runtime.getRuntime();  
             Process process = runtime.exec(command);  
             // waitFor lets the permission change finish before the installer is launched.
             process.waitFor();  
             process.destroy();  
         }  
         catch (Exception e){  
             e.printStackTrace();  
         }  
		Intent intent = new Intent();  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Intent.ACTION_VIEW);  
		String type = "application/vnd.android.package-archive";  
		intent.setDataAndType(Uri.fromFile(file), type);  
		context.startActivity(intent);  
		return;
	
	}
	
    /**
     * Succeeds if anything already exists at path, file or folder. mkdir creates only the last
     * path element, so a missing parent makes it return false.
     */
    public static boolean createDir(String path) {

    	File tempFile = new File(path);
    	if (tempFile.exists())
    		return true;    
    	else return tempFile.mkdir();
    	
    }   	
	
	/**
	 * Prefers external storage when checkSDCard reports it mounted, and otherwise uses the app
	 * cache folder. Returns that path plus "/FlowBoxCache/", with a trailing slash so callers can
	 * append a file name. The folder is created on each call, and the path is returned whether or
	 * not createDir succeeds. "" comes back only when the base folder is null.
	 */
	public static String getWorkspaceDir(Context context) {

		String s;
		File file;
		
		if (checkSDCard()) {
			file = Environment.getExternalStorageDirectory();
		} else
			file = context.getCacheDir();
		if (file == null)
			s = "";
		else {
			StringBuffer stringbuffer = new StringBuffer();
			stringbuffer.append(file.getAbsolutePath());
			stringbuffer.append("/FlowBoxCache/");
			createDir(stringbuffer.toString());
			s = stringbuffer.toString();
		}

		return s;
	}

	/**
	 * The only true case is MEDIA_MOUNTED. The other two checks are already implied by it.
	 */
	public static boolean checkSDCard() {
		String s = Environment.getExternalStorageState();
		return !s.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && !s.equals(Environment.MEDIA_SHARED)&& s.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Encodes with GB2312 rather than UTF-8, so the receiver must decode GB2312. URLEncoder turns
	 * spaces into "+". An unsupported charset yields "".
	 */
	public static String getUrlEncode(String searchValue){
		String s;
		
		try {
			s = URLEncoder.encode(searchValue,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}
		return s;		
	}
	
	/**
	 * Zero and negatives print "0.00". Positive values use %.2f in the default locale and are
	 * capped at "99999.99" once the text passes 8 characters: 12345.678f gives "12345.68", while
	 * 123456f gives "123456.00", which is 9 characters and gets capped.
	 */
	public static String formatFloat(float input){
		String str;
		
		if (input <= 0f){
			str = "0.00";
		} else{
			str = String.format("%.2f",input);
	 		if (str.length()>8){
	 			str = "99999.99";
	 		}
		}
		return str;		
	}
	
    /**
     * Builds one letter from uid mod 26 and at least four digits from uid / 26. For uid "1234":
     * 1234 % 26 = 12 gives letter 'A'+12 = 'M', and 1234 / 26 = 47 is padded to "0047", giving
     * "M0047". An empty or non-numeric uid returns "", and a quotient above 9999 simply gets more
     * digits.
     */
    public static String getInvitationCode(String uid){
    	String s;
    	
    	if (uid.equals("")){
    		s = "";
    	}else{
        	int nUid = 0;
        	try{
        		nUid = Integer.parseInt(uid);
        	}catch(Exception e){
        		e.printStackTrace();
        		return "";
        	}
        	

        	
        	int AAA = nUid%26;
        	int BBB = nUid/26;
        	
        	String code = String.format("%04d",BBB);
        		
        	char A = (char)(AAA+65);
        	
        	StringBuffer strBufferInvitationCode = new StringBuffer();
        	strBufferInvitationCode.append(A);
        	strBufferInvitationCode.append(code);
        	
        	s = strBufferInvitationCode.toString();
    	}
    	
    	return s;
    }
    
    /**
     * True only on day 1 of the month, in the device's default time zone.
     */
    public static boolean isDay1stOfMonth(){
    	
        long time = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int _1st = c.get(Calendar.DAY_OF_MONTH);
        
    	
    	return _1st == 1;
    }
    
    /**
     * Compares the 24-hour clock hour, 0 to 23, with i: isAfterHour(18) is true from 18:00 until
     * midnight. Any i of 0 or below is always true, and any i above 23 is always false.
     */
    static public boolean isAfterHour(int i){
        long time = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        
        return c.get(Calendar.HOUR_OF_DAY)>=i;
    	
    }
    
    /**
     * getNetworkInfo returns null on devices with no mobile radio: that counts as not connected.
     */
    public static boolean mobilenet(Context inContext){
        
    	Context context = inContext;
    	ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobConn = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
				
		if (!isMobConn)
			return false;
		else return true;
    }    

    /**
     * Online when either the Wi-Fi or the mobile interface reports CONNECTED. A null mobile
     * NetworkInfo counts as not connected, as in mobilenet.
     */
    public static boolean netIsConnected(Context inContext){
        
    	Context context = inContext;
    	ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiConn = connectivityManager.
				getNetworkInfo(ConnectivityManager.TYPE_WIFI).
				getState() == NetworkInfo.State.CONNECTED;
		
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobConn = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
				
		
		if(!isWifiConn && !isMobConn)
			return false;
		else return true;
    }
    
    /**
     * Calls ConnectivityManager's hidden setMobileDataEnabled(boolean) by reflection; getMethod
     * sees public methods only. Any reflective failure returns false, including an absent method
     * or one that throws when invoked.
     */
    public static boolean setMobileDataEnabled(Context context , boolean enabled){
    	
    	boolean r = true;
    	ConnectivityManager connManager = (ConnectivityManager)context.
    			getSystemService(Context.CONNECTIVITY_SERVICE); 

    	Class cmClass = connManager.getClass(); 
    	Class[] argClasses = new Class[1];  
    	argClasses[0] = boolean.class;  

    	try{
			Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);  
			method.invoke(connManager, enabled);  
		}catch(Exception e){
			r = false;
		}  
		
    
		return r;
    	
    
    }

	/**
	 * A package name for which getPackageInfo succeeds counts as installed. NameNotFoundException
	 * is the only case mapped to false; other exceptions propagate.
	 */
	public static boolean isAppInstalled(Context context,String uri) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}    	

	
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. Returns false if startActivity throws, for example when no activity handles the
     * Intent.
     */
    static public boolean callPhone(Context inContext,String number){
    	
    	boolean r = true;
    	Context context = inContext;
    	try{
    	      Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
    		  it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  context.startActivity(it);
    		  }catch(Exception e){
    			  e.printStackTrace();
    			  r = false;
    		  }
    		 
		  return r;

    }
    
    /**
     * If the package is missing, shows a toast and returns false without touching the clipboard.
     * Otherwise it copies the R.string.wxcode text to the clipboard first, so the text is there
     * when the other app opens, then launches the package's launcher Intent.
     */
    static public boolean startTrdApp( Context inContext, String packageName) {
		Context context = inContext;
		if (!isAppInstalled(context, packageName)) {
			Toast toast = Toast.makeText(context, "对不起，您没有安装相关应用，无法打开！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		} else {
			String wxcode = context.getResources().getString(R.string.wxcode);
			copyDataToClipboard(context,wxcode);
			
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent();

			try {
				// getLaunchIntentForPackage returns null for a package with no launcher activity.
				// setFlags then throws and the catch returns false, though the clipboard has
				// already been written.
				intent = packageManager.getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 
				context.startActivity(intent);
			} catch (Exception e) {
				return false;
			}

			return true;

		}
	}
    
	public static boolean copyDataToClipboard(Context inContext, String data) {
		try { 
			Context context = inContext;
			// Before HONEYCOMB (API 11), only the text-only android.text.ClipboardManager exists;
			// later versions take a ClipData with no label.
			int currentapiVersion = android.os.Build.VERSION.SDK_INT; 
			if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(data);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData textCd = ClipData.newPlainText(null, data);
				clipboard.setPrimaryClip(textCd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}	
	
	/**
	 * Returns false when no app can view the URL or startActivity otherwise throws. NEW_TASK
	 * allows a non-Activity context.
	 */
	public static boolean startInbrower(Context inContext, String url) {
		boolean r = true;
		try{
			Uri uri = Uri.parse(url);
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		inContext.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			r =false;
		}
		return r;
	}    
	
	/**
	 * 页面里的链接：主机与ownUrls（本页面自己加载的地址）之一相同的在view里加载，返回true；
	 * 其他网站不进带ZYCBOX的view，交给系统浏览器打开，返回false
	 */
	public static boolean loadUrlOfOwnHost(WebView view, String url, String... ownUrls) {
		String host = Uri.parse(url).getHost();
		for (String own : ownUrls) {
			if (host != null && own != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
				view.loadUrl(url);
				return true;
			}
		}
		startInbrower(view.getContext(), url);
		return false;
	}
    
 
    	
}
