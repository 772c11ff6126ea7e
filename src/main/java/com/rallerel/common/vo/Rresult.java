/*
 * A plain bean with getters and setters only; code starts at 0 and error_msg at null until they
 * are set.
 */
package com.rallerel.common.vo;

/**
 * @ClassName: Rresult 
 * @Description: 接口返回的公共部分（code、error_msg），各返回结果在子类中加上自己的data
 */
public class Rresult {

	private int code;
	private String error_msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

}
