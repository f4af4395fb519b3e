/*
 * Checks the project screen. Opening it starts a project picker, a chosen project fills the screen
 * with its members, rooms and stages, and cancelling the picker closes the screen. The picker's
 * result is handed back by hand through receiveResult.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrador.regulator.ui.MainActivity;
import com.zenrador.regulator.ui.ProjectInfoActivity;
import com.zenrador.regulator.ui.SelectProjectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ProjectInfoTest extends AppTestBase {

	// Pick a project, see its info, members, rooms and stages.
	@Test
	public void showsPickedProject() throws Exception {
		loggedInAs("1", "jianli");
		MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.project_info).performClick();
		ProjectInfoActivity info = next(main);
		// ProjectInfoActivity starts the picker as soon as it opens; the test then starts that
		// same intent itself.
		Intent pick = shadowOf(info).getNextStartedActivity();
		SelectProjectActivity select = start(pick);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = (ListView) select.findViewById(R.id.project_data_list);
		// Waits until the picker lists two rows, the first being the expected project.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("翠湖花园3栋1201", ((TextView) list.getChildAt(0)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(select.isFinishing());
		// Robolectric does not route the picker's result back to its caller, so the picker's
		// result code and intent are passed to the project screen here.
		shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TextView name = (TextView) info.findViewById(R.id.project_name);
		waitFor(() -> name.getText().length() > 0);
		assertTrue(name.getText().toString().startsWith("翠湖花园3栋1201"));
		String text = screenText(info.getWindow().getDecorView());
		// Each string must appear somewhere in the screen's text: member name with phone, room
		// with area, and stage with sub-stage.
		for (String s : new String[] {"王监理 13800000001", "张三 13800000002", "qquser", "客厅 35㎡", "主卧 18㎡", "水电阶段-水电开槽", "泥木阶段-木工吊顶"}) {
			assertTrue(s, text.contains(s));
		}
	}

	// Backing out of the project picker closes the project screen.
	@Test
	public void backingOutOfPickerCloses() throws Exception {
		loggedInAs("1", "jianli");
		ProjectInfoActivity info = start(new Intent(RuntimeEnvironment.getApplication(), ProjectInfoActivity.class));
		// A cancelled result with no data intent is enough to finish the project screen.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(info.isFinishing());
	}
}
