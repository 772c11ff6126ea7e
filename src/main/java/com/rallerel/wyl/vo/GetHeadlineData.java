/*
 * Holds the headline list answer: the common fields come from Rresult and data carries one Data
 * per headline. Everything is filled through setters with no checks, so data stays null until set
 * and object_id reads 0 when never given.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: GetHeadlineData 
 * @Description: 头条新闻返回结果
 */
public class GetHeadlineData extends Rresult {

	/**
	 * Null until setData is called, so a reader of getData must allow for a missing list.
	 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	/**
	 * 一条头条。type为news时object_id是新闻id，否则是资源id。
	 */
	public static class Data {

		private String news_pic;
		private String type;
		private String name;
		private String desc;
		/**
		 * Defaults to 0 when never set, so an id of 0 can't be told apart here from a missing one.
		 */
		private int object_id;

		public String getNews_pic() {
			return news_pic;
		}

		public void setNews_pic(String news_pic) {
			this.news_pic = news_pic;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public int getObject_id() {
			return object_id;
		}

		public void setObject_id(int object_id) {
			this.object_id = object_id;
		}
	}

}
