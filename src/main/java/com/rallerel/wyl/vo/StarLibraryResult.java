/*
 * Rresult subclass that carries a public list of StarLibraryInfo entries in data.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: StarLibraryResult 
 * @Description: 名星库集合
 */
public class StarLibraryResult extends Rresult {
	public List<StarLibraryInfo> data;
}
