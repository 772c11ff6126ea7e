/*
 * Rresult subclass that carries a public list of NewInfo feed entries in data.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: DevResult 
 * @Description: 动态列表返回的结果
 */
public class DevResult extends Rresult {
	public List<NewInfo> data;

}
