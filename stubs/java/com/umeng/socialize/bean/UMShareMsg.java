// Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.UMShareMsg.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

/** A post to share: its text and an optional attached medium. */
public class UMShareMsg {

	public String text;
	public UMediaObject mediaData;

	public void setMediaData(UMediaObject mediaData) {
		this.mediaData = mediaData;
	}
}
