/*
 * Wraps the recommendation answer: the Rresult fields plus a list of Recommend items in data, null
 * until setData is called.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: RecommendData 
 * @Description: 猜你喜欢（推荐）返回结果
 */
public class RecommendData extends Rresult {

	private List<Recommend> data;

	public List<Recommend> getData() {
		return data;
	}

	public void setData(List<Recommend> data) {
		this.data = data;
	}

}
