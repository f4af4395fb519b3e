/*
 * Base class for one-line ArrayAdapters built on the platform's simple_list_item_1 layout, whose
 * root view is a TextView.
 */
package com.zenrador.regulator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表的共用基类, 子类只给出每行显示的文字
 */
abstract class TextRowAdapter<T> extends ArrayAdapter<T> {

	TextRowAdapter(Context context, List<T> data) {
		super(context, android.R.layout.simple_list_item_1, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills it from the item's toString. That
		// text is then replaced by the subclass's rowText.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(rowText(getItem(position)));
		return row;
	}

	abstract String rowText(T item);
}
