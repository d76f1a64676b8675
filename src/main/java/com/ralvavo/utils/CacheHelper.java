/*
 * Caches text responses per URL in one SQLite table, where the key is the lower-cased URL with any
 * "?vv=<n>" suffix split off into a numeric version. add writes an entry: it looks up the row by
 * URL alone, then inserts a new row or updates the existing one. existCache and getCache match on
 * both URL and version, so a row stored under another version counts as a miss. UrlVersion carries
 * the split key between these steps, and CacheEntity holds one full row for getCacheList.
 */
package com.ralvavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvavo.flowbox.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheHelper {
	private static final String TAG = "CacheHelper";
	
	/**
	 * Builds a new helper on every call, so each caller owns its instance and releases it with
	 * closeDb.
	 */
	public static FqDatabase fqDbInstance(Context context){
		return new FqDatabase(context);
	}
	
	public static class FqDatabase extends SQLiteOpenHelper {
		private Context mContext;
		public static final String FQ_DB_NAME="db_cache";
		public static final String FQ_TB_NAME_CACHE="tb_flow_query_cache";
		public static final String FQ_TB_COLL_URL="tb_url";
		public static final String FQ_TB_COLL_VERSION="tb_version";
		public static final String FQ_TB_COLL_CACHE="tb_cache";
		public static final String FQ_TB_COLL_DATETIME="tb_datetime";
		 
		/**
		 * Raising this makes onUpgrade drop the cache table, so every stored entry is lost on that
		 * upgrade.
		 */
		public static final int VERSION=1;
		 
		public FqDatabase(Context context) {
			super(context, FQ_DB_NAME, null, VERSION);
			mContext = context;
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns are created in the order _id, url, version, cache, datetime, and
			// getCacheList reads them by positions 0 to 4.
			StringBuffer strSql=new StringBuffer();
			strSql.append("CREATE TABLE IF NOT EXISTS ");
			strSql.append(FQ_TB_NAME_CACHE);
			strSql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			strSql.append(FQ_TB_COLL_URL);
			strSql.append(" TEXT, ");
			strSql.append(FQ_TB_COLL_VERSION);
			strSql.append(" LONG, ");
			strSql.append(FQ_TB_COLL_CACHE);
			strSql.append(" TEXT, ");
			strSql.append(FQ_TB_COLL_DATETIME);
			strSql.append(" LONG)");
			db.execSQL(strSql.toString());
		}
		 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped only when the version goes up; onCreate runs in either case,
			// and its IF NOT EXISTS does nothing when the table is still there.
			if(oldVersion < newVersion){
				db.execSQL("DROP TABLE IF EXISTS "+FQ_TB_NAME_CACHE);
			}
			onCreate(db);
		}
		
		
		public ArrayList<CacheEntity> getCacheList(){
			// Returns null rather than an empty list when the table has no rows; otherwise it
			// returns one entity per row, in cursor order.
			Cursor cr = query();
			if(cr.getCount()==0){
				cr.close();
				return null;
			}else{
				ArrayList<CacheEntity> list = new ArrayList<CacheEntity>();
				for(boolean bCondition = cr.moveToFirst();bCondition;bCondition=cr.moveToNext()){
					CacheEntity cacheEntity = new CacheEntity();
					cacheEntity.setId(cr.getInt(0));
					cacheEntity.setUrl(cr.getString(1));
					cacheEntity.setVersion(cr.getLong(2));
					cacheEntity.setCache(cr.getString(3));
					cacheEntity.setDateTime(cr.getLong(4));
					
					list.add(cacheEntity);
				}
				cr.close();
				return list;
			}
		}
		
		public boolean add(String url,String cache){
			// The row lookup ignores the version, so a new ?vv= value for a known URL replaces
			// that row's content, version and time rather than adding a row; e.g. add("a.js?vv=2",
			// x) after "a.js?vv=1" leaves one "a.js" row with version 2.
			UrlVersion urlVersion = getUrlVersion(url);
			Cursor cr = queryRow(urlVersion);
			boolean flag = false;
			if(cr.getCount()==0){
				cr.close();
				flag = addCache(urlVersion,cache);
			}else{
				cr.close();
				flag = updateCache(urlVersion,cache);
			}
			return flag;
		}
		
		public void clear(){
			// Removes every row but keeps the table, so later add calls still work.
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from "+FQ_TB_NAME_CACHE);
		}
		public void closeDb(){
			SQLiteDatabase db = getWritableDatabase();
			db.close();
			close();
		} 
		
		public boolean existCache(String url){
			boolean flag = false;
			// A null or empty URL is never a hit.
			if(url==null||url.equals("")){
				flag = false;
			}else{
				// Caching is off only when the usecache string resource reads exactly "false"; any
				// other value allows the lookup.
				if(!mContext.getString(R.string.usecache).equals("false")){
					UrlVersion urlVersion = getUrlVersion(url);
					// URL and version must both match, so a row stored under an older version
					// counts as absent.
					Cursor cr = queryRowHasVersion(urlVersion);
					if(cr.getCount()==0){
						flag = false;
					}else{
						flag = true;
					}
					cr.close();
				}else{
					flag = false;
				}
			}
			return flag;
		}
		
		// Splits a "?vv=<n>" suffix off the lower-cased url into a version number
		public UrlVersion getUrlVersion(String url){
			// Null or empty input gives null. "Lib.JS?vv=12" gives "lib.js" with version 12;
			// "lib.js&vv=3" matches the pattern but has no "?vv=", so it stays whole with version
			// 0; "lib.js?vv=99999999999" overflows parseInt, and the catch keeps the already-cut
			// "lib.js" with version 0.
			UrlVersion urlVersion =null;
			if(url==null||url.equals("")){
				urlVersion = null;
			}else{
				urlVersion = new UrlVersion();
				try{
					url = url.toLowerCase();
					Pattern pattern = Pattern.compile("vv=(\\d+)");
					Matcher matcher = pattern.matcher(url);
					if(matcher.find()){
						int vPos = url.indexOf("?vv=");
						if(-1==vPos){
							urlVersion.setUrl(url);
							urlVersion.setVersion(0);
						}else{
							url = url.substring(0, vPos);
							urlVersion.setUrl(url);
							String strVersion = matcher.group(1).toString();
							urlVersion.setVersion(Integer.parseInt(strVersion));
						}
					}else{
						urlVersion.setUrl(url);
						urlVersion.setVersion(0);
					}
				}catch(Exception e){
					e.printStackTrace();
					urlVersion.setUrl(url);
					urlVersion.setVersion(0);
				}
			}
			return urlVersion;
		}
		
		public String getCache(String url){
			UrlVersion urlVersion = getUrlVersion(url);
			Cursor cr = queryRowHasVersion(urlVersion);
			// Returns "" both when no row matches and when the stored text is empty; column 1 is
			// the cache text because the query selects url and then cache.
			String cache = "";
			if(cr.getCount()==0){
				cache = "";
			}else{
				cr.moveToFirst();
				cache =  cr.getString(1);
			}
			cr.close();
			return cache;
		}
		 
		private boolean addCache(UrlVersion urlVersion,String cache){
			// Stamps the row with the current time in milliseconds; the version is 0 when the URL
			// had no ?vv= suffix.
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FQ_TB_COLL_URL, urlVersion.getUrl());
			values.put(FQ_TB_COLL_VERSION, urlVersion.getVersion());
			values.put(FQ_TB_COLL_CACHE, cache);
			values.put(FQ_TB_COLL_DATETIME, new Date().getTime());
			db.insert(FQ_TB_NAME_CACHE, null, values); 
			return true;
		} 
		
		private boolean updateCache(UrlVersion urlVersion,String cache){
			// Updates every row with this URL, whatever its version, and reports success when at
			// least one row changed.
			SQLiteDatabase writeDb = getWritableDatabase(); 
			StringBuffer sqlWhere = new StringBuffer();
			sqlWhere.append(FQ_TB_COLL_URL);
			sqlWhere.append(" = ? ");
			ContentValues values = new ContentValues();
			values.put(FQ_TB_COLL_CACHE, cache);
			values.put(FQ_TB_COLL_DATETIME, new Date().getTime());
			values.put(FQ_TB_COLL_VERSION, urlVersion.getVersion());
			int affectsRows = writeDb.update(FQ_TB_NAME_CACHE, values, sqlWhere.toString(), new String[]{urlVersion.getUrl()});
			return affectsRows > 0;
		}
		
		
		private Cursor queryRow(UrlVersion urlVersion){
			// Only the row count of this cursor is used, by add; the cursor stays null if the
			// query throws.
			Cursor cursor = null;
			try{
				SQLiteDatabase readDb = getReadableDatabase(); 
				String[] columns = {FQ_TB_COLL_URL, FQ_TB_COLL_CACHE};
				StringBuffer sqlSelection = new StringBuffer();
				sqlSelection.append(FQ_TB_COLL_URL);
				sqlSelection.append(" = ? ");
				cursor = readDb.query(FQ_TB_NAME_CACHE, columns, sqlSelection.toString(), new String[]{urlVersion.getUrl()}, null, null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			return cursor;
		}
		
		private Cursor queryRowHasVersion(UrlVersion urlVersion) {
			Cursor cursor = null;
			try{
				SQLiteDatabase readDb = getReadableDatabase(); 
				String[] columns = {FQ_TB_COLL_URL, FQ_TB_COLL_CACHE};
				StringBuffer sqlSelection = new StringBuffer();
				sqlSelection.append(FQ_TB_COLL_URL);
				sqlSelection.append(" = ? and ");
				sqlSelection.append(FQ_TB_COLL_VERSION);
				sqlSelection.append(" = ? ");
				// Selection arguments are strings, so the version is bound as its decimal text.
				cursor = readDb.query(FQ_TB_NAME_CACHE, columns, sqlSelection.toString(), new String[]{urlVersion.getUrl(),urlVersion.getVersion().toString()}, null, null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			return cursor;
		}
		
		private Cursor query(){
			// Reads all columns of all rows for getCacheList.
			SQLiteDatabase db = getWritableDatabase();
			Cursor cr = db.query(FQ_TB_NAME_CACHE, null, null, null, null, null, null,null);
			return cr;
		}
		
	}
	
	public static class UrlVersion{
		private String url;
		private Integer version;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Integer getVersion() {
			return version;
		}
		public void setVersion(Integer version) {
			this.version = version;
		}
	}
	
	public static class CacheEntity{
		private Integer id;
		private String url;
		private Long version;
		private String cache;
		private Long dateTime;
		 
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Long getVersion() {
			return version;
		}
		public void setVersion(Long version) {
			this.version = version;
		}
		public String getCache() {
			return cache;
		}
		public void setCache(String cache) {
			this.cache = cache;
		}
		public Long getDateTime() {
			return dateTime;
		}
		public void setDateTime(Long dateTime) {
			this.dateTime = dateTime;
		}
		 
	}
	
	
}
