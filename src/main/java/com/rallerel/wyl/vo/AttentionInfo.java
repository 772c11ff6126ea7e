/*
 * Public-field record for one followed item (name, image, counts and ids), listed in
 * AttentionResult.data, with no behaviour of its own.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: AttentionInfo 
 * @Description: 关注信息
 */
public class AttentionInfo {
	public String name;
	public String image;
	public String title;
	public String detail;
	public String grade;
	public int id; 
	public int total;
	public int score;
	public String type;
	public int fans_count;
	public int object_id;
}
