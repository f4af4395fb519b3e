/*
 * Share screen built on a sliding tab view with two fragments. The first tab shows the user's own
 * shares and the second shows all shares. Tabs are added in that order, so the first is selected
 * when the screen opens. The only behavior in the activity itself is the toolbar back button.
 */
package com.zenrador.regulator.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingTabView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.fragment.AllShareFragment;
import com.zenrador.regulator.fragment.OneSelfShareFragment;

public class ShareActivity extends BaseActivity {

	private ShareActivity context;
	
	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	@AbIocView(id = R.id.mAbSlidingTabView, click = "onClick")
	AbSlidingTabView tab;
	@AbIocView(id = R.id.regulator_record_list)
	ListView mListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.regulator_record_top);
		init();
	}

	private void init() {
		title.setText(R.string.decorate_share);
		context = this;
		// A limit of 2 keeps up to two pages on each side of the current one alive. That covers
		// both tabs, so switching between them does not rebuild the other fragment's view.
		tab.getViewPager().setOffscreenPageLimit(2);
		// Grey text for unselected tabs and a separate colour for the selected tab, both as RGB
		// values.
		tab.setTabTextColor(Color.rgb(172, 172, 172));
		tab.setTabSelectColor(Color.rgb(169, 82, 99));
		tab.setTabBackgroundResource(R.drawable.tab_index_background);
		tab.setTabLayoutBackgroundResource(R.drawable.tab_background);
		//添加一个栏目
		tab.addItemView(getString(R.string.myShare), new OneSelfShareFragment());
		//添加第二个栏目
		tab.addItemView(getString(R.string.allShare), new AllShareFragment());
	}

	/**
	 * The tab view is also routed here through its click attribute, but no case matches its id, so
	 * only the back image has an effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		}
	}
}
