/*
 * Main menu: five tiles open their screens through onClick, and the back key exits only when it is
 * pressed twice within two seconds. The isExit field links exit and mHandler: the first press sets
 * it, and a message delayed by 2000 ms clears it again.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.application.RegulatorApplication;
import com.zenrador.regulator.util.IntentUtil;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	@AbIocView(id = R.id.setting, click = "onClick")
	LinearLayout setting;			 //设置中心
	@AbIocView(id = R.id.reg_record, click = "onClick")
	LinearLayout reg_record;		 //工地记录
	@AbIocView(id = R.id.decorate_share, click = "onClick")
	LinearLayout decorate_share;	 //装修分享
	@AbIocView(id = R.id.write_record, click = "onClick")	
	LinearLayout write_record;	 	 //编写纪要
	@AbIocView(id = R.id.project_info, click = "onClick")
	LinearLayout project_info;		 //项目信息
	private MainActivity context;
	private boolean isExit;          // 是否退出
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		context = this;
	}

	/**
	 * 主界面按钮管理
	 */
	public void onClick(View view){
		// Ids with no case fall through and do nothing.
		switch (view.getId()) {
		case R.id.reg_record://工地记录
			IntentUtil.startActivity(context, RegulatorRecordActivity.class);
			break;
		case R.id.decorate_share://装修分享
			IntentUtil.startActivity(context, ShareActivity.class);
			break;
		case R.id.project_info://项目信息
			IntentUtil.startActivity(context, ProjectInfoActivity.class);
			break;
		case R.id.setting://设置中心
			IntentUtil.startActivity(context, SettingCenterActivity.class);
			break;
		case R.id.write_record://编写纪要
			IntentUtil.startActivity(context, WriteRecordActivity.class);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by exit and returns false; every other key goes to the superclass.
		boolean result = false;
		//判断是否点击了后退按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 退出程序
	 */
	private void exit() {
		// Example: a press at 0 s sets isExit and shows the toast; a second press at 1.5 s exits
		// the app, while a press at 2.5 s finds isExit cleared and shows the toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			RegulatorApplication.getInstance().exit();
		}
	}
	// 判断再规定时间内是否再按下一次退出键，避免误操作
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// The delayed message 0 ends the two-second window by clearing isExit.
				isExit = false;
				break;

			default:
				break;
			}
		}
	};
}
