/*
 * A stage with its id and name, where only the parent has a setter. ProjectInfoActivity shows
 * parent "A" with name "B" as "A-B", and a stage with an empty parent as just "B".
 */
package com.zenrador.regulator.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 装修阶段; parent_stage 为上级进度的名称, 顶级进度为空
 */
public class StageModel extends DataSupport implements Serializable {

	private String id;
	private String name;
	private String parent_stage;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getParent_stage() {
		return parent_stage;
	}
	public void setParent_stage(String parent_stage) {
		this.parent_stage = parent_stage;
	}
	
}
