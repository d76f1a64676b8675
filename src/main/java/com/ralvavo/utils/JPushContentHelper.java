/*
 * Stores received push payloads as text rows in a local SQLite database named jpushcontent,
 * version 1, which holds one table of the same name. jpcDbInstance returns a new helper on each
 * call. Each of query, add, del and clear opens the writable database and closes it before
 * returning, so calls need no setup and leave no connection open.
 */
package com.ralvavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvavo.datacenter.bean.PushRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * push content数据库
 */
public class JPushContentHelper {
	private static final String TAG = "JPushContentHelper";

	/** 数据库名 */
	public static final String DB_NAME = "jpushcontent";

	public static final int VERSION = 1;

	public static JPushContentDatabase jpcDbInstance(
			Context context) {

		return new JPushContentDatabase(context);
	}

	

	public static class JPushContentDatabase extends SQLiteOpenHelper {
		
		/** 表名 */
		public static final String TB_JPUSHCONTENT = "jpushcontent";
		
		public class Columns {
			/** ID */
			public static final String ID = "id";
			public static final String CONTENT = "content";
			
		}
		
		public JPushContentDatabase(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(TB_JPUSHCONTENT);
			sb.append(" (");

			sb.append(Columns.ID);
			// AUTOINCREMENT keeps ids rising and never reuses one, even after del or clear, so
			// ordering by id matches insert order.
			sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,  ");
			
			sb.append(Columns.CONTENT);
			// SQLite does not enforce the 500 length, so longer content is stored whole.
			sb.append(" varchar(500)");

			sb.append(")");

			String createFriendSQL = sb.toString();
			
			System.out.println(createFriendSQL);
			db.execSQL(createFriendSQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
		
		/**
		 * Returns every row newest first, each as a PushRecordData holding id and content. An
		 * empty table gives an empty list, because the cursor starts after the last row.
		 */
		public List<PushRecordData> query(){
			List<PushRecordData> ls = new ArrayList<PushRecordData>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cr = db.query(TB_JPUSHCONTENT, 
					new String[]{Columns.ID, Columns.CONTENT}, null, null, null, null, Columns.ID+" DESC","");
			cr.moveToFirst();
			while (!cr.isAfterLast()){
				PushRecordData prd = new PushRecordData();
				prd.setId(cr.getInt(0));
				prd.setContent(cr.getString(1));
				ls.add(prd);
				cr.moveToNext();
				
			}
			cr.moveToFirst();
			cr.close();
			db.close();
			return ls;
		}
		
		public long add(String content){

			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(Columns.CONTENT, content);
			
			// insert returns the new row id, or -1 if the insert fails.
			long id = db.insert(TB_JPUSHCONTENT, null, values);
			db.close();
			return id;			
			
		}
		
		public void del(int id){
			SQLiteDatabase db = getWritableDatabase();
			String strId = String.format("%d",id);
			// The id is bound as a ? argument; deleting an absent id does nothing.
			db.delete(TB_JPUSHCONTENT, Columns.ID+"=?", new String[]{strId});
			db.close();
				
		}	
		
		public void clear(){
			SQLiteDatabase db = getWritableDatabase();
			
			db.execSQL("delete from "+ TB_JPUSHCONTENT);
			db.close();
				
		}			

	}

	
}
