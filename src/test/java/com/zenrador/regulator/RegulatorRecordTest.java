/*
 * Exercises the supervision record list. It covers uploading a locally kept record, liking,
 * commenting and replying on another user's record, sharing and deleting one's own, and
 * RecordAdapter's row rules. Each test except adapterRules opens RegulatorRecordActivity through
 * open, which waits for the expected row count and keeps the ListView in the list field for row.
 * Checks read the server's records array, the same live JSON the server changes, so tests can also
 * edit it to steer the server's answers. Every test runs logged in as user 1, jianli.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrador.regulator.adapter.RecordAdapter;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.ui.RegulatorRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

public class RegulatorRecordTest extends AppTestBase {
	/**
	 * Set by open and read by row and the waits; null until open has run.
	 */
	private ListView list;

	@Before
	public void login() {
		// Runs before each test, so the screens and the adapter treat user 1 as the current user.
		loggedInAs("1", "jianli");
	}

	// a kept record shows with its upload button, which uploads it and drops the kept copy
	@Test
	public void uploadKeptRecord() throws Exception {
		// Writes a real 40 by 30 JPEG so that the kept record's image path points to a readable
		// file for the upload.
		File photo = new File(Environment.getExternalStorageDirectory(), "kept.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A kept record with one image, one room and one stage, parsed with Gson and saved through
		// LitePal so the screen lists it next to the server's one record.
		RecordModel kept = new Gson().fromJson("{user_id:'1',project_id:'1',project_name:'翠湖花园3栋1201',stage_model_id:'12',"
				+ "space_model_id:'102',img_num:'1',content:'本地记录',updatetime:'2015-06-02 10:00:00',flag:true,"
				+ "space:[{id:'102',space_name:'主卧',area:'18'}],stage_model:[{id:'12',name:'水电验收',parent_stage:'水电阶段'}]}", RecordModel.class);
		kept.setImage(Collections.singletonList(new ImageModel(photo.getPath())));
		kept.save();
		// Two rows: the kept record and the server's record.
		open(2);
		View row = row(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.upload).getVisibility());
		assertTrue(screenText(row).contains("本地记录"));
		row.findViewById(R.id.upload).performClick();
		// The upload is complete when the local copy has been deleted.
		waitFor(() -> DataSupport.findAll(RecordModel.class).isEmpty());
		JsonObject r = records().get(1).getAsJsonObject();
		// The uploaded record is appended after the seeded one, so it sits at index 1; content,
		// user and image count are joined into one string.
		assertEquals("本地记录|1|1", r.get("content").getAsString() + "|" + r.get("user_id").getAsString() + "|" + r.getAsJsonArray("image").size());
		// The same row view taken before the click now hides its upload button.
		assertEquals(View.GONE, row.findViewById(R.id.upload).getVisibility());
	}

	// like, comment and reply on another user's record; a comment the server refuses is not kept
	@Test
	public void likeCommentReply() throws Exception {
		// Only the seeded record is listed, and it belongs to another user, so its praise button
		// is shown.
		open(1);
		row(0).findViewById(R.id.praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject r = records().get(0).getAsJsonObject();
		// The server's like list records the current user's id, 1.
		assertEquals("1", r.getAsJsonArray("like").get(0).getAsJsonObject().get("id").getAsString());
		// One like, shown as 我 for oneself.
		assertEquals("1|我", text(row(0), R.id.praise_text) + "|" + text(row(0), R.id.praise_person_text));
		row(0).findViewById(R.id.discuss).performClick();
		send("好");
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A live reference into the server record, so later size checks see comments the server
		// adds.
		JsonArray comments = r.getAsJsonArray("comment");
		assertEquals("好|1", comments.get(0).getAsJsonObject().get("content").getAsString() + "|" + comments.get(0).getAsJsonObject().get("user_id").getAsString());
		((ViewGroup) row(0).findViewById(R.id.comment)).getChildAt(0).performClick();
		// The reply goes to the first comment, whose click just opened the reply dialog.
		send("再补充");
		waitFor(() -> comments.size() == 2);
		JsonObject reply = comments.get(1).getAsJsonObject();
		// The reply's parent_id is the first comment's id.
		assertEquals("再补充|" + comments.get(0).getAsJsonObject().get("id").getAsString(),
				reply.get("content").getAsString() + "|" + reply.get("parent_id").getAsString());
		// Removing the record from the server's data makes the next comment fail.
		records().remove(r);
		row(0).findViewById(R.id.discuss).performClick();
		send("没存上");
		waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The refused comment is not added, so the row still shows two comments.
		assertEquals(2, ((ViewGroup) row(0).findViewById(R.id.comment)).getChildCount());
	}

	// share and delete one's own server record
	@Test
	public void shareAndDeleteOwn() throws Exception {
		// An own record with id 50 for user 1, added straight into the server's data before the
		// screen opens.
		records().add(JsonParser.parseString("{id:'50',user_id:'1',username:'jianli',project_id:'1',stage_model_id:'21',space_model_id:'',"
				+ "content:'瓷砖铺贴中',addtime:'2015-06-03 08:00:00',updatetime:'2015-06-03 08:00:00',like:[],comment:[],image:[]}"));
		open(2);
		// Row 0 is the own record, whose share label still reads 分享.
		assertEquals("分享", text(row(0), R.id.share_text));
		row(0).findViewById(R.id.share).performClick();
		// Sharing asks for confirmation first, and so does deleting further down; the positive
		// button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A confirmed share adds one entry to the server's shares, and the label then turns to
		// 已分享.
		waitFor(() -> BackendServer.db().getAsJsonArray("shares").size() == 1);
		waitFor(() -> "已分享".equals(text(row(0), R.id.share_text)));
		row(0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete, only the seeded record with id 1 remains, both on screen and on the
		// server.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, records().size());
		assertEquals("1", records().get(0).getAsJsonObject().get("id").getAsString());
	}

	// likers joined with "我" for oneself; share/delete only on one's own, praise only on others'
	@Test
	public void adapterRules() {
		Gson gson = new Gson();
		// Built directly without the activity: row 0 belongs to user 2, and row 1 to user 1, the
		// logged-in user.
		RecordAdapter adapter = new RecordAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				gson.fromJson("{user_id:'2',username:'zhangsan',share_count:'0',updatetime:'2015-06-01 15:30:00',like_num:3,like:[{username:'A'},{username:'jianli'},{username:'B'}]}", RecordModel.class),
				gson.fromJson("{user_id:'1',username:'jianli',share_count:'0'}", RecordModel.class)));
		View other = adapter.getView(0, null, null), own = adapter.getView(1, null, null);
		// Likers are joined with 、 and the own username jianli becomes 我. The like count comes
		// from like_num, 3. updatetime 2015-06-01 15:30:00 shows as 6-1 15:30:0, with month, day
		// and seconds lacking leading zeros.
		assertEquals("A、我、B|3|6-1 15:30:0", text(other, R.id.praise_person_text) + "|" + text(other, R.id.praise_text) + "|" + text(other, R.id.time_text));
		// Each vis result starts with a space, so three views read as one string.
		assertEquals(" GONE GONE VISIBLE", vis(other, R.id.share) + vis(other, R.id.delete) + vis(other, R.id.praise));
		assertEquals(" VISIBLE VISIBLE GONE", vis(own, R.id.share) + vis(own, R.id.delete) + vis(own, R.id.praise));
	}

	private void open(int rows) throws Exception {
		// setupActivity runs create, start and resume, which starts loading the list.
		RegulatorRecordActivity a = Robolectric.setupActivity(RegulatorRecordActivity.class);
		list = a.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	private View row(int i) {
		// Builds a new row view from the adapter with no view to reuse, so it reflects the current
		// data rather than the list's on-screen child.
		return list.getAdapter().getView(i, null, list);
	}

	private static void send(String words) {
		// Fills and confirms the most recent dialog, which is the comment or reply box.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_text)).setText(words);
		input.findViewById(R.id.input_done).performClick();
	}

	private static JsonArray records() {
		return BackendServer.db().getAsJsonArray("records");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String vis(View row, int id) {
		// Any state other than VISIBLE, including INVISIBLE, reads as GONE.
		return row.findViewById(id).getVisibility() == View.VISIBLE ? " VISIBLE" : " GONE";
	}
}
