/*
 * Login screen with three routes: username and password, QQ via ShareSDK, and a shortcut to a
 * random-account screen. Password login posts the name, the MD5 of the password and user type 1;
 * on success the returned user is updated or saved locally, its ids are written to preferences,
 * and MainActivity replaces this screen. QQ login asks the platform for user info; onComplete
 * posts MSG_LOGIN through UIHandler, and handleMessage passes the platform user id to loginQQ,
 * which posts it as openid. If that returns status false, the user is sent to PerfectUserActivity.
 * A version check started in onCreate reports back through the hand handler.
 */
package com.zenrador.regulator.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.application.RegulatorApplication;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.util.CheckVersionUtil;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.IntentUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页登陆
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

	// HandlerMsg
	private static final int MSG_USERID_FOUND = 1;
	/**
	 * handleMessage acts on MSG_LOGIN and MSG_USERID_FOUND, both of which run loginQQ, and on
	 * MSG_AUTH_COMPLETE, which shows a toast.
	 */
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	//微信
	private IWXAPI wxapi;
	private String wxScope;
	private String wxState;

	@AbIocView(id = R.id.uname)
	EditText uname;            //用户名
	@AbIocView(id = R.id.upwd)
	EditText upwd;             //用户密码
	@AbIocView(id = R.id.login, click = "onClick")
	Button login;              //用户登陆
	@AbIocView(id = R.id.login_shortcut, click = "onClick")
	Button login_shortcut;     //快捷登陆
	@AbIocView(id = R.id.login_weixin, click = "onClick")
	Button login_weixin;       //微信登陆
	@AbIocView(id = R.id.title)
	TextView title;            //标题
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;          //logo
	private Context context;   // 上下文
	/**
	 * QQ platform fetched in init and used by authorize when the QQ button is tapped.
	 */
	private Platform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.index);
		init();
		// hand receives the result of the version check and offers an update dialog.
		CheckVersionUtil.checkVersion(LoginActivity.this, hand);
	}

	/**
	 * 初始化
	 */
	private void init() {
		//QQ 登陆
		ShareSDK.initSDK(this);
		platform = ShareSDK.getPlatform(this, QQ.NAME);
		//返回上下文
		context = this;
		//标题
		title.setText(R.string.index_login);
		//隐藏返回按钮
		logo.setVisibility(View.INVISIBLE);
		//如果保存了用户名,则填入
		if (FancSpUtil.getString(LoginActivity.this, "uname") != null && !FancSpUtil.getString(LoginActivity.this, "uname").equals("")) {
			uname.setText(FancSpUtil.getString(LoginActivity.this, "uname"));
		}
		//判断快捷登陆不需要时,隐藏掉快捷登陆按钮
		if(FancSpUtil.getBoolean(LoginActivity.this, "shortcut")){
			login_shortcut.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// init runs again on restart and on start, so the saved username is filled back in and the
		// shortcut rule reapplied each time the screen returns; on first launch it runs from both
		// onCreate and onStart.
		init();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, the application's exit is called.
		RegulatorApplication.getInstance().exit();
	}

	/**
	 * 点击事件管理类
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login:
			//客户登陆
			login();
			//去掉软键盘
			AbAppUtil.closeSoftInput(LoginActivity.this);
			break;
		case R.id.login_weixin:
			//QQ登陆
			authorize(platform);
			break;
		case R.id.login_shortcut:
			//临时登陆
			login_shortcut();
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆方法
	 */
	private void login() {
		// The username is checked first and then the password, so only one toast appears per tap.
		if (AbStrUtil.isEmpty(uname.getText().toString())) {
			AbToastUtil.showToast(LoginActivity.this, R.string.uname_not_null);
		} else if (AbStrUtil.isEmpty(upwd.getText().toString())) {
			AbToastUtil.showToast(LoginActivity.this, R.string.pwd_not_null);
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("data[username]", uname.getText().toString());
			// The password is sent as its MD5 hash.
			params.put("data[password]", AbMd5.MD5(upwd.getText().toString()));
			params.put("data[user_type]", "1");
			AbHttpUtil.getInstance(LoginActivity.this).post("http://api.regulator.example/index.php/?m=Api&c=Index&a=login", params, new AbStringHttpResponseListener() {
				// The dialog is created in onStart and dismissed in onFinish, which depends on
				// onStart running first.
				private AbProgressDialogFragment dialog;

				//开始执行前
				@Override
				public void onStart() {
					//打开进度条
					dialog = AbDialogUtil.showProgressDialog(LoginActivity.this, 0,getString(R.string.gobal_loging));
				}

				//执行完毕后
				@Override
				public void onFinish() {
					//进度条消失
					dialog.dismiss();
				}

				//当执行失败时执行
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(LoginActivity.this, error.getMessage());
				}

				//获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					Map<String, Object> map = GsonUtil.fromJson(content, Map.class);
					if (map.get("status").equals(true)) {
						User user = GsonUtil.fromJson(GsonUtil.toJson(map.get("result")), User.class);
						// update(1) returns a row count; zero or less means there was no row to
						// update, so the user is inserted with save.
						int up = user.update(1);
						if (up <= 0) {
							//更新不到时保存到表中
							user.save();
						}
						//下次不再显示快捷登陆
						FancSpUtil.save(LoginActivity.this, "shortcut", true);
						FancSpUtil.save(LoginActivity.this, "flag",true);
						FancSpUtil.save(context, "QQName", "");
						FancSpUtil.save(LoginActivity.this, "uid", user.getUser_id()+"");
						FancSpUtil.save(LoginActivity.this, "uname", user.getUsername());
						IntentUtil.startActivity(LoginActivity.this, MainActivity.class);
						LoginActivity.this.finish();
					} else {
						// Any status other than true shows the same wrong-account message.
						AbToastUtil.showToast(LoginActivity.this, "账号或密码错误.");
					}
				}
			});
		}
	}

	/**
	 * 登陆
	 */
	private void login_shortcut() {
		IntentUtil.startActivity(LoginActivity.this, RandomAccountActivity.class);
	}

	/**
	 * Removes the stored account first so each tap authorizes again, turns SSO off, and asks for
	 * the user's info; results come back through the listener methods of this activity.
	 */
	private void authorize(Platform plat) {
		plat.removeAccount();
		plat.setPlatformActionListener(this);	
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Only plat is put into the message; it reaches handleMessage as msg.obj and becomes the
	 * openID.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// The platform user id is passed as plat, so it is the value loginQQ sends as openid.
			login(platform.getDb().getUserId(), platform.getDb().getUserId(), userInfo);
			
			FancSpUtil.save(context, "QQName", platform.getDb().getUserName());
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN:
			loginQQ(msg.obj.toString());
			break;
		case MSG_USERID_FOUND:
			loginQQ(msg.obj.toString());
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			break;
		}
		// Returns false whichever message was handled.
		return false;
	}
	
	@Override
	protected void onDestroy() {
        // The ShareSDK session is stopped and its authorization cookies are removed before the
        // activity is torn down.
        ShareSDK.stopSDK(this);
        ShareSDK.removeCookieOnAuthorize(true);
        super.onDestroy();
    }

	/**
	 * 版本更新提示
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);
			switch (message.what) {
			// Message 1 from CheckVersionUtil opens the update dialog; "update now" starts the APK
			// download and "not now" does nothing.
			case 1:
				//弹出会话框
				CheckVersionUtil.showDialog(context, new AbAlertDialogFragment.AbDialogOnClickListener() {
					// 立即更新
					@Override
					public void onPositiveClick() {
						//启动异步线程下载应用
						CheckVersionUtil.downloadAPK(context);
					}
					// 暂不更新
					@Override
					public void onNegativeClick() {
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private void loginQQ(final String openID) {
		// A null or empty openID sends no request.
		if(openID != null && !openID.equals("")){
			AbRequestParams params = new AbRequestParams();
			params.put("data[openid]", openID);

			AbHttpUtil.getInstance(LoginActivity.this).post("http://api.regulator.example/index.php/?m=Api&c=Index&a=login_wx",params,new AbStringHttpResponseListener() {
				private AbProgressDialogFragment dialog;

				@Override
				public void onStart() {
					//打开进度条
					dialog = AbDialogUtil.showProgressDialog(LoginActivity.this, 0,getString(R.string.gobal_loging));
				}

				@Override
				public void onFinish() {
					//进度条消失
					dialog.dismiss();
				}

				//当执行失败时执行
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(LoginActivity.this, error.getMessage());
				}

				//获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					Map<String,Object> map = GsonUtil.fromJson(content, Map.class);
					// Status true logs in, status false goes to PerfectUserActivity with the
					// openID, and any other value leaves the screen as it is.
					if(map.get("status").equals(true)){
						User user = GsonUtil.fromJson(GsonUtil.toJson(map.get("result")), User.class);
						int up = user.update(1);
						if(up <= 0){
							//更新不到时保存到表中
							user.save();
						}
						FancSpUtil.save(LoginActivity.this, "flag",false);
						//保存登陆用户的id
						FancSpUtil.save(LoginActivity.this, "uid", user.getUser_id()+"");
						// The QQ username is stored under "qname", not "uname", so the field
						// filled in by init keeps the last password-login name.
						FancSpUtil.save(LoginActivity.this, "qname", user.getUsername());
						IntentUtil.startActivity(LoginActivity.this, MainActivity.class);
						LoginActivity.this.finish();
					} else if(map.get("status").equals(false)) {
						Intent intent = new Intent(LoginActivity.this,PerfectUserActivity.class);
						intent.putExtra("openID", openID);
						IntentUtil.startActivity(LoginActivity.this, intent);
						LoginActivity.this.finish();
					}
				}
			});
		}
	}
}
