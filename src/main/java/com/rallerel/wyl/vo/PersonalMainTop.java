/*
 * Holds the user details shown at the top of the personal main page, all filled through setters
 * with no checks. Images and names are strings, province and city come both as names and as int
 * ids, and constellation is an int code. toString prints only part of the fields.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: PersonalMainTop 
 * @Description: 「个人-个人主页」顶部的用户信息
 */
public class PersonalMainTop {

	/**
	 * Three avatar sizes are kept apart; toString reports only avatar_h.
	 */
	private String avatar_s;
	private String avatar_m;
	private String avatar_h;
	private String nickname;
	private String province;
	/**
	 * Kept beside the province name; nothing here keeps the name and the id in step, and an unset
	 * id reads 0.
	 */
	private int province_id;
	private String city;
	private int city_id;
	private int constellation;
	private String phone_bg_image;

	public String getAvatar_s() {
		return avatar_s;
	}

	public void setAvatar_s(String avatar_s) {
		this.avatar_s = avatar_s;
	}

	public String getAvatar_m() {
		return avatar_m;
	}

	public void setAvatar_m(String avatar_m) {
		this.avatar_m = avatar_m;
	}

	public String getAvatar_h() {
		return avatar_h;
	}

	public void setAvatar_h(String avatar_h) {
		this.avatar_h = avatar_h;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public String getPhone_bg_image() {
		return phone_bg_image;
	}

	public void setPhone_bg_image(String phone_bg_image) {
		this.phone_bg_image = phone_bg_image;
	}

	@Override
	public String toString() {
		// Leaves out avatar_s, avatar_m, both ids and constellation; a null field prints as the
		// word null.
		return "PersonalMainTop [nickname=" + nickname + ", avatar_h=" + avatar_h
				+ ", province=" + province + ", city=" + city
				+ ", phone_bg_image=" + phone_bg_image + "]";
	}

}
