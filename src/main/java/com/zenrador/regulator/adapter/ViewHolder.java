/*
 * Package-level holder of row child views for a richer record layout (publish, share, delete,
 * house and decoration fields); `RecordShareAdapter` does not use it, because its own nested
 * `ViewHolder` takes precedence there.
 */
package com.zenrador.regulator.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	LinearLayout root;
	TextView content;
	TextView publish_text;
	TextView time_text;
	LinearLayout actions;
	LinearLayout share;
	LinearLayout praise_person;
	LinearLayout delete;
	LinearLayout discuss;
	TextView share_text;
	LinearLayout share_scroll_img;
	TextView praise_text;
	TextView praise_person_text;
	LinearLayout comment;
	ImageView line;
	TextView house_type;
	TextView decorate_grate;
	TextView decorate_progress;
	TextView ascription_project;
	LinearLayout praise;
	TextView upload;
}
