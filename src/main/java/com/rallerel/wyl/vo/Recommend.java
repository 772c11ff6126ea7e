/*
 * One recommended item as plain fields set through setters; object_id together with type
 * identifies the item, while title and image are what is shown for it.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: Recommend 
 * @Description: 推荐的一项，type为star、tv、movie或show
 */
public class Recommend {

	/**
	 * Reads 0 when unset; only meaningful together with type.
	 */
	private int object_id;
	private String type;
	private String title;
	private String image;

	public int getObject_id() {
		return object_id;
	}

	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
