/*
 * Wraps the personal main page answer: the Rresult fields plus the page content as a MainData in
 * data, null until set.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

/**
 * @ClassName: PersonalMainData 
 * @Description: 「个人-个人主页」接口返回结果
 */
public class PersonalMainData extends Rresult {

	private MainData data;

	public MainData getData() {
		return data;
	}

	public void setData(MainData data) {
		this.data = data;
	}

}
