/*
 * Serializable library entry with public fields; its serialVersionUID is fixed at 1.
 */
package com.rallerel.wyl.vo;

import java.io.Serializable;

/**
 * @ClassName: StarLibraryInfo 
 * @Description: 名星库信息
 */
public class StarLibraryInfo implements Serializable{
	/**
	 * 默认值
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String image;
	public int id;
	public String title;
	public int total;
	public int object_id;
	
	/**
	 * Includes name, image, id and object_id, but leaves out title and total.
	 */
	@Override
	public String toString() {
		return "StarLibraryInfo [name=" + name + ", image=" + image + ", id="
				+ id + ", object_id=" + object_id + "]";
	}
	
}
