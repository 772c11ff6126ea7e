/*
 * Extends the shared Rresult and adds data, the list of AttentionInfo entries it carries.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

import java.util.List;

/**
 * @ClassName: AttentionResult 
 * @Description: 关注列表
 */
public class AttentionResult extends Rresult {
	public List<AttentionInfo> data;

}
