/*
 * Shows each space as a single text row made of its name, a space, its area string and ㎡. A null
 * area prints as "null".
 */
package com.zenrador.regulator.adapter;

import android.content.Context;

import com.zenrador.regulator.model.SpaceModel;

import java.util.List;

/**
 * 户型列表: 显示房间与面积, 如 "客厅 35㎡"
 */
public class SpaceModelAdapter extends TextRowAdapter<SpaceModel> {

	public SpaceModelAdapter(Context context, List<SpaceModel> data) {
		super(context, data);
	}

	@Override
	String rowText(SpaceModel item) {
		return item.getSpace_name() + " " + item.getArea() + "㎡";
	}
}
