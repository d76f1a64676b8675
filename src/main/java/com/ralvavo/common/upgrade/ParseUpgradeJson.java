/*
 * Parses the upgrade response, which is wrapped in CommonOneResult, and returns its data only when
 * the result field equals the string "0". A null result, a missing result field, any other code or
 * a parse exception all give null.
 */
package com.ralvavo.common.upgrade;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavo.datacenter.CommonOneResult;

public class ParseUpgradeJson {
	
	public static UpgradeBean ParseUpgrade(String strUpgrade) {
		UpgradeBean bean = null;
		try {
			Gson gson = new Gson();
			
			CommonOneResult<UpgradeBean> result = gson.fromJson(strUpgrade, new TypeToken<CommonOneResult<UpgradeBean>>() {}.getType());
			if(null == result) {
				return bean;
			}
			if(null == result.getResult()) {
				return bean;
			}
			if(!result.getResult().equals("0")) {
				//失败
				return bean;
			}
			
			bean = result.getData();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return bean;
	}

}
