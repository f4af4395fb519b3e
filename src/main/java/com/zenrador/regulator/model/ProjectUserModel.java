/*
 * One project member. ProjectInfoActivity shows the full name, or the username when that is empty,
 * followed by the mobile number when there is one.
 */
package com.zenrador.regulator.model;

/**
 * 项目成员
 */
public class ProjectUserModel {

	private String user_id;
	private String username;
	private String fullname;
	private String mobile;
	
	public String getUsername() {
		return username;
	}
	public String getFullname() {
		return fullname;
	}
	public String getMobile() {
		return mobile;
	}
	
}
