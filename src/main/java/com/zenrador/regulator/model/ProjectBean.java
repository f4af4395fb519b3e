package com.zenrador.regulator.model;

import java.io.Serializable;

/**
 * 项目 (列表只带 id 与名称, 项目详情另带地址、业主、开工时间)
 */
public class ProjectBean implements Serializable {

	private String id;
	private String project_name;
	private String address;
	private String owner;
	private String start_time;
	
	public String getId() {
		return id;
	}
	public String getProject_name() {
		return project_name;
	}
	public String getAddress() {
		return address;
	}
	public String getOwner() {
		return owner;
	}
	public String getStart_time() {
		return start_time;
	}
	
}
