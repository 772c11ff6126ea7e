// Stand-in for the Umeng social analytics SDK's com.umeng.social_analytic_lite.UMPlatformData.
package com.umeng.social_analytic_lite;

/** One share to report: the platform shared to and the sharing user's id there. */
public class UMPlatformData {

	public enum UMeida {
		WEIXIN
	}

	public final UMeida meida;
	public final String usid;

	public UMPlatformData(UMeida meida, String usid) {
		this.meida = meida;
		this.usid = usid;
	}
}
