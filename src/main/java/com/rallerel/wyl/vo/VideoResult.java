/*
 * Rresult subclass that carries a public list of VideoInfo entries in data.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: VideoResult 
 * @Description: 返回的视频结果
 */
public class VideoResult extends Rresult {
	public List<VideoInfo> data;

}
