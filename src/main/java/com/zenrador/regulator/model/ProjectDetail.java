/*
 * Data holder for one project: its info bean plus lists of users, spaces and stages, read and
 * written only through getters and setters. No field starts with a value, so each getter returns
 * null until its setter is called.
 */
package com.zenrador.regulator.model;

import java.util.List;

public class ProjectDetail {

	private ProjectBean info;
	private List<ProjectUserModel> user;
	private List<SpaceModel> space;
	private List<StageModel> stage;
	
	public ProjectBean getInfo() {
		return info;
	}
	public void setInfo(ProjectBean info) {
		this.info = info;
	}
	public List<ProjectUserModel> getUser() {
		return user;
	}
	public void setUser(List<ProjectUserModel> user) {
		this.user = user;
	}
	public List<SpaceModel> getSpace() {
		return space;
	}
	public void setSpace(List<SpaceModel> space) {
		this.space = space;
	}
	public List<StageModel> getStage() {
		return stage;
	}
	public void setStage(List<StageModel> stage) {
		this.stage = stage;
	}
	
}
