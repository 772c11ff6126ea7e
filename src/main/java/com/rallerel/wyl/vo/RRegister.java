/*
 * A plain holder filled through setters: RRegister adds one nested Data to the Rresult fields, and
 * Data groups the session ticket with the user's details.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

/**
 * @ClassName: RRegister 
 * @Description: 注册、登录、激活接口返回：data中有ticket、expire和userinfo
 */
public class RRegister extends Rresult {

	/**
	 * Null until setData is called.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private String ticket;
		/**
		 * An int as received; no unit is stated in this class, and it reads 0 when absent.
		 */
		private int expire;
		private UserInfo userinfo;

		public String getTicket() {
			return ticket;
		}

		public void setTicket(String ticket) {
			this.ticket = ticket;
		}

		public int getExpire() {
			return expire;
		}

		public void setExpire(int expire) {
			this.expire = expire;
		}

		public UserInfo getUserinfo() {
			return userinfo;
		}

		public void setUserinfo(UserInfo userinfo) {
			this.userinfo = userinfo;
		}
	}

}
