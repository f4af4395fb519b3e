/*
 * Asks the server for the latest app version, stores the reply in the local LitePal database, and
 * posts a Handler message with what = 1 when the installed versionCode is lower. A later call to
 * downloadAPK reads that stored record and downloads its download_url, showing progress in a
 * single notification. It starts the system installer only if the downloaded archive has this
 * app's package name and the same signing certificates. showDialog is the yes/no prompt a caller
 * can show between the check and the download. The saved VersionModel is the shared state, so
 * downloadAPK does nothing until checkVersion has stored one.
 */
package com.zenrador.regulator.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.VersionModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class CheckVersionUtil {

	/**
	 * ============================================================
	 * 
	 * 效验版本的更新
	 * 
	 * ============================================================
	 */

	public static boolean checkVersion(final Context context, final Handler hand) {
		AbHttpUtil inst = AbHttpUtil.getInstance(context);
		String url = "http://api.backend.example/?m=Api&c=Index&a=version_jl";
		// The request is asynchronous, so the outcome arrives only through the Handler. The method
		// returns before any reply is parsed.
		inst.get(url, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> map = GsonUtil.fromJson(content,
						Map.class);
				// Only a status equal to boolean true goes on; any other reply, and any network
				// failure, ends silently.
				if (map.get("status").equals(true)) {

					VersionModel model = GsonUtil.fromJson(
							GsonUtil.toJson(map.get("result")), VersionModel.class);
					// Tries to overwrite the row with id 1 and gets back the number of rows
					// changed. On first run that is 0, so save inserts the row instead, which
					// keeps one version record for downloadAPK's findFirst to read.
					int upDate = model.update(1);
					if (upDate <= 0) {
						model.save();
					}

					int vision = getVersion(context);
					// A versionCode of -1 means the installed version could not be read, so no
					// prompt is raised. Example: installed 5 and server 6 sends message 1, while
					// installed 6 and server 6 sends nothing.
					if (vision != -1 && vision < model.getApp_version()) {
						Message msgMessage = new Message();
						msgMessage.what = 1;
						hand.sendMessage(msgMessage);
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}
		});
		// The return value is always false and says nothing about the check.
		return false;
	}

	public static int getVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		int versionCode = -1;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		// Any failure to read the package info leaves the -1 default, which callers treat as
		// unknown.
		return versionCode;
	}
	
	/**
	 * ============================================================
	 * 
	 *            对话框
	 * 
	 * ============================================================
	 */
	public static void showDialog(Context context,AbAlertDialogFragment.AbDialogOnClickListener clickListener){
		AbDialogUtil.showAlertDialog(context, "提示", "发现新版本,是否升级?", clickListener);
	}

	/**
	 * ============================================================
	 * 
	 *                        下载链接
	 * 
	 * ============================================================
	 */
	public static void downloadAPK(Context context) {
		// findFirst returns null until checkVersion has saved a record, and then no download
		// starts.
		final VersionModel model = DataSupport.findFirst(VersionModel.class);
		if(model!=null){
			try {
				downloadNotify(context, model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void downloadNotify(final Context context,
			final VersionModel model) throws Exception {
		String url = "";
		// A null or empty download URL means nothing is requested and no notification appears.
		if (!AbStrUtil.isEmpty(model.getDownload_url())) {
			url = model.getDownload_url();
			AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
			httpUtil.get(url, new AbFileHttpResponseListener() {

				// Both fields are set in onStart, and the other callbacks use them on the
				// assumption that onStart ran first.
				private NotificationManager notify;
				private Notification.Builder action;

				public void onStart() {
					notify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					action = new Notification.Builder(context);
				    action.setContentTitle("快装监理版")
				          .setContentText("下载中...")
				          .setSmallIcon(R.drawable.icon)
				          .setTicker("正在下载快装监理版...")
				          .setProgress(0, 0, false);
				    // Every update uses the same id, 37701, so each one replaces a single
				    // notification instead of adding new ones.
				    notify.notify(37701, action.build());
				}

				public void onFailure(int statusCode, String content,
						Throwable error) {
					action.setContentText("下载失败");
					action.setProgress(0, 0, false);
		            notify.notify(37701, action.build());
				}

				public void onProgress(int bytesWritten, int totalSize) {
					// The arguments are max, then current, then indeterminate. For example, 512 of
					// 2048 bytes shows a bar a quarter full.
					action.setProgress(totalSize, bytesWritten, false);
					notify.notify(37701, action.build());
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}

				@Override
				public void onSuccess(int statusCode, File file) {
					// A missing file or a signature mismatch is shown as a failed download, and
					// the installer never starts.
					if (file == null || !isSignedLikeSelf(context, file)) {
						action.setContentText("下载失败");
						action.setProgress(0, 0, false);
						notify.notify(37701, action.build());
						return;
					}
					action.setContentText("下载成功");
					notify.notify(37701, action.build());
					installApk(context, file);
				}

			});
		}
	}

	/**
	 * Returns true only when the archive's package name equals this app's and both sets of signing
	 * certificates are non-empty and equal. Any exception counts as false.
	 */
	private static boolean isSignedLikeSelf(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order. Own {A} and archive {A} match, but own {A} and archive
			// {A,B} do not.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	private static void installApk(Context context, File file) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// Opens a file Uri with the APK MIME type, so the system package installer handles it.
		i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
