/*
 * Id-and-name pair for one filter option; the no-argument constructor leaves id 0 and name null.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: ScreenInfo 
 * @Description: 搜索筛选
 */
public class ScreenInfo {
	public int id;
	public String name;
	
	public ScreenInfo() {
		super();
	}

	public ScreenInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

}
