/*
 * Common base for the app's screens: it hands each activity to the application's in on create and
 * to out on destroy, and locks the screen to portrait.
 */
package com.zenrador.regulator.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.zenrador.regulator.application.RegulatorApplication;

public class BaseActivity extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the out call in onDestroy, so each activity passed to in is later passed to
		// out.
		RegulatorApplication.getInstance().in(this);
		//竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RegulatorApplication.getInstance().out(this);
	}
	
	
}
