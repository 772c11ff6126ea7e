package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

/**
 * @ClassName: StarResult 
 * @Description: 名星信息
 */
public class StarResult extends Rresult {

	/**
	 * A single StarInfo payload, not a list. It is null until assigned.
	 */
	public StarInfo data;
	
}
