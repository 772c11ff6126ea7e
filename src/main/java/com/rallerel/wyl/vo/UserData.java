/*
 * The Rresult fields plus a UserInfo in data, the same user shape that RRegister.Data carries.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

/**
 * @ClassName: UserData 
 * @Description: 修改头像接口返回，data为用户信息
 */
public class UserData extends Rresult {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

}
