/*
 * Checks two single rules. The first is JohnUtil.getDialog's comment box, driven with a hand-built
 * record and request parameters on a bare Activity. The second is LookPic when it is given an
 * empty photo list.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.ab.http.AbRequestParams;
import com.google.gson.JsonArray;
import com.zenrador.regulator.model.CommentModel;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.ui.LookPic;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.JohnUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

public class RulesTest extends AppTestBase {

	// The comment box refuses blank text, sends and keeps the rest.
	@Test
	public void commentBoxRefusesBlankText() throws Exception {
		// A plain Activity is enough to host the dialog.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RecordModel record = GsonUtil.fromJson("{\"id\":1,\"comment\":[]}", RecordModel.class);
		CommentModel comment = new CommentModel();
		comment.setParent_id("0");
		// The parameters sent with the comment name record 1 and user 1.
		AbRequestParams params = new AbRequestParams();
		params.put("data[info_id]", "1");
		params.put("data[user_id]", "1");
		// getDialog shows the input box; an accepted comment is added to the record's comment
		// list.
		JohnUtil.getDialog(a, comment, record, params, new ArrayAdapter<String>(a, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		EditText text = (EditText) d.findViewById(R.id.input_text);
		// Whitespace only counts as blank: a toast appears, the dialog stays open and the record
		// gets no comment.
		text.setText("  ");
		d.findViewById(R.id.input_done).performClick();
		assertEquals("评论内容不能为空.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertTrue(record.getComment().isEmpty());
		text.setText("已验收");
		// Real text closes the dialog at once, before the server's answer arrives.
		d.findViewById(R.id.input_done).performClick();
		assertFalse(d.isShowing());
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已验收", record.getComment().get(0).getContent());
		// The server's first record, id 1, now has exactly this one comment.
		JsonArray onServer = BackendServer.db().getAsJsonArray("records").get(0).getAsJsonObject().getAsJsonArray("comment");
		assertEquals(1, onServer.size());
		assertEquals("已验收", onServer.get(0).getAsJsonObject().get("content").getAsString());
	}

	// The photo viewer closes when it gets no photos.
	@Test
	public void photoViewerClosesWithoutPhotos() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookPic.class);
		// An empty list under the resource extra is enough to make the viewer finish on start.
		intent.putParcelableArrayListExtra("resource", new ArrayList<ImageModel>());
		assertTrue(start(intent).isFinishing());
	}
}
