/*
 * Holds three avatar strings, avatar_f, avatar_t and avatar_u, with plain getters and setters;
 * nothing checks or links them.
 */
package com.rallerel.wyl.vo;

public class AvatarData {

	private String avatar_f;
	private String avatar_t;
	private String avatar_u;
	public String getAvatar_f() {
		return avatar_f;
	}
	public void setAvatar_f(String avatar_f) {
		this.avatar_f = avatar_f;
	}
	public String getAvatar_t() {
		return avatar_t;
	}
	public void setAvatar_t(String avatar_t) {
		this.avatar_t = avatar_t;
	}
	public String getAvatar_u() {
		return avatar_u;
	}
	public void setAvatar_u(String avatar_u) {
		this.avatar_u = avatar_u;
	}
	/**
	 * The output is labelled "Avatar" rather than AvatarData, so log lines show that name.
	 */
	@Override
	public String toString() {
		return "Avatar [avatar_f=" + avatar_f + ", avatar_t=" + avatar_t
				+ ", avatar_u=" + avatar_u + "]";
	}
	
	
}
