/*
 * Builds a list that pairs each shared Province with its cities. The constructor fills it at once,
 * and each later getData call rebuilds it from scratch.
 */
package com.rallerel.wyl.vo;

import java.util.ArrayList;

public class Area {

	private ArrayList<ProvinceAndCity> dataList;

	public ArrayList<ProvinceAndCity> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<ProvinceAndCity> dataList) {
		this.dataList = dataList;
	}

	public Area() {
		getData();
	}

	public void getData() {
		//省份集合
		ArrayList<Province> pList = Province.getData();
		dataList = new ArrayList<ProvinceAndCity>();
		Province province = new Province();
		// One ProvinceAndCity per province, in Province.getData() order. For example, the first
		// entry pairs 北京 (id 11) with City.getData(11).
		for (int i = 0; i < pList.size(); i++) {
			//封装省和城市
			ProvinceAndCity pData = new ProvinceAndCity();
			//具体每一个省
			province = pList.get(i);
			//设置省
			pData.setProvince(province);
			//根据省id，获取城市信息
			pData.setCityList(City.getData(province.getId()));
			//添加
			dataList.add(pData);
		}
	}
}
