/*
 * Starts activities either by class or from a prepared Intent. The class overloads build an
 * explicit Intent and pass it to the Intent overloads. The for-result pair takes an Activity so
 * that the result comes back to its onActivityResult.
 */
package com.zenrador.regulator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class IntentUtil {

	public static void startActivity(Context context, Class<?> clazz) {
		startActivity(context, new Intent(context, clazz));
	}

	public static void startActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
		startActivityForResult(activity, new Intent(activity, clazz), requestCode);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
}
