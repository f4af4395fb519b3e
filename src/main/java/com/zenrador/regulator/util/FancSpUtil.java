/*
 * Thin wrappers over one private SharedPreferences file, named by DB_NAME from AbSpUtilCfg. Each
 * call opens the file again, and each write is committed at once. The readers return fixed
 * defaults for missing keys: null for strings, -1 for ints and false for booleans. A stored -1 or
 * false therefore cannot be told apart from a key that was never written.
 */
package com.zenrador.regulator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrador.regulator.config.AbSpUtilCfg;

/**
 * desc:快装SharedPreference操作函数
 * 
 * =========================================
 *        
 */
public class FancSpUtil implements AbSpUtilCfg{
	/**
	 * ================================================
	 * 
	 * 字符串保存
	 * 
	 * ================================================
	 */
	public static void save(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		// Its success result is ignored.
		settings.edit().putString(key, value).commit();
	}
	/**
	 * ================================================
	 * 
	 * 布尔值保存
	 * 
	 * ================================================
	 */
	public static void save(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
	}
	/**
	 * ================================================
	 * 
	 * 整型数据保存
	 * 
	 * ================================================
	 */
	public static void save(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}
	/**
	 * ================================================
	 * 
	 * 删除
	 * 
	 * ================================================
	 */
	public static void delete(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		// Removing a key that does not exist changes nothing.
		settings.edit().remove(key).commit();
	}
	/**
	 * ================================================
	 * 
	 * 字符串读取
	 * 
	 * ================================================
	 */
	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	/**
	 * ================================================
	 * 
	 * 整数读取
	 * 
	 * ================================================
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		// Returns -1 when the key is missing.
		return settings.getInt(key, -1);
	}
	/**
	 * ================================================
	 * 
	 * 布尔值判断
	 * 
	 * ================================================
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		// Returns false when the key is missing. For example, JohnUtil.upload then sends qname as
		// the username.
		return settings.getBoolean(key, false);
	}
}
