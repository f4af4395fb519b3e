/* Part of the stand-in for AndBase's AbPullToRefreshView (not served by any registry): the bar shared by its header and footer, hidden until busy. */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AbPullStateView extends LinearLayout {

	private final ImageView mImage;
	private final TextView mText;
	private final String mIdleText;
	private final String mBusyText;

	AbPullStateView(Context context, String idleText, String busyText) {
		super(context);
		mIdleText = idleText;
		mBusyText = busyText;
		setGravity(Gravity.CENTER);
		mImage = new ImageView(context);
		mText = new TextView(context);
		addView(mImage);
		addView(mText);
		setBusy(false);
	}

	void setDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	boolean isBusy() {
		return getVisibility() == VISIBLE;
	}

	void setBusy(boolean busy) {
		setVisibility(busy ? VISIBLE : GONE);
		mText.setText(busy ? mBusyText : mIdleText);
		if (mImage.getDrawable() instanceof Animatable) {
			Animatable spinner = (Animatable) mImage.getDrawable();
			if (busy) {
				spinner.start();
			} else {
				spinner.stop();
			}
		}
	}
}
