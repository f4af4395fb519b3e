/*
 * Drives the login screen under Robolectric against the backend, whose data BackendServer.db()
 * exposes as a JSON object the tests can read and edit. The flows covered are the update prompt
 * and its download, no prompt for an equal version, password login, third-party login through
 * ShareSDK, and the random-account shortcut. Each test starts the launcher intent and clicks views
 * by id. It then checks toasts, the next started screen, the uid and uname in shared preferences,
 * the LitePal User row and the server's user entries. Two helpers compare the next started screen
 * and look up a server user by name.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ab.util.AbMd5;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.model.VersionModel;
import com.zenrador.regulator.ui.LoginActivity;
import com.zenrador.regulator.ui.MainActivity;
import com.zenrador.regulator.ui.PerfectUserActivity;
import com.zenrador.regulator.ui.RandomAccountActivity;
import com.zenrador.regulator.util.FancSpUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class LoginTest extends AppTestBase {

	/**
	 * Application context, used to reach the notification service, string resources and shared
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startAndUpdate() throws Exception {
		// launcher opens the login screen, offers the newer version, refuses the downloaded unsigned archive
		LoginActivity login = start(launcherIntent());
		// The title and the password, shortcut and login_weixin buttons are all on screen before
		// the update check's dialog appears.
		assertEquals("登录", ((TextView) login.findViewById(R.id.title)).getText().toString());
		assertTrue(login.findViewById(R.id.login).isShown() && login.findViewById(R.id.login_shortcut).isShown() && login.findViewById(R.id.login_weixin).isShown());
		// The version check answers asynchronously, so the dialog is awaited rather than read at
		// once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,是否升级?", shadowOf(prompt).getMessage().toString());
		// Accepting the prompt starts the download, whose progress is reported through
		// notifications.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> seen = new ArrayList<>();
		// Polls for at most 500 rounds of 20 ms, about ten seconds, and stops once a notification
		// with progress max 0 and the failure text has been recorded.
		for (int i = 0; i < 500 && !seen.contains("0:下载失败"); i++, Thread.sleep(20)) {
			// Runs main-looper tasks one at a time and records every notification after each one,
			// so short-lived progress states between tasks are not lost. Each entry reads
			// max:text, for example 10:下载中....
			while (!looper.isIdle()) {
				looper.runOneTask();
				for (Notification n : nm.getAllNotifications()) {
					seen.add(n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) + ":" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
			}
		}
		// Passing the seen list as the message means a missing in-progress state reports what was
		// observed.
		assertTrue(seen.toString(), seen.contains("10:下载中..."));
		looper.idle();
		// After the looper is drained, the first notification has settled on the failure text.
		assertEquals("下载失败", nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No activity is started from the login screen after the failed download.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noPromptForSameVersion() throws Exception {
		// only a strictly higher server version prompts
		BackendServer.db().getAsJsonObject("version").addProperty("app_version", "1");
		start(launcherIntent());
		// Waits until the version answer is stored locally, then idles the main looper so any
		// dialog it would post has already run.
		waitFor(() -> DataSupport.findFirst(VersionModel.class) != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void passwordLogin() throws Exception {
		// empty name/password and wrong password are refused; jianli logs in and is remembered
		LoginActivity login = start(launcherIntent());
		// With both fields empty, the name check answers first.
		login.findViewById(R.id.login).performClick();
		assertEquals(app.getString(R.string.uname_not_null), ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.uname)).setText("jianli");
		// With a name but no password, the password check answers.
		login.findViewById(R.id.login).performClick();
		assertEquals(app.getString(R.string.pwd_not_null), ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.upwd)).setText("654321");
		login.findViewById(R.id.login).performClick();
		// A wrong password yields the server's error toast, awaited because the answer arrives
		// asynchronously.
		waitFor(() -> "账号或密码错误.".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) login.findViewById(R.id.upwd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// A successful login finishes the login screen once the answer arrives.
		waitFor(login::isFinishing);
		assertNext(login, MainActivity.class);
		// The server's user id 1 and the name go to shared preferences, and a User row with id 1
		// is saved in LitePal.
		assertEquals("1", FancSpUtil.getString(app, "uid"));
		assertEquals("jianli", FancSpUtil.getString(app, "uname"));
		assertEquals("jianli", DataSupport.find(User.class, 1L).getUsername());
	}

	@Test
	public void qqLogin() throws Exception {
		// a bound openid enters the main menu; a new one completes its account first
		Platform qq = ShareSDK.getPlatform(app, QQ.NAME);
		// Seeds the QQ platform's stored account with an openid and nickname, which the login then
		// reads.
		qq.getDb().putUserId("qq-openid-1");
		qq.getDb().putUserName("QQ昵称");
		LoginActivity login = start(launcherIntent());
		// The login_weixin button starts the QQ login; openid qq-openid-1 is bound to the server
		// user whose id becomes uid 3.
		login.findViewById(R.id.login_weixin).performClick();
		waitFor(login::isFinishing);
		assertNext(login, MainActivity.class);
		assertEquals("3", FancSpUtil.getString(app, "uid"));
		// An openid that no server user has leads to PerfectUserActivity instead, carrying the
		// openid as the openID extra.
		qq.getDb().putUserId("qq-openid-new");
		LoginActivity again = start(launcherIntent());
		again.findViewById(R.id.login_weixin).performClick();
		waitFor(again::isFinishing);
		PerfectUserActivity perfect = next(again);
		assertEquals("qq-openid-new", perfect.getIntent().getStringExtra("openID"));
		// Submitting with an empty name is refused with the same message as on the login screen.
		perfect.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.uname_not_null), ShadowToast.getTextOfLatestToast());
		((TextView) perfect.findViewById(R.id.uname)).setText("newqq");
		((TextView) perfect.findViewById(R.id.upwd)).setText("abc123");
		perfect.findViewById(R.id.submit).performClick();
		waitFor(perfect::isFinishing);
		assertNext(perfect, MainActivity.class);
		// The new account is stored on the server with the openid and the MD5 of its password, and
		// its assigned user_id becomes the local uid.
		JsonObject user = serverUser("newqq");
		assertEquals("qq-openid-new", user.get("openid").getAsString());
		assertEquals(AbMd5.MD5("abc123"), user.get("password").getAsString());
		assertEquals(user.get("user_id").getAsString(), FancSpUtil.getString(app, "uid"));
	}

	@Test
	public void shortcutLogin() throws Exception {
		// a random account is shown and entered
		LoginActivity login = start(launcherIntent());
		// Opens the random-account screen, which asks the server for a generated account.
		login.findViewById(R.id.login_shortcut).performClick();
		RandomAccountActivity random = next(login);
		TextView name = random.findViewById(R.id.random_username);
		// The label starts with the random_username resource text; more than four characters is
		// taken as the generated name having been appended.
		waitFor(() -> name.getText().length() > 4);
		// Strips the resource labels to get the bare name and password.
		String uname = name.getText().toString().replace(app.getString(R.string.random_username), "");
		String pwd = ((TextView) random.findViewById(R.id.random_password)).getText().toString().replace(app.getString(R.string.random_password), "");
		// The server already holds this account, with the MD5 of the shown password, before enter
		// is pressed.
		assertEquals(AbMd5.MD5(pwd), serverUser(uname).get("password").getAsString());
		random.findViewById(R.id.enter).performClick();
		assertNext(random, MainActivity.class);
		// Entering saves the account as local User row 1 and in shared preferences.
		assertEquals(uname, DataSupport.find(User.class, 1L).getUsername());
		assertEquals(uname, FancSpUtil.getString(app, "uname"));
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call checks one
	 * started screen and a second call sees the following one.
	 */
	private static void assertNext(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Linear scan of the server's users by username; the first match is returned, and a missing
	 * name fails the test with an AssertionError naming it.
	 */
	private static JsonObject serverUser(String name) {
		for (JsonElement u : BackendServer.db().getAsJsonArray("users")) {
			if (name.equals(u.getAsJsonObject().get("username").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + name);
	}
}
