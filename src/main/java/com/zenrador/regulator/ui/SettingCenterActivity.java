/*
 * Settings menu. Its person info, about and logout buttons each start their own activity, and the
 * toolbar image goes back.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.util.IntentUtil;

public class SettingCenterActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.person_info, click = "onClick")
	Button person_info;
	@AbIocView(id = R.id.about_us, click = "onClick")
	Button about_us;
	@AbIocView(id = R.id.login_out, click = "onClick")
	Button login_out;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.setting_center);
		init();
	}

	private void init() {
		title.setText(R.string.setting_set);
	}

	/**
	 * One handler for every bound view, chosen by view id. login_out only starts LoginActivity;
	 * this method does nothing else for it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		case R.id.person_info:
			IntentUtil.startActivity(SettingCenterActivity.this, UserInfoActivity.class);
			break;
		case R.id.about_us:
			IntentUtil.startActivity(SettingCenterActivity.this, AboutActivity.class);
			break;
		case R.id.login_out:
			IntentUtil.startActivity(SettingCenterActivity.this, LoginActivity.class);
			break;
		}
	}
}
