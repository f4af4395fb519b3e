/* Stand-in for AndBase's AbSlidingTabView (not served by any registry), written from the app's calls: a row of tab titles above a ViewPager of fragments. */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingTabView extends LinearLayout {

	private final LinearLayout mTabs;
	private final ViewPager mPager;
	private final List<Fragment> mFragments = new ArrayList<>();
	private int mTextColor = Color.GRAY;
	private int mSelectColor = Color.BLACK;
	private int mTabBackground;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabs = new LinearLayout(context);
		addView(mTabs, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPager = new ViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabs();
			}
		});
	}

	/** Adds a tab titled title whose page is fragment. */
	public void addItemView(String title, Fragment fragment) {
		final int index = mFragments.size();
		mFragments.add(fragment);
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tab.setPadding(0, pad, 0, pad);
		if (mTabBackground != 0) {
			tab.setBackgroundResource(mTabBackground);
		}
		tab.setOnClickListener(v -> mPager.setCurrentItem(index));
		mTabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mPager.getAdapter().notifyDataSetChanged();
		updateTabs();
	}

	public void setTabTextColor(int color) {
		mTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		mSelectColor = color;
		updateTabs();
	}

	public void setTabBackgroundResource(int resId) {
		mTabBackground = resId;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setBackgroundResource(resId);
		}
	}

	public void setTabLayoutBackgroundResource(int resId) {
		mTabs.setBackgroundResource(resId);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	private void updateTabs() {
		int current = mPager.getCurrentItem();
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setTextColor(i == current ? mSelectColor : mTextColor);
			tab.setSelected(i == current);
		}
	}
}
