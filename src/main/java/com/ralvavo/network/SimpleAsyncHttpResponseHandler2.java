/*
 * Forwards the asynchronous client's callbacks to a ResponseHttpStatusInterface and carries the
 * progressing flag that the request wrappers use as a one-at-a-time guard. The wrapper sets the
 * flag before sending and onFinish clears it, so a wrapper accepts a new request only after the
 * previous one has ended. Each callback that reaches the listener checks it for null first.
 */
package com.ralvavo.network;

import org.apache.http.Header;

/*扩展SimpleAsyncHttpResponseHandler，用于在调用前及调用结束后与UI交互*/
public class SimpleAsyncHttpResponseHandler2 extends SimpleAsyncHttpResponseHandler {
	private ResponseHttpStatusInterface mHttpStatusHandler;
	private boolean progressing=false;

    public SimpleAsyncHttpResponseHandler2(ResponseHttpStatusInterface httpStatusHandler) {
        super();
        mHttpStatusHandler = httpStatusHandler;
    }

	public ResponseHttpStatusInterface getmHttpStatusHandler() {
		return mHttpStatusHandler;
	}

	public void setmHttpStatusHandler(ResponseHttpStatusInterface mHttpStatusHandler) {
		this.mHttpStatusHandler = mHttpStatusHandler;
	}

	@Override
    public void onStart() {
            if(mHttpStatusHandler!=null){
            	mHttpStatusHandler.onStart_For_Http();
            }
    }


    @Override
    public void onFinish() {
        super.onFinish();
        setProgressing(false);
        if(mHttpStatusHandler!=null){
        	mHttpStatusHandler.onFinish_For_Http();
        }
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onCancel() {
        if(mHttpStatusHandler!=null){
        	mHttpStatusHandler.onCancel_For_Http();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        super.onSuccess(statusCode, headers, response);
        if(mHttpStatusHandler!=null){
        	// Defaults to an empty string: if the body is null or cannot be decoded as UTF-8, the
        	// exception is caught and the listener receives "".
        	String strResponse="";
        	try {
        		strResponse = new String(response,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	mHttpStatusHandler.onSuccess_For_Http(strResponse);
        }
    }
    
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		super.onFailure(statusCode, headers, errorResponse, e);
		 if(mHttpStatusHandler!=null){
	        	// The error body and status code are not passed on; the listener always gets an
	        	// empty string.
	        	mHttpStatusHandler.onFailure_For_Http("");
	        }
	}

	public boolean isProgressing() {
		return progressing;
	}

	public void setProgressing(boolean progressing) {
		this.progressing = progressing;
	}
    
}
