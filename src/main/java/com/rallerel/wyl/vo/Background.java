/*
 * Rresult subclass whose data field holds one BackgroundData, read and written through a plain
 * getter and setter.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

public class Background extends Rresult{
	private BackgroundData data;

	public BackgroundData getData() {
		return data;
	}

	public void setData(BackgroundData data) {
		this.data = data;
	}
	
}
