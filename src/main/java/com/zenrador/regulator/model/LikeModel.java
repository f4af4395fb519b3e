/*
 * One like on a record. The id has a setter but no getter, so only the username can be read back.
 */
package com.zenrador.regulator.model;

/**
 * 点赞
 */
public class LikeModel {

	private String id;
	private String username;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
