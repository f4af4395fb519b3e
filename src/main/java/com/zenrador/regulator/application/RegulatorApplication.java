/*
 * Application singleton that sets up LitePal and the default ImageLoader once per process. It also
 * keeps a list of the activities that registered themselves, so that exit can finish them all at
 * once.
 */
package com.zenrador.regulator.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 应用入口: 初始化数据库与图片加载, 并记录打开的 Activity 以便一次退出
 */
public class RegulatorApplication extends Application {

	private static RegulatorApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static RegulatorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns null until the process's onCreate has run.
		instance = this;
		LitePal.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Activities must pair in and out themselves. The list allows duplicates, and out removes only
	 * the first match.
	 */
	public void in(Activity activity) {
		activities.add(activity);
	}

	public void out(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的 Activity (遍历副本, 因为 out 会改动列表)
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clears whatever is still listed once every finish call has been made.
		activities.clear();
	}
}
