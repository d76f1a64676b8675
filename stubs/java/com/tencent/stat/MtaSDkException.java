/*
 * Stand-in for Tencent MTA's MtaSDkException: StatService could not start.
 */
package com.tencent.stat;

public class MtaSDkException extends Exception {

	public MtaSDkException(String message) {
		super(message);
	}
}
