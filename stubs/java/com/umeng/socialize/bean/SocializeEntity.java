// Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SocializeEntity.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.RequestType;

/** What a social service instance is about: the descriptor it was made for and its request type. */
public class SocializeEntity {

	public final String descriptor;
	public final RequestType requestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}
}
