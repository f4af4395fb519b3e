/*
 * The logged-in user's fields, read-only here and filled from server JSON through GsonUtil. The
 * login screens write it to row 1 with update(1), and save a new row when no row was updated.
 */
package com.zenrador.regulator.model;

import org.litepal.crud.DataSupport;

/**
 * 登录用户, 本地保存在第 1 行
 */
public class User extends DataSupport {

	private String user_id;
	private String username;
	private String user_type;
	private String fullname;
	private String mobile;
	
	public String getUser_id() {
		return user_id;
	}
	public String getUsername() {
		return username;
	}
	public String getUser_type() {
		return user_type;
	}
	public String getFullname() {
		return fullname;
	}
	public String getMobile() {
		return mobile;
	}
	
}
