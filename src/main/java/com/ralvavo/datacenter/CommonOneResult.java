package com.ralvavo.datacenter;

/**
 * 服务器返回的通用结果：{"result":..,"data":..}
 * 
 * @param <T> data的类型
 */
public class CommonOneResult<T> {

	/** 结果码，"0"为成功 */
	private String result;
	/** 数据 */
	private T data;

	/**
	 * A String, so compare it with "0" using equals, not ==.
	 */
	public String getResult() {
		return result;
	}

	public T getData() {
		return data;
	}

}
