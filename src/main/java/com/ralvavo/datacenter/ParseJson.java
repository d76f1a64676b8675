/*
 * Static Gson helpers that turn push, share, payment and record beans, and lists of them, into
 * JSON and back. Each method builds a new Gson, catches any exception, prints it and returns null,
 * so callers get null for malformed input as well as for empty results. The list methods pass a
 * TypeToken so Gson keeps the element type, and each toJsonFrom method writes the format its
 * matching Parse method reads.
 */
package com.ralvavo.datacenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavo.datacenter.bean.PayCouponData;
import com.ralvavo.datacenter.bean.PayData;
import com.ralvavo.datacenter.bean.PayFeeData;
import com.ralvavo.datacenter.bean.PushData;
import com.ralvavo.datacenter.bean.RecordData;
import com.ralvavo.datacenter.bean.ShareData;

import java.util.List;

public class ParseJson {
	
	public static String toPushData(PushData pushData) {
		
		try {
			Gson gson = new Gson();
			String strJson =  gson.toJson(pushData);
			if(null == strJson) {
				return null;
			}
			
			return strJson;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static PushData ParsePushData(String strPushData) {

		try {
			Gson gson = new Gson();
			// Gson returns null for null or empty input, so this check passes that case through as
			// null, just like a parse error.
			PushData pushData = gson.fromJson(strPushData, PushData.class);
			if(null == pushData) {
				return null;
			}
			
			return pushData;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static ShareData ParseShareData(String strShare) {
		
		try {
			Gson gson = new Gson();
			ShareData data = gson.fromJson(strShare, ShareData.class);
			if(null == data) {
				return null;
			}
			
			return data;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static PayCouponData ParsePayCouponData(String strPayCouponData) {
		
		try {
			Gson gson = new Gson();
			PayCouponData data = gson.fromJson(strPayCouponData, PayCouponData.class);
			if(null == data) {
				return null;
			}
			
			return data;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	public static PayData ParsePayData(String strPayData) {
		
		try {
			Gson gson = new Gson();
			PayData data = gson.fromJson(strPayData, PayData.class);
			if(null == data) {
				return null;
			}
			
			return data;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static PayFeeData ParsePayFeeData(String strPayFeeData) {
		
		try {
			Gson gson = new Gson();
			PayFeeData data = gson.fromJson(strPayFeeData, PayFeeData.class);
			if(null == data) {
				return null;
			}
			
			return data;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static List<PayData> ParseRecord(String strPayFlowData) {
		
		try {
			Gson gson = new Gson();
			// The TypeToken captures List<PayData>, so elements come back as PayData objects
			// rather than generic maps; without it the elements would not be PayData and using
			// them as such would fail.
			List<PayData> list = gson.fromJson(strPayFlowData, new TypeToken<List<PayData>>(){}.getType());
			if(null == list) {
				return null;
			}
			
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static String toJsonFromRecord(List<PayData> list) {
		
		try {
			Gson gson = new Gson();
			// The explicit list type makes Gson write each element by PayData's declared fields,
			// giving a string that ParseRecord can read back.
			String strJson = gson.toJson(list, new TypeToken<List<PayData>>(){}.getType());
			
			return strJson;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads a JSON array of RecordData objects, as written by toJsonFromRecordData.
	 */
	public static List<RecordData> ParseRecordData(String strJson) {
		
		try {
			Gson gson = new Gson();
			List<RecordData> list = gson.fromJson(strJson, new TypeToken<List<RecordData>>(){}.getType());
			if(null == list) {
				return null;
			}
			
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static String toJsonFromRecordData(List<RecordData> list) {
		
		try {
			Gson gson = new Gson();
			String strJson = gson.toJson(list, new TypeToken<List<RecordData>>(){}.getType());
			
			return strJson;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads a JSON array of strings, e.g. ["a","b"] gives a two-element list;
	 * toJsonFromRecordDataOrderIds writes the same form.
	 */
	public static List<String> ParseRecordDataOrderIds(String strJson) {
		
		try {
			Gson gson = new Gson();
			List<String> list = gson.fromJson(strJson, new TypeToken<List<String>>(){}.getType());
			if(null == list) {
				return null;
			}
			
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static String toJsonFromRecordDataOrderIds(List<String> list) {
		
		try {
			Gson gson = new Gson();
			String strJson = gson.toJson(list, new TypeToken<List<String>>(){}.getType());
			
			return strJson;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
