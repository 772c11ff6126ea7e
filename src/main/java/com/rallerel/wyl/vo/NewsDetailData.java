/*
 * Carries the news detail answer: data holds one NewsDetail whose body is a list of NewsContent
 * pieces, whose album is a list of PhotoInfo and whose hot comments reuse
 * CommentsData.CommentInfo. Only PhotoInfo is Parcelable, so the photo list can travel in an
 * Intent; its writeToParcel and its private Parcel constructor must keep the same field order,
 * source then text. All the other types are plain holders filled through setters with no checks.
 */
package com.rallerel.wyl.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.common.vo.Rresult;
import com.rallerel.wyl.vo.CommentsData.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NewsDetailData 
 * @Description: 新闻详情返回结果
 */
public class NewsDetailData extends Rresult {

	private NewsDetail data;

	public NewsDetail getData() {
		return data;
	}

	public void setData(NewsDetail data) {
		this.data = data;
	}

	/**
	 * 新闻详情。isphotolist为1时是图集，photolist是图集里的图片，cover是封面。
	 */
	public static class NewsDetail {

		private String news_title;
		private int comments_count;
		private String create_time;
		private String from;
		private String original_resource;
		private String cover;
		/**
		 * An int flag, not a boolean; it reads 0 when the answer left it out, which counts as not
		 * an album.
		 */
		private int isphotolist;
		private List<NewsContent> content_array;
		/**
		 * Declared as ArrayList rather than List because Intent extras take a Parcelable
		 * ArrayList; keep the concrete type if this field changes.
		 */
		private ArrayList<PhotoInfo> photolist;
		private List<CommentInfo> hot_comments;

		public String getNews_title() {
			return news_title;
		}

		public void setNews_title(String news_title) {
			this.news_title = news_title;
		}

		public int getComments_count() {
			return comments_count;
		}

		public void setComments_count(int comments_count) {
			this.comments_count = comments_count;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getOriginal_resource() {
			return original_resource;
		}

		public void setOriginal_resource(String original_resource) {
			this.original_resource = original_resource;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public int getIsphotolist() {
			return isphotolist;
		}

		public void setIsphotolist(int isphotolist) {
			this.isphotolist = isphotolist;
		}

		public List<NewsContent> getContent_array() {
			return content_array;
		}

		public void setContent_array(List<NewsContent> content_array) {
			this.content_array = content_array;
		}

		public ArrayList<PhotoInfo> getPhotolist() {
			return photolist;
		}

		public void setPhotolist(ArrayList<PhotoInfo> photolist) {
			this.photolist = photolist;
		}

		public List<CommentInfo> getHot_comments() {
			return hot_comments;
		}

		public void setHot_comments(List<CommentInfo> hot_comments) {
			this.hot_comments = hot_comments;
		}
	}

	/**
	 * 正文的一段：type 0 为图片（source），1 为文字（text）。
	 */
	public static class NewsContent {

		/**
		 * Chooses which of source or text holds the piece's value; an unset type reads as 0.
		 */
		private int type;
		private String source;
		private String text;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * 一张图片（source）和它的说明（text），经Intent传给PhotoListActivity。
	 */
	public static class PhotoInfo implements Parcelable {

		private String source;
		private String text;

		/**
		 * No-argument constructor for code that fills the fields through the setters.
		 */
		public PhotoInfo() {
		}

		/**
		 * Used only by CREATOR; it reads in the same order writeToParcel writes, so changing one
		 * side alone would swap source and text.
		 */
		private PhotoInfo(Parcel in) {
			source = in.readString();
			text = in.readString();
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public int describeContents() {
			// 0 because no file descriptors are written into the Parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeString accepts null, so a photo without text still survives the round trip.
			dest.writeString(source);
			dest.writeString(text);
		}

		/**
		 * Android looks up this static field by the name CREATOR to rebuild a PhotoInfo from a
		 * Parcel.
		 */
		public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {

			@Override
			public PhotoInfo createFromParcel(Parcel in) {
				return new PhotoInfo(in);
			}

			@Override
			public PhotoInfo[] newArray(int size) {
				// Returns an array of nulls of the asked size; the framework fills the slots.
				return new PhotoInfo[size];
			}
		};
	}

}
