/*
 * Wraps the search answer in two levels, SearchData.data and then SearchResult.list, so a reader
 * must check both for null before walking the items. Each SearchItem carries display values plus
 * the type and object_id pair that identifies the resource. All fields are set through setters
 * with no checks.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: SearchData 
 * @Description: 搜索返回结果，结果列表在data.list中
 */
public class SearchData extends Rresult {

	private SearchResult data;

	public SearchResult getData() {
		return data;
	}

	public void setData(SearchResult data) {
		this.data = data;
	}

	/**
	 * An extra level that matches the nested list in the answer and holds nothing else.
	 */
	public static class SearchResult {

		private List<SearchItem> list;

		public List<SearchItem> getList() {
			return list;
		}

		public void setList(List<SearchItem> list) {
			this.list = list;
		}
	}

	/**
	 * 一条搜索结果，type和object_id用来打开资源详情。
	 */
	public static class SearchItem {

		private String name;
		private String detail;
		/**
		 * A float, unlike the other numbers here; 0 when unset.
		 */
		private float score;
		/**
		 * A plain count; 0 when unset, which can't be told apart from a real zero.
		 */
		private int fans;
		private String image;
		private String type;
		private int object_id;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public float getScore() {
			return score;
		}

		public void setScore(float score) {
			this.score = score;
		}

		public int getFans() {
			return fans;
		}

		public void setFans(int fans) {
			this.fans = fans;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getObject_id() {
			return object_id;
		}

		public void setObject_id(int object_id) {
			this.object_id = object_id;
		}
	}

}
