/* Part of the stand-in for AndBase's AbPullToRefreshView (not served by any registry), written from the app's calls: its footer bar. */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewFooter extends AbPullStateView {

	AbListViewFooter(Context context) {
		super(context, "上拉加载更多", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setDrawable(drawable);
	}
}
