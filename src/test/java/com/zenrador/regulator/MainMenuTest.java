/*
 * Checks the main menu while logged in as user 1, jianli. Each entry's click must start its
 * screen, and the back key needs two presses within two seconds to close the app together with a
 * screen it opened.
 */
package com.zenrador.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.zenrador.regulator.ui.MainActivity;
import com.zenrador.regulator.ui.ProjectInfoActivity;
import com.zenrador.regulator.ui.RegulatorRecordActivity;
import com.zenrador.regulator.ui.SettingCenterActivity;
import com.zenrador.regulator.ui.ShareActivity;
import com.zenrador.regulator.ui.WriteRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainMenuTest extends AppTestBase {

	/**
	 * Calls loggedInAs before starting, so the menu opens as a logged-in user.
	 */
	private MainActivity main() throws Exception {
		loggedInAs("1", "jianli");
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@Test
	public void opensTheFiveScreens() throws Exception {
		// each main-menu entry starts its screen
		MainActivity main = main();
		// Entries and screens are parallel arrays; index i of one matches index i of the other.
		int[] entries = {R.id.setting, R.id.reg_record, R.id.decorate_share, R.id.write_record, R.id.project_info};
		Class<?>[] screens = {SettingCenterActivity.class, RegulatorRecordActivity.class, ShareActivity.class, WriteRecordActivity.class, ProjectInfoActivity.class};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// Each click queues one intent, and it is consumed here in order, so the queue stays
			// aligned with i.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		// the first back warns, a second one within two seconds closes the open screens
		MainActivity main = main();
		// Opens settings first, so the exit can be seen to finish it as well.
		main.findViewById(R.id.setting).performClick();
		Activity settings = next(main);
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Advances the main looper's clock by two seconds so the first press's window has run out.
		// The next press then counts as a first press again and shows a second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing() && settings.isFinishing());
	}

	private static void back(Activity activity) {
		// Only the key-down event is dispatched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
