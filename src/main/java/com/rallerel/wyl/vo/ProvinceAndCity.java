/*
 * Pairs one Province with the ArrayList of its City items; both stay null until set, and
 * getCityList returns the list itself, so changes made through it change this object.
 */
package com.rallerel.wyl.vo;

import java.util.ArrayList;

/**
 * A province together with its cities, as built by Area.
 */
public class ProvinceAndCity {

	private Province province;
	private ArrayList<City> cityList;

	public Province getProvince() {
		return province;
	}

	public void setProvince(Province province) {
		this.province = province;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<City> cityList) {
		this.cityList = cityList;
	}

}
