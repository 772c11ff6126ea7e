/*
 * Serializable record of one profile with public fields. The fixed serialVersionUID of 1 keeps
 * stored copies readable only across compatible field changes.
 */
package com.rallerel.wyl.vo;

import java.io.Serializable;

/**
 * @ClassName: StarInfo 
 * @Description: 名星信息
 */
public class StarInfo implements Serializable{
		/**
	 * 默认值
	 */
	private static final long serialVersionUID = 1L;
	public String name;
		public String category;
		public String constellation;
		public int comments;
		public int gender;
		public int grade;
		/**
		 * is_remind and is_attention are ints, while have_video is a boolean.
		 */
		public int is_remind;
		public int is_attention;
		/**
		 * score is a float here, while AttentionInfo keeps score as an int.
		 */
		public float score;
		public int id;
		public String nationality;
		public int fans_count;
		public String type;
		public String avatar;
		public String tvname;
		public String title;
		public String starring;
		public int object_id;
		public String typestr;
		public boolean have_video;
		
}
