/*
 * One news item in StarDevResult: its text, comment count, creation time, and separate picture and
 * video lists of PicAndVideoInfo.
 */
package com.rallerel.wyl.vo;

import java.util.List;

/**
 * @ClassName: StarDevInfo 
 * @Description: 明星动态
 */
public class StarDevInfo {
	public int news_id;
	public String name;
	public String summary;
	public int comments_count;
	public String create_time;
	public List<PicAndVideoInfo> pics;
	public List<PicAndVideoInfo> videos;
}
