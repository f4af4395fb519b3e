/*
 * Shows each stage as a single text row holding only its name, using the shared one-line row base
 * class.
 */
package com.zenrador.regulator.adapter;

import android.content.Context;

import com.zenrador.regulator.model.StageModel;

import java.util.List;

/**
 * 进度/阶段列表: 显示名称
 */
public class StageModelAdapter extends TextRowAdapter<StageModel> {

	public StageModelAdapter(Context context, List<StageModel> data) {
		super(context, data);
	}

	@Override
	String rowText(StageModel item) {
		return item.getName();
	}
}
