/*
 * Tests the share screen's two tabs, the current user's shares and all shares, against the
 * backend. Shares are seeded through share, which copies the server's first record, appends it
 * with a new id and posts a share request over HTTP through post. The returned ids let later
 * checks find each share with server. Views are reached through the sliding tab view and the
 * pager's fragments, and pull gestures are faked by drag on the list's parent. Checks read the
 * server's shares, whose JSON objects the server changes in place.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.viewpagerindicator.HackyViewPager;
import com.zenrador.regulator.adapter.ImagePagerAdapter;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.ui.LookPic;
import com.zenrador.regulator.ui.MainActivity;
import com.zenrador.regulator.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.BackendServer;

public class ShareTest extends AppTestBase {

	// The two share tabs, like, comment, reply and a share's photos.
	@Test
	public void sharesListedLikedCommentedRepliedAndPhotosShown() throws Exception {
		// User 2's share; its id is kept to find it on the server later.
		String his = share("2", "张三的分享");
		share("1", "我的分享");
		// User 2 comments on his own share, and the returned comment id is later the expected
		// parent of the reply.
		String hisComment = post("comment_add", "data[info_id]", his, "data[user_id]", "2", "data[info_type]", "share", "data[content]", "欢迎参观");
		// A fixed addtime gives a known time label further down.
		server(his).addProperty("addtime", "2015-06-01 15:30:00");
		loggedInAs("1", "jianli");
		MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.decorate_share).performClick();
		ShareActivity a = next(main);
		// Tab 0 lists the current user's shares, and tab 1 lists all shares.
		ListView mine = list(a, 0), all = list(a, 1);
		waitFor(() -> mine.getChildCount() == 1 && all.getChildCount() == 2);
		assertTrue(screenText(mine).contains("我的分享"));
		assertFalse(screenText(mine).contains("张三的分享"));
		// Praising one's own share is refused with a toast.
		mine.getChildAt(0).findViewById(R.id.praise).performClick();
		assertEquals(a.getString(R.string.cannot_praise_forme), ShadowToast.getTextOfLatestToast());
		tab(a, 1).performClick();
		assertEquals(1, ((AbSlidingTabView) a.findViewById(R.id.mAbSlidingTabView)).getViewPager().getCurrentItem());
		assertTrue(screenText(all).contains("张三的分享"));
		// Child 1 of the all list is user 2's share, and its addtime shows as 6-1 15:30:0.
		assertEquals("6-1 15:30:0", ((TextView) all.getChildAt(1).findViewById(R.id.time_text)).getText().toString());
		all.getChildAt(1).findViewById(R.id.praise).performClick();
		waitFor(() -> "1".equals(((TextView) all.getChildAt(1).findViewById(R.id.praise_text)).getText().toString()));
		JsonObject s = server(his);
		// The server's like list records user 1.
		assertEquals("1", s.getAsJsonArray("like").get(0).getAsJsonObject().get("id").getAsString());
		all.getChildAt(1).findViewById(R.id.discuss).performClick();
		send("不错");
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Comment 0 is user 2's, so the new one is at index 1 and is shown as 我：不错.
		assertEquals("不错", field(s, 1, "content"));
		assertTrue(screenText(all.getChildAt(1)).contains("我：不错"));
		// Clicking one's own comment opens no new dialog, so the latest dialog is still the one
		// just used.
		Dialog sent = ShadowDialog.getLatestDialog();
		comment(all, 1).performClick();
		assertEquals(sent, ShadowDialog.getLatestDialog());
		comment(all, 0).performClick();
		// Clicking user 2's comment opens a reply box whose hint names the comment's author.
		assertEquals("回复 ： zhangsan", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_text)).getHint().toString());
		send("下周验收");
		waitFor(() -> s.getAsJsonArray("comment").size() == 3);
		// The reply is the third comment, made by user 1, with user 2's comment as its parent.
		assertEquals(hisComment, field(s, 2, "parent_id"));
		assertEquals("1", field(s, 2, "user_id"));
		// The photo strip's first child holds one view per image; clicking the second opens
		// LookPic at page 1 of 2.
		ViewGroup photos = (ViewGroup) ((ViewGroup) all.getChildAt(1).findViewById(R.id.share_scroll_img)).getChildAt(0);
		photos.getChildAt(1).performClick();
		LookPic pic = next(a);
		HackyViewPager pager = (HackyViewPager) pic.findViewById(R.id.pager);
		assertTrue(pager.getAdapter() instanceof ImagePagerAdapter);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	// Pull down to refresh (the list swiped before the answer), pull up for the next page and past the last one.
	@Test
	public void pullRefreshesAndLoadsNextPage() throws Exception {
		// Ten shares by user 2 fill the all tab's first load.
		for (int i = 0; i < 10; i++) {
			share("2", "分享" + i);
		}
		loggedInAs("1", "jianli");
		ShareActivity a = start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		tab(a, 1).performClick();
		ListView all = list(a, 1);
		waitFor(() -> all.getChildCount() > 0);
		// An eleventh share, added after the first load, is seen only after a refresh.
		share("2", "新的分享");
		// Pulls down, then swipes back up before the answer arrives; the refresh must still show
		// the new share.
		drag(all, 200);
		drag(all, -200);
		waitFor(() -> screenText(all).contains("新的分享"));
		// With eleven shares on the server the refreshed list holds ten, newest first, so 分享0 is
		// left for the next page.
		assertEquals(10, all.getAdapter().getCount());
		// Scrolls to the last row so the pull-up reaches the list's end.
		all.setSelection(9);
		waitFor(() -> all.getLastVisiblePosition() == 9);
		drag(all, -200);
		waitFor(() -> all.getAdapter().getCount() == 11);
		// The next page adds the single oldest share at index 10.
		assertEquals("分享0", ((RecordModel) all.getAdapter().getItem(10)).getContent());
		all.setSelection(10);
		waitFor(() -> all.getLastVisiblePosition() == 10);
		// Pulling past the last page sets 没有数据 on the page's second child, yet the page's screen
		// text does not include it and no rows are added.
		drag(all, -200);
		ViewGroup page = (ViewGroup) all.getParent().getParent();
		waitFor(() -> "没有数据".equals(((TextView) page.getChildAt(1)).getText().toString()));
		assertFalse(screenText(page).contains("没有数据"));
		assertEquals(11, all.getAdapter().getCount());
		// The current user has no shares, so the mine tab shows 没有数据.
		assertTrue(screenText((View) list(a, 0).getParent().getParent()).contains("没有数据"));
	}

	private static void drag(ListView list, int dy) {
		// Events go to the list's parent, which handles the pull gestures.
		View v = (View) list.getParent();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 250, 0));
		// Moves in 20 px steps from y 250. dy 200 gives moves at 270 through 450 and the up at
		// 450, while dy -200 runs from 230 down to 50.
		for (int y = 20; y <= Math.abs(dy); y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, 250 + Integer.signum(dy) * y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100, 250 + dy, 0));
	}

	private static View comment(ListView list, int i) {
		// The i-th comment view of row 1 in the list.
		return ((ViewGroup) list.getChildAt(1).findViewById(R.id.comment)).getChildAt(i);
	}

	private static void send(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_text)).setText(text);
		d.findViewById(R.id.input_done).performClick();
	}

	private static View tab(ShareActivity a, int i) {
		// Tab i is child i of the sliding tab view's first child, the tab strip.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.mAbSlidingTabView)).getChildAt(0)).getChildAt(i);
	}

	private static ListView list(ShareActivity a, int i) {
		AbSlidingTabView tabs = (AbSlidingTabView) a.findViewById(R.id.mAbSlidingTabView);
		// Reads the list from the pager's fragment for tab i, so that fragment's view must already
		// be created.
		return (ListView) ((FragmentPagerAdapter) tabs.getViewPager().getAdapter()).getItem(i).getView().findViewById(R.id.mListView);
	}

	private static String field(JsonObject share, int comment, String key) {
		return share.getAsJsonArray("comment").get(comment).getAsJsonObject().get(key).getAsString();
	}

	private static JsonObject server(String id) {
		// Linear search of the server's shares by id; returns null when none matches.
		for (Object s : BackendServer.db().getAsJsonArray("shares")) {
			if (((JsonObject) s).get("id").getAsString().equals(id)) {
				return (JsonObject) s;
			}
		}
		return null;
	}

	private static String share(String uid, String content) throws Exception {
		JsonObject r;
		// Holds the data object's lock so that reading the size and adding the record happen as
		// one step for any code locking the same object. With one seeded record, the first copy
		// gets id 2.
		synchronized (BackendServer.db()) {
			JsonArray records = BackendServer.db().getAsJsonArray("records");
			// A deep copy leaves the seeded record unchanged; the copy alone gets the two images.
			r = records.get(0).getAsJsonObject().deepCopy();
			r.addProperty("id", String.valueOf(records.size() + 1));
			r.addProperty("user_id", uid);
			r.add("image", JsonParser.parseString("[{\"url\":\"a.jpg\"},{\"url\":\"b.jpg\"}]"));
			records.add(r);
		}
		// Posts the share for the new record and returns the server's result, the share's id.
		return post("share", "data[thing_id]", r.get("id").getAsString(), "data[user_id]", uid, "data[content]", content);
	}

	private static String post(String a, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds key, value pairs, each URL-encoded and followed by &. An odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example/index.php/?m=Api&c=Bookthing&a=" + a).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			// Reads the whole body as one token, since \A matches only at the start; a false
			// status fails the test.
			JsonObject answer = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
			assertTrue(answer.get("status").getAsBoolean());
			return answer.get("result").getAsString();
		}
	}
}
