// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.UMRichMedia.
package com.umeng.socialize.media;

/** A medium given by its URL and type. */
public class UMRichMedia implements UMediaObject {

	public final String url;
	public final MediaType type;

	public UMRichMedia(String url, MediaType type) {
		this.url = url;
		this.type = type;
	}
}
