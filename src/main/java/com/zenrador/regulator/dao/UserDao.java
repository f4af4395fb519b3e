package com.zenrador.regulator.dao;

import android.content.Context;

import com.zenrador.regulator.model.User;

/**
 * 当前用户的本地存储: 用户总在第 1 行 (UserInfoActivity 用 find(User.class, 1L) 读取)
 */
public class UserDao {

	public UserDao(Context context) {
	}

	/**
	 * 数据库由 LitePal 打开, 这里无需再打开
	 */
	public void startWritableDatabase(boolean transaction) {
	}

	/**
	 * 保存当前用户: 更新第 1 行, 没有时插入
	 */
	public void insertOrUpdate(User user, boolean flag) {
		if (user.update(1) <= 0) {
			user.save();
		}
	}

	public void closeDatabase() {
	}
}
