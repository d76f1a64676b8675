/*
 * Minimal status callback that only prints a marker to standard output on success, failure or
 * cancel and does nothing on start or finish.
 */
package com.ralvavo.network;

public class ResponseHttpStatusHandler implements ResponseHttpStatusInterface {
	
	@Override
	public void onStart_For_Http() {
		
	}

	@Override
	public void onSuccess_For_Http(String content) {
		System.out.println("http_success");
	}

	@Override
	public void onFailure_For_Http(String content) {
		System.out.println("http_fail");
	}

	@Override
	public void onCancel_For_Http() {
		System.out.println("http_cancel");
	}

	@Override
	public void onFinish_For_Http() {
		
	}


}
