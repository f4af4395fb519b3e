/*
 * Plain data holder for one comment, kept in RecordModel's comment list. All six fields are
 * strings, ids included, and every field has a getter and a setter.
 */
package com.zenrador.regulator.model;

/**
 * 评论; parent_id 为 "0" 表示直接评论记录
 */
public class CommentModel {

	private String id;
	/**
	 * Compared as a string, so the direct-comment marker is the text "0", not the number zero.
	 */
	private String parent_id;
	private String parent_username;
	private String user_id;
	private String username;
	private String content;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getParent_username() {
		return parent_username;
	}
	public void setParent_username(String parent_username) {
		this.parent_username = parent_username;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
