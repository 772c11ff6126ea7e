/*
 * Public fields for one picture or video: a name, a source, and a thumbnail with its width and
 * height.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: PicAndVideoInfo 
 * @Description: 动态中的图片和视频信息
 */
public class PicAndVideoInfo {
	public String name;
	public String source;
	public String thumbnail;
	public int thumbnail_width;
	public int thumbnail_height;
}
