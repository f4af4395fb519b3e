/*
 * Fetches a generated account from the server as soon as the screen is created, shows its username
 * and password, and logs in with it when enter is tapped. The fetched User is the state shared by
 * the two steps, and enter does nothing until a successful reply has set it. Logging in stores the
 * user in local row 1, writes the login preference keys, opens the main screen and closes this
 * screen.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.IntentUtil;

import java.util.Map;

/**
 * 快捷登陆: 获取一个随机账号并以它进入
 */
public class RandomAccountActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	@AbIocView(id = R.id.random_username)
	TextView random_username;
	@AbIocView(id = R.id.random_password)
	TextView random_password;
	@AbIocView(id = R.id.enter, click = "onClick")
	Button enter;
	private User user;          //随机账号, 获取到之前为 null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.random_account);
		title.setText(R.string.shortcut_login);
		// A fetch is issued on every onCreate of this activity.
		requestAccount();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		case R.id.enter:
			enter();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取随机账号
	 */
	private void requestAccount() {
		AbHttpUtil.getInstance(this).get("http://api.regulator.example/index.php/?m=Api&c=Index&a=random_account", new AbStringHttpResponseListener() {
			private AbProgressDialogFragment dialog;

			//开始执行前
			@Override
			public void onStart() {
				// onFinish dismisses this dialog, so it relies on onStart having run first.
				dialog = AbDialogUtil.showProgressDialog(RandomAccountActivity.this, 0, getString(R.string.global_loading));
			}

			//执行完毕后
			@Override
			public void onFinish() {
				dialog.dismiss();
			}

			//当执行失败时执行
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(RandomAccountActivity.this, error.getMessage());
			}

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> map = GsonUtil.fromJson(content, Map.class);
				if (map.get("status").equals(true)) {
					// The raw result map is kept because the password shown below is read from it,
					// and User has no password field.
					Map<String, Object> result = (Map<String, Object>) map.get("result");
					user = GsonUtil.fromJson(GsonUtil.toJson(result), User.class);
					random_username.setText(getString(R.string.random_username) + user.getUsername());
					// If the reply has no password key, string concatenation shows "null" after
					// the label.
					random_password.setText(getString(R.string.random_password) + result.get("password"));
				} else {
					AbToastUtil.showToast(RandomAccountActivity.this, map.get("statusMsg").toString());
				}
			}
		});
	}

	/**
	 * 以随机账号登陆, 与密码登陆的保存方式相同(但不隐藏快捷登陆)
	 */
	private void enter() {
		// Taps before a successful reply, or after a failed one, do nothing.
		if (user == null) {
			return;
		}
		// update returns the number of rows changed, so 0 means row 1 has to be inserted.
		int up = user.update(1);
		if (up <= 0) {
			//更新不到时保存到表中
			user.save();
		}
		FancSpUtil.save(this, "flag", true);
		// The other name key is emptied so that a value from an earlier login does not remain.
		FancSpUtil.save(this, "QQName", "");
		// Appending "" turns a null user id into the text "null".
		FancSpUtil.save(this, "uid", user.getUser_id() + "");
		FancSpUtil.save(this, "uname", user.getUsername());
		IntentUtil.startActivity(this, MainActivity.class);
		finish();
	}
}
