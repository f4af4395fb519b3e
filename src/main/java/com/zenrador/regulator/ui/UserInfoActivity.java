/*
 * Shows the signed-in user's profile, read from the local LitePal row with id 1, and lets the user
 * change full name, phone number or password through small dialogs. Each dialog checks its input,
 * builds request params holding the user id and the one changed field, and hands them to
 * modifyUser, which posts them to the profile endpoint. On a successful reply the returned user is
 * written through UserDao, its id is saved in shared preferences, the open dialog is closed and
 * init runs again to refresh the views. The "flag" preference decides whether the password row or
 * the QQ nickname row is shown.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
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
import com.zenrador.regulator.dao.UserDao;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;

import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Fields whose AbIocView annotation has a click attribute name onClick below as their click
 * handler.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private AbHttpUtil abHttpUtil;
	/**
	 * Read from the "flag" preference in init; when true the password row is shown and the QQ
	 * nickname row hidden, otherwise the reverse.
	 */
	private boolean isQQ;
	/**
	 * Loaded in init; the edit dialogs read its user id for every request they send.
	 */
	private User user;
	/**
	 * Rebuilt on every confirmed edit, so each request carries only the user id and the one field
	 * being changed.
	 */
	private AbRequestParams params = null;
	/**
	 * The most recently opened edit dialog, kept so a successful save can close it.
	 */
	private AbAlertDialogFragment showAlertDialog;
	
	@AbIocView(id = R.id.title)
	TextView title;
	
	//层布局,点击logo执行退出
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	// 完整姓名修改
	@AbIocView(id = R.id.pname_editor ,click = "onClick")
	LinearLayout pname_editor;
	
	// 联系电话修改
	@AbIocView(id = R.id.phone_editor,click = "onClick")
	LinearLayout phone_editor;
	
	// 密码修改
	@AbIocView(id = R.id.pwd_editor,click = "onClick")
	LinearLayout pwd_editor;
	
	// qq昵称
	@AbIocView(id = R.id.qq_nick,click = "onClick")
	LinearLayout QQ_Nick;
	
	// 用户类型
	@AbIocView(id = R.id.user_type)
	TextView user_type;
	
	// 用户名
	@AbIocView(id = R.id.user_name)
	TextView user_name;
	
	// 完整姓名
	@AbIocView(id = R.id.pname)
	TextView user_pname;
	
	// 联系电话
	@AbIocView(id = R.id.phone)
	TextView user_phone;
	
	// 密码
	@AbIocView(id = R.id.pwd)
	TextView user_pwd;
	
	// qq昵称
	@AbIocView(id = R.id.wxAccount)
	TextView user_wx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.user_info);
		
		// init also runs again after each successful save, so it must set every view from the
		// current stored state.
		init();
	}

	private void init() {
		// 设置标题
		title.setText(R.string.setting_personal_info);
		isQQ = FancSpUtil.getBoolean(UserInfoActivity.this, "flag");
		// LitePal lookup by primary key 1; if no row exists nothing below is filled and the views
		// keep their layout text.
		user = DataSupport.find(User.class, 1L);
		if(user != null) {
			// Only the type string "1" maps to the supervisor label; any other value shows the
			// ordinary user label.
			user_type.setText(user.getUser_type().equals("1") ? "监理" : "普通用户" );
			user_name.setText(user.getUsername());
			
			if(!isQQ) {
				pwd_editor.setVisibility(View.GONE);
				QQ_Nick.setVisibility(View.VISIBLE);
				String qqName = FancSpUtil.getString(this, "QQName");
				if(!AbStrUtil.isEmpty(qqName)) {
					user_wx.setText(qqName);
				}
			}else {
				pwd_editor.setVisibility(View.VISIBLE);
				QQ_Nick.setVisibility(View.GONE);
				user_pwd.setText("123456");
			}
			user_pname.setText(user.getFullname());
			user_phone.setText(user.getMobile());
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The QQ nickname row also names onClick but has no case here, so a tap on it falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.toolbar_left_image: // 此处跳转，finish
			this.onBackPressed();
			break;
		case R.id.pwd_editor:
			editPassWord();
			break;
		case R.id.pname_editor:
			editFullName();
			break;
		case R.id.phone_editor:
			editPhoneNum();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 编辑电话号码
	 */
	private void editPhoneNum() {
		// 获取布局view
		View view = mInflater.inflate(R.layout.modify_pname_dialog, null);
		// Opening a dialog replaces showAlertDialog, so only the newest one is tracked for
		// dismissal.
		showAlertDialog = AbDialogUtil.showAlertDialog(view);
		Button btnOk = (Button) view.findViewById(R.id.ok);
		final EditText ediText = (EditText) view.findViewById(R.id.editext);
		ediText.setHint(R.string.setting_input_phonenum);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text= ediText.getText().toString();
				// An empty entry or one that fails AbStrUtil.isMobileNo shows a toast and leaves
				// the dialog open; only a passing number is sent.
				if (text == null || text.equals("")) {
					AbToastUtil.showToast(UserInfoActivity.this, R.string.global_not_null);
				}else if(!AbStrUtil.isMobileNo(text)) {
					AbToastUtil.showToast(UserInfoActivity.this, R.string.global_ismobileno);
				}else {
					params = new AbRequestParams();
					params.put("data[user_id]", user.getUser_id() + "");
					params.put("data[mobile]", text);
					modifyUser(params);
				}
			}
		});
	}
	
	/**
	 * 编辑完整姓名
	 */
	private void editFullName() {
		// 获取布局view
		View view = mInflater.inflate(R.layout.modify_pname_dialog, null);
		// Reuses the phone dialog layout without setting a hint, so the layout's own hint is
		// shown.
		showAlertDialog = AbDialogUtil.showAlertDialog(view);
		Button btnOk = (Button) view.findViewById(R.id.ok);
		final EditText ediText = (EditText) view.findViewById(R.id.editext);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text= ediText.getText().toString();
				if (text == null || text.equals("")) {
					AbToastUtil.showToast(UserInfoActivity.this, R.string.global_not_null);
				}else {
					params = new AbRequestParams();
					params.put("data[user_id]", user.getUser_id() + "");
					params.put("data[fullname]", text);
					modifyUser(params);
				}
			}
		});
	}
	
	/**
	 * 编辑密码
	 */
	private void editPassWord() {
		// 获取布局view
		View view = mInflater.inflate(R.layout.modify_pwd_dialog, null);
		showAlertDialog = AbDialogUtil.showAlertDialog(view);
		Button btnOk = (Button) view.findViewById(R.id.ok);
		final EditText cediText = (EditText) view.findViewById(R.id.editext_confirm);
		final EditText ediText = (EditText) view.findViewById(R.id.editext);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ediTextValue= ediText.getText().toString();
				String cediTextValue = cediText.getText().toString();
				
				// Both boxes must be non-empty before the match and format checks run.
				if (ediTextValue == null || ediTextValue.equals("")||cediTextValue == null || cediTextValue.equals("")) {
					AbToastUtil.showToast(UserInfoActivity.this, R.string.global_not_null);
				}else {
                	// Mismatch is checked before format; for example "abc12" typed twice matches
                	// but fails the 6 to 12 length rule, while "abc123" passes if isNumberLetter
                	// accepts it.
                	if (!ediTextValue.equals(cediTextValue)) {
                		AbToastUtil.showToast(UserInfoActivity.this, R.string.setting_confirm_fail);
    				}else if (!AbStrUtil.isNumberLetter(cediTextValue) || cediTextValue.length()<6 ||  cediTextValue.length()>12 ) {
    					AbToastUtil.showToast(UserInfoActivity.this, R.string._pwd_confirm);
    				}else {
    					params = new AbRequestParams();
    					params.put("data[user_id]", user.getUser_id() + "");
    					// Only the MD5 digest of the new password is put in the request, not the
    					// typed text.
    					params.put("data[password]", AbMd5.MD5(ediTextValue));
    					modifyUser(params);
    				}
				}
			}
		});
	}
	
	/**
	 * 修改用户数据
	 */
	private void modifyUser(AbRequestParams params) {
		// The params argument shadows the field of the same name; the request uses whatever the
		// caller passed.
		abHttpUtil = AbHttpUtil.getInstance(this);
		abHttpUtil.post("http://api.example/index.php/?m=Api&c=Index&a=profile_edit", params, new AbStringHttpResponseListener() {

			private AbProgressDialogFragment dialog;

			// 开始执行前
			@Override
			public void onStart() {
				// Created here and dismissed in onFinish, so onFinish relies on onStart having run
				// first.
				dialog = AbDialogUtil.showProgressDialog(UserInfoActivity.this, 0, getString(R.string.global_modifying));
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(UserInfoActivity.this, error.getMessage());
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String response) {
				@SuppressWarnings("unchecked")
				Map<String, Object> maps = GsonUtil.fromJson(response, Map.class);
				// Gson parses a JSON boolean into a Boolean, so equals(true) holds only when
				// status is the literal true; otherwise statusMsg is shown as a toast.
				if (maps.get("status").equals(true)) {
					
					// result was parsed as a generic map, so it is turned back into JSON and
					// parsed again to get a typed User.
					String userMap = GsonUtil.toJson(maps.get("result"));
					
					User user = GsonUtil.fromJson(userMap, User.class);
					
					UserDao userdb = new UserDao(UserInfoActivity.this);
					userdb.startWritableDatabase(false);
					userdb.insertOrUpdate(user, false);
					userdb.closeDatabase();
					
					// 保存用户id
					FancSpUtil.save(UserInfoActivity.this, "uid",user.getUser_id()+"");
					
					// The edit dialog is closed only when it exists and reports itself as not
					// cancelable.
					if (showAlertDialog != null && !showAlertDialog.isCancelable()) {
						showAlertDialog.dismiss();
					}
					motifySuccess();
					// Reloads the views so the saved change appears without leaving the screen.
					init();
				} else {
					AbToastUtil.showToast(UserInfoActivity.this, maps.get("statusMsg").toString());
				}

			}

			// 结束执行后，不管成功或失败都会调用此处
			@Override
			public void onFinish() {
				// Closes the progress dialog opened in onStart whether the request succeeded or
				// failed.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 修改成功
	 */
    public void motifySuccess() {
    	// Shown after each successful profile update from modifyUser.
    	AbToastUtil.showToast(this, R.string.motify_success);
    }

}
