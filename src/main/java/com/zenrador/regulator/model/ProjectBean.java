/*
 * Read-only project id and name. It is Serializable because ProjectInfoActivity receives it as an
 * Intent extra.
 */
package com.zenrador.regulator.model;

import java.io.Serializable;

/**
 * 项目
 */
public class ProjectBean implements Serializable {

	private String id;
	private String project_name;
	
	public String getId() {
		return id;
	}
	public String getProject_name() {
		return project_name;
	}
	
}
