/*
 * Rresult subclass whose data holds two ScreenInfo lists, area and types, grouped in the inner
 * class Screen.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

public class ScreenResult extends Rresult {
	
	public Screen data;
	
	public class Screen {
		public List<ScreenInfo> area;
		public List<ScreenInfo> types;
	}
	
	
}
