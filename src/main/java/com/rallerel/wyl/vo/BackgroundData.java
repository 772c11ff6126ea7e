package com.rallerel.wyl.vo;

/**
 * Holds where an uploaded background image was stored: domain and key, posted on to editbgimage.
 */
public class BackgroundData {

	private String domain;
	private String key;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
