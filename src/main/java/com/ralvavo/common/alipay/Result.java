/*
 * Pulls resultStatus out of Alipay's raw result string and ignores every other field.
 */
package com.ralvavo.common.alipay;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 * 
 */
public class Result {

	/** 结果码，"9000"为支付成功 */
	private String resultStatus = "";

	public Result(String rawResult) {
		// A null result leaves resultStatus as "", which PayUtils counts as not paid.
		if (rawResult == null) {
			return;
		}
		// The string is split on ";". For "resultStatus={9000};memo={}" the first item gives
		// "9000".
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			}
		}
	}

	/**
	 * 取出 key={value} 中的value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		// Cuts the prefix and the closing brace. For "resultStatus={9000}" the prefix
		// "resultStatus={" is 14 characters, so substring(14, 18) gives "9000".
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

}
