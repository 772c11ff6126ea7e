/*
 * Province record plus one fixed table of 34 provinces, parsed from an embedded JSON string once,
 * when the class initializes. getData returns that single static list itself, not a copy. Area and
 * every other caller therefore share the same Province objects, including any change made through
 * setSelected or setCityList.
 */
package com.rallerel.wyl.vo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class Province {

	private int id;
	private boolean isSelected;
	private String name;
	private ArrayList<City> cityList;
	/**
	 * Entries are in list order, not id order: index 0 is id 11 (北京) and index 1 is id 31 (上海).
	 * Look provinces up by getId(), not by position.
	 */
	private static final String PROVINCE_DATA = "[{'id' : 11,'name' : '北京'}, {'id' : 31,'name' : '上海'}, {'id' : 12,'name' : '天津'}, {'id' : 50,'name' : '重庆'}, {'id' : 34,'name' : '安徽'}, {'id' : 35,'name' : '福建'}, {'id' : 62,'name' : '甘肃'}, {'id' : 44,'name' : '广东'}, {'id' : 45,'name' : '广西'}, {'id' : 52,'name' : '贵州'}, {'id' : 46,'name' : '海南'}, {'id' : 13,'name' : '河北'}, {'id' : 41,'name' : '河南'}, {'id' : 23,'name' : '黑龙江'}, {'id' : 42,'name' : '湖北'}, {'id' : 43,'name' : '湖南'}, {'id' : 22,'name' : '吉林'}, {'id' : 32,'name' : '江苏'}, {'id' : 36,'name' : '江西'}, {'id' : 15,'name' : '内蒙古'}, {'id' : 21,'name' : '辽宁'}, {'id' : 64,'name' : '宁夏'}, {'id' : 63,'name' : '青海'}, {'id' : 37,'name' : '山东'}, {'id' : 14,'name' : '山西'}, {'id' : 61,'name' : '陕西'}, {'id' : 51,'name' : '四川'}, {'id' : 54,'name' : '西藏'}, {'id' : 65,'name' : '新疆'}, {'id' : 53,'name' : '云南'}, {'id' : 33,'name' : '浙江'}, {'id' : 71,'name' : '香港'}, {'id' : 72,'name' : '澳门'}, {'id' : 73,'name' : '台湾'}]";
	/**
	 * Only id and name are given for each entry, so isSelected starts false and cityList starts
	 * null on every parsed Province.
	 */
	private static final ArrayList<Province> dataList = (ArrayList<Province>) JSON.parseArray(PROVINCE_DATA, Province.class);

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<City> cityList) {
		this.cityList = cityList;
	}

	public static ArrayList<Province> getData() {
		return dataList;
	}

	@Override
	public String toString() {
		return "Province [id=" + id + ", name=" + name + "]";
	}

}
