/*
 * Holds one user's details as plain fields with getters and setters and no checks. The same type
 * is nested in the RRegister.Data and UserData answers, and PersonalMainTop repeats a subset of
 * its fields. Ids, flags and codes are ints that default to 0, and text fields default to null, so
 * a missing value and a real 0 can't be told apart.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: UserInfo 
 * @Description: 用户信息，接口返回的userinfo，本地由UserUtils存入USERDATA
 */
public class UserInfo {

	private String account;
	private String password;
	private String nickname;
	/**
	 * RRegister.Data also has a ticket field; nothing in this class keeps the two copies equal.
	 */
	private String ticket;
	private int uid;
	private String avatar_s;
	private String avatar_m;
	private String avatar_h;
	private String phone_bg_image;
	private String province;
	private int province_id;
	private String city;
	private int city_id;
	private int system_remind;
	private int constellation;
	private int gender;
	/**
	 * Same name and type as RRegister.Data.expire; no unit is stated here, and it reads 0 when
	 * unset.
	 */
	private int expire;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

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

	public String getPhone_bg_image() {
		return phone_bg_image;
	}

	public void setPhone_bg_image(String phone_bg_image) {
		this.phone_bg_image = phone_bg_image;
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

	public int getSystem_remind() {
		return system_remind;
	}

	public void setSystem_remind(int system_remind) {
		this.system_remind = system_remind;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

}
