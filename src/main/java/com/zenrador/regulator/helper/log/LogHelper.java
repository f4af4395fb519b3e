/*
 * Static shortcuts over android.util.Log that write under the tag taken from
 * GlobalNameHelper.LOG_TAG; the error form also prints the stack trace.
 */
package com.zenrador.regulator.helper.log;

import android.util.Log;

import com.zenrador.regulator.global.GlobalNameHelper;

public class LogHelper {
	
	public static final String LOG_TAG = GlobalNameHelper.LOG_TAG.getValue();
	
	public static void e(Throwable ex, String str) {
		// The message and the exception text are joined by an underscore, so "save" with "disk
		// full" logs "save_disk full".
		Log.e(LOG_TAG, str + "_" + ex.getMessage());
		ex.printStackTrace();
	}
	
	public static void i(String msg) {
		Log.i(LOG_TAG, msg);
	}
	
	public static void w(String msg) {
		Log.w(LOG_TAG, msg);
	}
	
	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}
	
}
