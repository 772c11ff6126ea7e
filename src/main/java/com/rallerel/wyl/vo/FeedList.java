/*
 * Rresult subclass that keeps its NewInfo entries in a private ArrayList behind a getter and
 * setter, unlike the public List in DevResult.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.ArrayList;

public class FeedList extends Rresult {
	private ArrayList<NewInfo> data;

	public ArrayList<NewInfo> getData() {
		return data;
	}

	public void setData(ArrayList<NewInfo> data) {
		this.data = data;
	}

}
