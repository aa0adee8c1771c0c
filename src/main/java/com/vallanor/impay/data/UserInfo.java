/*
 * Immutable pair of auth flag and remark text; either may be null when the reply lacks it.
 */
package com.vallanor.impay.data;

/**
 * 用户信息 (from QueryUserInfoResponse)
 */
public class UserInfo {

	private String authFlag;
	private String remark;

	public UserInfo(String authFlag, String remark) {
		this.authFlag = authFlag;
		this.remark = remark;
	}

	public String getAuthFlag() {
		return authFlag;
	}

	public String getRemark() {
		return remark;
	}
}
