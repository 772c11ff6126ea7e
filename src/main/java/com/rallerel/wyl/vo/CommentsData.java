/*
 * Adds a comment list to Rresult's code and error_msg. Each CommentInfo carries one comment as
 * strings plus the total count, so the count and a page of comments arrive together.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: CommentsData 
 * @Description: 评论列表返回结果
 */
public class CommentsData extends Rresult {

	/**
	 * Null until setData is called; getData returns that same list, not a copy.
	 */
	private List<CommentInfo> data;

	public List<CommentInfo> getData() {
		return data;
	}

	public void setData(List<CommentInfo> data) {
		this.data = data;
	}

	/**
	 * 一条评论。total为评论总数，每条都带，只读第一条的。
	 */
	public static class CommentInfo {

		/**
		 * Repeated on every entry, so an empty list leaves no count to read.
		 */
		private int total;
		private String comment_text;
		private String region;
		private String nickname;
		private String create_time;
		private String pic;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public String getComment_text() {
			return comment_text;
		}

		public void setComment_text(String comment_text) {
			this.comment_text = comment_text;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		@Override
		public String toString() {
			// pic is left out of this text.
			return "CommentInfo [total=" + total + ", nickname=" + nickname
					+ ", region=" + region + ", create_time=" + create_time
					+ ", comment_text=" + comment_text + "]";
		}
	}

}
