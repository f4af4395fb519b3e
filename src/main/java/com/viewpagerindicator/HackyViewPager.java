/*
 * A plain ViewPager subclass that adds nothing of its own; both constructors simply pass the
 * context and XML attributes to the base class.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图 (LookPic) 用的 ViewPager; 所用的 ViewPagerIndicator 库中没有这个类
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
