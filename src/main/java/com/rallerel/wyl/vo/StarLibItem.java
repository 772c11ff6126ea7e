/*
 * A holder for one star library entry, with only a name, null until set.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: StarLibItem 
 * @Description: 明星库中的一项
 */
public class StarLibItem {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
