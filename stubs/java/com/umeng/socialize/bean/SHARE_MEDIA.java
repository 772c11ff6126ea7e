// Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

/** The platforms the app shares to through the social service. */
public enum SHARE_MEDIA {
	SINA, TENCENT
}
