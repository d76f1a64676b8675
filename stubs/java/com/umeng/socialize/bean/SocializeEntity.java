/*
 * Stand-in for the Umeng share SDK's SocializeEntity: the share service (by its descriptor)
 * a platform's answer belongs to.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
