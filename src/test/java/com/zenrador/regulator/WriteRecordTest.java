/*
 * Drives WriteRecordActivity under Robolectric as a logged-in user with external storage mounted,
 * clicking its views and returning results for the activities it starts. Each picker is started
 * from the intent the activity asked for. A list row is clicked in it, and its result is handed
 * back with receiveResult, recursing for two-level pickers. Photos are real JPEGs written to disk,
 * reached either through a fake content cursor (album) or the camera's EXTRA_OUTPUT path. The
 * tests then check the backend's records array, the LitePal RecordModel table, toasts and the next
 * started activity, all on the activity that open() builds first.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.ui.LookPic;
import com.zenrador.regulator.ui.RegulatorRecordActivity;
import com.zenrador.regulator.ui.SelectDecorateProgressActivity;
import com.zenrador.regulator.ui.WriteRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

public class WriteRecordTest extends AppTestBase {
	private WriteRecordActivity w;

	@Before
	public void open() {
		loggedInAs("1", "jianli");
		// Storage is marked mounted before the activity is built, because the photo files these
		// tests write live under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		w = Robolectric.setupActivity(WriteRecordActivity.class);
	}

	// write a record (project, progress+stage left early then picked, room, album+camera photos, an album pick
	// with no file, view, delete one) and publish on Wi-Fi
	@Test
	public void writeAndPublishOnWifi() throws Exception {
		pickProjectAndProgress();
		w.findViewById(R.id.decorate_progress).performClick();
		// The progress picker is started from the intent the click asked for, then left with back.
		// receiveResult is never called for it, so w gets no result, and its controller is taken
		// through destroy.
		ActivityController<SelectDecorateProgressActivity> left = Robolectric.buildActivity(SelectDecorateProgressActivity.class, shadowOf(w).getNextStartedActivity()).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Runs main-looper tasks due within the next 600 ms, so delayed posts from the click or
		// the closing picker run before the room click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		w.findViewById(R.id.house_type).performClick();
		// Row 1 of the room picker is expected to read "主卧 18㎡".
		pick(w, 1);
		assertEquals("主卧 18㎡", text(R.id.house_type_text));
		// No cursor is registered for gallery/8, so the activity cannot resolve a file path and
		// should toast "file not found on the storage card".
		shadowOf(w).receiveResult(ask(R.id.choose_album), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/8")));
		assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());
		File album = new File(Environment.getExternalStorageDirectory(), "album.jpg");
		jpeg(album);
		Uri uri = Uri.parse("content://gallery/7");
		// The fake cursor gives column index 0 for any column and album.jpg's path for any string,
		// so whichever column the activity reads resolves to the file written above.
		shadowOf(w.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndex(String c) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int i) { return album.getPath(); }
			public void deactivate() {}
		});
		shadowOf(w).receiveResult(ask(R.id.choose_album), Activity.RESULT_OK, new Intent().setData(uri));
		camera();
		// One album photo and one camera photo plus the last tile, which ask() clicks to open the
		// chooser, give 3 tiles.
		assertEquals(3, tiles().size());
		tiles().get(1).findViewById(R.id.mImageView1).performClick();
		LookPic look = next(w);
		// The viewer pages only the 2 photos, not the chooser tile.
		assertEquals(2, ((ViewPager) look.findViewById(R.id.pager)).getAdapter().getCount());
		// mImageView2 on the first photo removes it, leaving one photo and the chooser tile.
		tiles().get(0).findViewById(R.id.mImageView2).performClick();
		assertEquals(2, tiles().size());
		((EditText) w.findViewById(R.id.depict)).setText("主卧水电验收");
		// A connected Wi-Fi network lets publish go straight to upload, with none of the prompt
		// that keepOnMobileData answers.
		shadowOf((ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		w.findViewById(R.id.toolbar_right_frame).performClick();
		// 2 records: the backend already holds one, as keepOnMobileData's count of 1 shows, plus
		// this publish.
		waitFor(() -> BackendServer.db().getAsJsonArray("records").size() == 2 && w.isFinishing());
		JsonObject r = BackendServer.db().getAsJsonArray("records").get(1).getAsJsonObject();
		// The fields are joined into one string so a single assertion shows them all. The image
		// count is 1 after the deletion.
		assertEquals("主卧水电验收|1|12|102|1", r.get("content").getAsString() + "|" + r.get("project_id").getAsString() + "|"
				+ r.get("stage_model_id").getAsString() + "|" + r.get("space_model_id").getAsString() + "|" + r.getAsJsonArray("image").size());
		assertEquals(RegulatorRecordActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	// on mobile data, publish asks; "保存到本地" keeps the record on the phone
	@Test
	public void keepOnMobileData() throws Exception {
		pickProjectAndProgress();
		// No network is set here, so publish runs against Robolectric's default active network and
		// shows the AbDialog prompt.
		camera();
		((EditText) w.findViewById(R.id.depict)).setText("先存本地");
		w.findViewById(R.id.toolbar_right_frame).performClick();
		View dialog = w.getSupportFragmentManager().findFragmentByTag("AbDialog").getView();
		dialog.findViewById(R.id.cancel).performClick();
		List<RecordModel> kept = DataSupport.findAll(RecordModel.class);
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).isFlag());
		assertEquals("先存本地", kept.get(0).getContent());
		// The kept image URL is a local path, and the photo file must still be there for a later
		// upload.
		assertTrue(new File(kept.get(0).getImage().get(0).getUrl()).exists());
		// Still only the backend's existing record, so nothing was uploaded.
		assertEquals(1, BackendServer.db().getAsJsonArray("records").size());
		assertEquals(RegulatorRecordActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	// a record kept with text only uploads from the site records list with no photo
	@Test
	public void keepTextOnlyThenUpload() throws Exception {
		pickProjectAndProgress();
		((EditText) w.findViewById(R.id.depict)).setText("客厅开槽复查");
		w.findViewById(R.id.toolbar_right_frame).performClick();
		w.getSupportFragmentManager().findFragmentByTag("AbDialog").getView().findViewById(R.id.cancel).performClick();
		ListView list = ((RegulatorRecordActivity) next(w)).findViewById(R.id.mListView);
		// Two rows, the locally kept record among them. Row 0 is the one whose upload button is
		// clicked below.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The row is built once with no convertView, so the visibility check at the end reads the
		// same view the click went to.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.upload).performClick();
		// The upload is done once the local table is empty again.
		waitFor(() -> DataSupport.findAll(RecordModel.class).isEmpty());
		JsonObject r = BackendServer.db().getAsJsonArray("records").get(1).getAsJsonObject();
		assertEquals("客厅开槽复查|0|上传成功", r.get("content").getAsString() + "|" + r.getAsJsonArray("image").size() + "|" + ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row.findViewById(R.id.upload).getVisibility());
	}

	// missing project, progress, content, and no network each toast
	@Test
	public void publishRules() throws Exception {
		// Each click fixes one more missing field, and the toasts must come in this order:
		// project, progress, content, network.
		w.findViewById(R.id.toolbar_right_frame).performClick();
		assertEquals(w.getString(R.string.please_select_project), ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.select_project).performClick();
		pick(w, 0);
		w.findViewById(R.id.toolbar_right_frame).performClick();
		assertEquals(w.getString(R.string.please_select_progress), ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.decorate_progress).performClick();
		// Two levels: row 0 in the progress picker, then row 0 in the stage picker it opens.
		pick(w, 0, 0);
		w.findViewById(R.id.toolbar_right_frame).performClick();
		assertEquals(w.getString(R.string.please_select_content), ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.depict)).setText("内容");
		// A null active network stands for no connection at all.
		shadowOf((ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		w.findViewById(R.id.toolbar_right_frame).performClick();
		assertEquals(w.getString(R.string.check_network_state), ShadowToast.getTextOfLatestToast());
	}

	private void pickProjectAndProgress() throws Exception {
		w.findViewById(R.id.select_project).performClick();
		pick(w, 0);
		assertEquals("翠湖花园3栋1201", text(R.id.select_project_text));
		w.findViewById(R.id.decorate_progress).performClick();
		pick(w, 0, 1);
		assertEquals("水电阶段-水电验收", text(R.id.decorate_progress_text));
	}

	/**
	 * Finishes one picker chain. It takes the intent from the last activity started by from,
	 * starts it, waits for its list adapter, clicks row rows[0] and recurses with the rest when
	 * that click opened a deeper picker. It then forwards the finished picker's result back to
	 * from. pick(w, 0, 1): row 0 of the progress picker opens the stage picker, whose row 1
	 * returns to the progress picker, whose result then reaches w.
	 */
	private static void pick(Activity from, int... rows) throws Exception {
		Intent asked = shadowOf(from).getNextStartedActivity();
		Activity a = start(asked);
		ListView list = a.findViewById(R.id.project_data_list);
		// The list fills after delayed posts, so the clock is advanced before polling for the
		// adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> list.getAdapter() != null);
		// A null view is enough for performItemClick. Position and id are both the row index.
		list.performItemClick(null, rows[0], rows[0]);
		if (rows.length > 1) {
			pick(a, Arrays.copyOfRange(rows, 1, rows.length));
		}
		assertTrue(a.isFinishing());
		shadowOf(from).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/**
	 * Opens the photo chooser from the last tile and presses button in the popup. The intent w
	 * then started is returned so the caller can answer it with receiveResult.
	 */
	private Intent ask(int button) {
		List<View> t = tiles();
		t.get(t.size() - 1).findViewById(R.id.mImageView1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(w).getNextStartedActivity();
	}

	private void camera() throws Exception {
		Intent cam = ask(R.id.choose_cam);
		// The camera returns its photo in the EXTRA_OUTPUT file and not in the result intent, so a
		// real JPEG is written there before RESULT_OK arrives with null data.
		jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(w).receiveResult(cam, Activity.RESULT_OK, null);
	}

	private static void jpeg(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40×30 JPEG at quality 90 gives a small file that image decoders can read.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Flattens the two-level image grid row by row, so index 0 is the first photo and the last
	 * index is the chooser tile.
	 */
	private List<View> tiles() {
		ViewGroup rows = w.findViewById(R.id.share_scroll_img);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) {
				out.add(((ViewGroup) rows.getChildAt(i)).getChildAt(j));
			}
		}
		return out;
	}

	private String text(int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}
}
