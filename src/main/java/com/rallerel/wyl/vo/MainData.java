/*
 * Pairs a PersonalMainTop, held as userinfo, with an ArrayList of NewInfo entries, held as
 * feed_list. Both are plain fields with no defaults, so each stays null until it is set.
 */
package com.rallerel.wyl.vo;

import java.util.ArrayList;

/**
 * @ClassName: MainData 
 * @Description: 「个人-个人主页」接口返回
 */
public class MainData {

	private PersonalMainTop userinfo;
	private ArrayList<NewInfo> feed_list;

	public PersonalMainTop getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(PersonalMainTop userinfo) {
		this.userinfo = userinfo;
	}

	public ArrayList<NewInfo> getFeed_list() {
		return feed_list;
	}

	public void setFeed_list(ArrayList<NewInfo> feed_list) {
		this.feed_list = feed_list;
	}
}
