/*
 * Shows each project as a single text row holding its project name, using the shared one-line row
 * base class.
 */
package com.zenrador.regulator.adapter;

import android.content.Context;

import com.zenrador.regulator.model.ProjectBean;

import java.util.List;

/**
 * 项目列表: 显示项目名称
 */
public class ProjectAdapter extends TextRowAdapter<ProjectBean> {

	public ProjectAdapter(Context context, List<ProjectBean> data) {
		super(context, data);
	}

	@Override
	String rowText(ProjectBean item) {
		return item.getProject_name();
	}
}
