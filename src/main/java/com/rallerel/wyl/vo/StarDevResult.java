/*
 * Rresult subclass that carries a public List of StarDevInfo items in data.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: StarDevResult 
 * @Description: 明星动态返回结果
 */
public class StarDevResult extends Rresult {
	public List<StarDevInfo> data;

}
