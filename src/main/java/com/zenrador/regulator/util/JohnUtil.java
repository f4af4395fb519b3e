/*
 * UI and network helpers for records and comments. getDialog opens a bottom input dialog, and its
 * submit button hands the text to discuss. If the server accepts the comment, discuss adds the
 * CommentModel to the RecordModel's comment list and refreshes the adapter. showImgDialog makes a
 * view open LookPic with a list of images and a start index. upload sends one locally stored
 * record with its text and image files as a multipart POST behind a progress dialog the user
 * cannot cancel. On success it deletes the local RecordModel row and hides the given view.
 */
package com.zenrador.regulator.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.CommentModel;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.ui.LookPic;
import com.zenrador.regulator.view.ResizeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

public class JohnUtil {
	/**
	 * ================================================
	 * 
	 *           开启聊天对话框
	 * 
	 * ================================================
	 */
	public static void getDialog(final Context context, final CommentModel model,
			final RecordModel recordModel, final AbRequestParams params,
			final BaseAdapter baseAdapter) {

		ResizeLayout resizeLayout = (ResizeLayout) LayoutInflater.from(context)
				.inflate(R.layout.input_dialog, null);
		final EditText text = (EditText) resizeLayout
				.findViewById(R.id.input_text);
		// The reply hint is set only when the comment has a parent username. Otherwise the
		// layout's own hint stays.
		if (!AbStrUtil.isEmpty(model.getParent_username())) {
			text.setHint("回复 ： " + model.getParent_username());
		}
		Button button = (Button) resizeLayout.findViewById(R.id.input_done);

		text.requestFocus();

		final Dialog dialog = new Dialog(context, R.style.iphone_progress_dialog);
		dialog.setContentView(resizeLayout);
		Window window = dialog.getWindow(); // 得到对话框
		WindowManager.LayoutParams wl = window.getAttributes();
		// Places the dialog at the bottom centre of the screen, just above where the keyboard will
		// appear.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 设置对话框显示的位置
		window.setAttributes(wl);
		dialog.show();

		// First runs after 300 ms, then every 300 ms until the dialog is showing. It then opens
		// the keyboard once and cancels the timer, ending its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				if (dialog.isShowing()) {
					AbAppUtil.showSoftInput(context);
					timer.cancel();
				}
			}
		}, 300, 300);

		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(boolean falg) {
				if (null != dialog
						&& falg == false
						&& dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					String string = text.getText().toString();
					// Empty input shows a toast and keeps the dialog open, so the user can go on
					// typing.
					if(AbStrUtil.isEmpty(text.getText().toString())){
						AbToastUtil.showToast(context, "评论内容不能为空.");
						return;
					}
					model.setContent(string);
					// This writes into the caller's params object, so data[content] stays in it
					// until it is overwritten by the next send.
					params.put("data[content]", string);
					discuss(params, context,baseAdapter,model,recordModel);
					// The dialog closes as soon as the request is sent, without waiting for the
					// server's answer.
					dialog.dismiss();
					AbAppUtil.closeSoftInput(context);
				}
			}
		});
	}
	
	private static void discuss(final AbRequestParams params,final Context context,final BaseAdapter baseAdapter,final CommentModel model,final RecordModel recordModel) {

		AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		String urlString = "http://api.backend.example/index.php/?m=Api&c=Bookthing&a=comment_add";
		httpUtil.post(urlString, params, new AbStringHttpResponseListener() {

					public void onStart() {
					}

					public void onSuccess(int statusCode, String content) {
						Map<String, Object> map = GsonUtil.fromJson(content,
								Map.class);
						if (map.get("status").equals(true)) {
							// Stores the id the server returned, so a reply can name this comment as its parent.
							// Only a saved comment joins the record's list.
							model.setId(String.valueOf(map.get("result")));
							recordModel.getComment().add(model);
							baseAdapter.notifyDataSetChanged();
						}
						// statusMsg is shown on both accepted and rejected replies.
						AbToastUtil.showToast(context, map.get("statusMsg").toString());
					}

					// 获取数据失败会调用这里
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(context, error.getMessage());
					}

					public void onFinish() {
					}
				});
	}
	
	/**
	 * ================================================
	 * 
	 *           开启点击图片事件
	 * 
	 * ================================================
	 */
	public static void showImgDialog(final Context context,final ArrayList<ImageModel> resource,final View image, final int imgPosition,
			final boolean flag) {
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						LookPic.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("resource", resource);
				// Bundle keys are matched exactly, so any reader must use these spellings,
				// including imgPostion.
				bundle.putInt("imgPostion", imgPosition);
				bundle.putBoolean("flag", flag);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * ================================================
	 * 
	 *           异步上传结果
	 * 
	 * ================================================
	 */
	
	
	public static void upload(final TextView linear,final int modelID,final Context context,final String projectID,final String stageID,final String spaceID, final String content, List<ImageModel> uploadPic){
		AsyncHttpClient httpUtil  = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("data[user_id]", FancSpUtil.getString(context, "uid"));
		params.put("data[project_id]", projectID);
		params.put("data[stage_model_id]", stageID);
		params.put("data[space_model_id]", spaceID);
		// has_img is "1" whenever the list is non-empty, even if none of the listed files exists
		// on disk.
		params.put("data[has_img]", uploadPic.size() > 0 ? "1" : "0");
		// The "flag" preference selects whether uname or qname is sent as the username.
		if(FancSpUtil.getBoolean(context, "flag")){
			params.put("data[username]", FancSpUtil.getString(context, "uname"));
		}else {
			params.put("data[username]", FancSpUtil.getString(context, "qname"));
		}
		
		if (uploadPic.size() > 0) {
			for(ImageModel img : uploadPic){
				File file = new File(img.getUrl());
				try {
					if (file.exists()) {
						// Each existing file is sent under its own file name as the part name.
						// Paths that no longer exist are skipped without notice.
						params.put(file.getName(), file);
					}
				} catch (FileNotFoundException e) {
				}
			}
		}
		
		// Empty text leaves out data[content], so the record is sent with images only.
		if (!AbStrUtil.isEmpty(content)) {
			params.put("data[content]", content);
		}
		httpUtil.post("http://api.backend.example/index.php/?m=Api&c=Bookthing&a=thing_add", params, new TextHttpResponseHandler() {

			private AbProgressDialogFragment mAlertDialog;

			@Override
			public void onStart() {
				// 开始执行前
				mAlertDialog = AbDialogUtil.showProgressDialog(context,
						0,
						context.getString(R.string.uploading));
				mAlertDialog.setCancelable(false);

			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the progress dialog is always
				// dismissed.
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();

					mAlertDialog = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Map<String, Object> map = GsonUtil.fromJson(responseBody,
						Map.class);
				if(map.get("status").equals(true)){
					AbToastUtil.showToast(context,R.string.upload_success);
					// The local record is deleted only after the server reports success. A failed
					// upload keeps the record so it can be sent again.
					DataSupport.delete(RecordModel.class,modelID);
					linear.setVisibility(View.GONE);
				}else{
					AbToastUtil.showToast(context,map.get("statusMsg").toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				AbToastUtil.showToast(context,
						throwable.getMessage());
			}

		});
	}
}
