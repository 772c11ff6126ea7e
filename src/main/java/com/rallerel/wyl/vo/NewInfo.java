/*
 * Public-field record for one feed entry that several lists share. images is a list of strings,
 * and the int ids and feed_type are 0 until set.
 */
package com.rallerel.wyl.vo;

import java.util.ArrayList;

/**
 * @ClassName: NewInfo 
 * @Description: 《个人-个人主页界面，个人-我的动态界面，个人-我的收藏界面，各种列表》-动态信息
 */
public class NewInfo {
	public int news_id;
	public String name;
	public String summary;
	public ArrayList<String> images;
	public String create_time;
	public String avatar;
	public String type;
	public String source_name;
	public String thumbnail;
    public int lib_id;
	public String commentType;
	public int object_id;
	public int feed_type;
	
}
