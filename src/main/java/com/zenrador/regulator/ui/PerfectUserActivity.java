/*
 * Lets a user who arrived with an openID extra choose a username and password, and posts them to
 * the server. submit validates the two fields in order, and the listener's onStart and onFinish
 * bracket the request with a progress dialog. When the reply's status is true, the returned user
 * is stored in local row 1 and three preference keys are written. The main screen is then opened
 * and this one finishes.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.IntentUtil;

import java.util.Map;

/**
 * 完善资料: QQ 首次登陆时设置用户名和密码
 */
public class PerfectUserActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	@AbIocView(id = R.id.uname)
	EditText uname;            //用户名
	@AbIocView(id = R.id.upwd)
	EditText upwd;             //用户密码
	@AbIocView(id = R.id.submit, click = "onClick")
	Button submit;             //提交
	private String openID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.perfect_user);
		title.setText(R.string.perfect_user);
		// Read once here; submit sends it unchanged in the request.
		openID = getIntent().getStringExtra("openID");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交资料
	 */
	private void submit() {
		// The username is checked first, so at most one toast appears even when both fields are
		// empty.
		if (AbStrUtil.isEmpty(uname.getText().toString())) {
			AbToastUtil.showToast(this, R.string.uname_not_null);
		} else if (AbStrUtil.isEmpty(upwd.getText().toString())) {
			AbToastUtil.showToast(this, R.string.pwd_not_null);
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("data[openid]", openID);
			params.put("data[username]", uname.getText().toString());
			// The password goes out as its AbMd5.MD5 digest rather than as typed.
			params.put("data[password]", AbMd5.MD5(upwd.getText().toString()));
			AbHttpUtil.getInstance(this).post("http://api.regulator.example/index.php/?m=Api&c=Index&a=perfect_user", params, new AbStringHttpResponseListener() {
				private AbProgressDialogFragment dialog;

				//开始执行前
				@Override
				public void onStart() {
					// onFinish dismisses this dialog, so it relies on onStart having run for the
					// same request.
					dialog = AbDialogUtil.showProgressDialog(PerfectUserActivity.this, 0, getString(R.string.gobal_loging));
				}

				//执行完毕后
				@Override
				public void onFinish() {
					dialog.dismiss();
				}

				//当执行失败时执行
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(PerfectUserActivity.this, error.getMessage());
				}

				//获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					// Gson turns a JSON boolean into a Boolean inside the map, so equals(true)
					// matches only a real true and not the string "true".
					Map<String, Object> map = GsonUtil.fromJson(content, Map.class);
					if (map.get("status").equals(true)) {
						// The result map is written back to JSON and parsed as a User, so the User
						// field names must match the reply's keys.
						User user = GsonUtil.fromJson(GsonUtil.toJson(map.get("result")), User.class);
						// update returns the number of rows changed, so 0 means row 1 does not
						// exist yet.
						int up = user.update(1);
						if (up <= 0) {
							//更新不到时保存到表中
							user.save();
						}
						// This login stores flag false and keeps the name under qname.
						// RandomAccountActivity stores flag true and keeps the name under uname.
						FancSpUtil.save(PerfectUserActivity.this, "flag", false);
						FancSpUtil.save(PerfectUserActivity.this, "uid", user.getUser_id() + "");
						FancSpUtil.save(PerfectUserActivity.this, "qname", user.getUsername());
						IntentUtil.startActivity(PerfectUserActivity.this, MainActivity.class);
						// Finishing here means back from the main screen does not return to this
						// form.
						PerfectUserActivity.this.finish();
					} else {
						AbToastUtil.showToast(PerfectUserActivity.this, map.get("statusMsg").toString());
					}
				}
			});
		}
	}
}
