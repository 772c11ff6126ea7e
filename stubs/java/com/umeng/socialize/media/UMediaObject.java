// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.UMediaObject.
package com.umeng.socialize.media;

/** A medium attached to a share. */
public interface UMediaObject {

	enum MediaType {
		IMAGE
	}
}
