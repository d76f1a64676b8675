package com.ralvavo.network;

/**
 * Called by SimpleAsyncHttpResponseHandler2. Failure content from there is always an empty string,
 * and finish is reported after success or failure.
 */
public interface ResponseHttpStatusInterface {

	/**
	 * 用于在http请求开始执行前实现UI上的变动
	 */
	void onStart_For_Http();
	
	/**
	 * 用于在http请求执行成功后处理内容
	 * @param content
	 */
	void onSuccess_For_Http(String content);
	
	/**
	 * 用于在http请求执行失败后处理内容
	 * @param content
	 */
	void onFailure_For_Http(String content);
	
	/**
	 * 用于http请求执行被取消时实现UI上的变动
	 */
	void onCancel_For_Http();

	/**
	 * 用于在http请求执行结束后实现UI上的变动
	 */
	void onFinish_For_Http();
	
}
