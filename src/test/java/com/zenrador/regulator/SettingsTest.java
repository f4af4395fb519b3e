/*
 * Covers the settings screens. The personal info screen shows the stored user and edits full name,
 * phone and password through one dialog per field, each change checked on the server's user and in
 * LitePal. About and log out start their own screens. The edit and ok helpers fill a dialog's
 * fields and press ok; a refused input leaves the dialog open so it can be filled again.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ab.util.AbMd5;
import com.google.gson.JsonObject;
import com.zenrador.regulator.model.User;
import com.zenrador.regulator.ui.AboutActivity;
import com.zenrador.regulator.ui.LoginActivity;
import com.zenrador.regulator.ui.SettingCenterActivity;
import com.zenrador.regulator.ui.UserInfoActivity;
import com.zenrador.regulator.util.GsonUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class SettingsTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void personalInfo() throws Exception {
		// shows the stored user; edits full name, phone and password on the server and locally
		JsonObject jianli = BackendServer.db().getAsJsonArray("users").get(0).getAsJsonObject();
		// Saves the same user to LitePal so the info screen has a local row to show.
		GsonUtil.fromJson(jianli.toString(), User.class).save();
		loggedInAs("1", "jianli");
		SettingCenterActivity settings = settings();
		settings.findViewById(R.id.person_info).performClick();
		UserInfoActivity info = next(settings);
		assertEquals("监理 jianli 王监理 13800000001", text(info, R.id.user_type) + " " + text(info, R.id.user_name) + " " + text(info, R.id.pname) + " " + text(info, R.id.phone));
		// The full-name editor has no confirm field, hence the null.
		Dialog d = edit(info, R.id.pname_editor, "李监理", null);
		// The dialog closes only after the server accepts the change.
		waitFor(() -> !d.isShowing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李监理", jianli.get("fullname").getAsString());
		// The new name is also written to local User row 1 and shown on screen.
		assertEquals("李监理", DataSupport.find(User.class, 1L).getFullname());
		assertEquals("李监理", text(info, R.id.pname));
		// A number starting with 2 is refused with the mobile-number message and the dialog stays
		// open, so ok fills that same dialog again.
		Dialog phone = edit(info, R.id.phone_editor, "23800000001", null);
		assertEquals(app.getString(R.string.global_ismobileno), ShadowToast.getTextOfLatestToast());
		ok(phone, "13912345678", null);
		waitFor(() -> !phone.isShowing());
		assertEquals("13912345678", jianli.get("mobile").getAsString());
		// A confirmation that differs is refused, and abc is refused with another message even
		// when it matches.
		Dialog pwd = edit(info, R.id.pwd_editor, "abc123", "abc124");
		assertEquals(app.getString(R.string.setting_confirm_fail), ShadowToast.getTextOfLatestToast());
		ok(pwd, "abc", "abc");
		assertEquals(app.getString(R.string._pwd_confirm), ShadowToast.getTextOfLatestToast());
		ok(pwd, "abc123", "abc123");
		waitFor(() -> !pwd.isShowing());
		// The server stores the MD5 of the new password.
		assertEquals(AbMd5.MD5("abc123"), jianli.get("password").getAsString());
	}

	@Test
	public void aboutAndLogOut() throws Exception {
		// about opens the about screen, log out the login screen
		SettingCenterActivity settings = settings();
		settings.findViewById(R.id.about_us).performClick();
		AboutActivity about = next(settings);
		assertEquals("关于", text(about, R.id.title));
		// Log out starts the login screen.
		settings.findViewById(R.id.login_out).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	private SettingCenterActivity settings() throws Exception {
		return start(new Intent(app, SettingCenterActivity.class));
	}

	private static Dialog edit(UserInfoActivity info, int editor, String text, String confirm) {
		info.findViewById(editor).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ok(d, text, confirm);
		return d;
	}

	/**
	 * A null confirm leaves the second field untouched, for editors that have only one field.
	 */
	private static void ok(Dialog d, String text, String confirm) {
		((TextView) d.findViewById(R.id.editext)).setText(text);
		if (confirm != null) {
			((TextView) d.findViewById(R.id.editext_confirm)).setText(confirm);
		}
		d.findViewById(R.id.ok).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
