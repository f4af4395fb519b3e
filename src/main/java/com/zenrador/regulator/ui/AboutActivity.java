/*
 * About screen that sets its layout with setAbContentView, binds the title and the back button
 * through AbIocView annotations, sets the title text, and sends back-button taps to onBackPressed.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	private AboutActivity context;
	
	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.about);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		title.setText(R.string.about);
		context = this;
	}
	
	/**
	 * The annotation's click = "onClick" names this method; ids other than the back button are
	 * ignored.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
