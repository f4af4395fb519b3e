package com.zenrador.regulator.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenrador.regulator.model.User;

import org.litepal.LitePal;

/**
 * 当前用户的本地存储: 用户总在第 1 行 (UserInfoActivity 用 find(User.class, 1L) 读取)
 */
public class UserDao {

	private SQLiteDatabase db;
	private boolean transaction;

	public UserDao(Context context) {
	}

	public void startWritableDatabase(boolean transaction) {
		db = LitePal.getDatabase();
		this.transaction = transaction;
		if (transaction) {
			db.beginTransaction();
		}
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
		if (transaction) {
			db.setTransactionSuccessful();
			db.endTransaction();
			transaction = false;
		}
	}
}
