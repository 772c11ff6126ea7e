package com.rallerel.wyl.vo;

/**
 * @ClassName: VideoInfo 
 * @Description: 视频信息
 */
public class VideoInfo {
	public String name;
	public String source;
	/**
	 * playOrder defaults to 0 when not set.
	 */
	public int playOrder;
	public String updateTime;
	
}
