/*
 * Rresult subclass whose data field holds one AvatarData with its three avatar strings.
 */
package com.rallerel.wyl.vo;

import com.rallerel.common.vo.Rresult;

public class Avatar extends Rresult{
	private AvatarData data;

	public AvatarData getData() {
		return data;
	}

	public void setData(AvatarData data) {
		this.data = data;
	}
	
	
}
