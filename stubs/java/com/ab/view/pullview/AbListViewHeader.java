/* Part of the stand-in for AndBase's AbPullToRefreshView (not served by any registry), written from the app's calls: its header bar. */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbPullStateView {

	AbListViewHeader(Context context) {
		super(context, "下拉刷新", "正在刷新...");
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		setDrawable(drawable);
	}
}
