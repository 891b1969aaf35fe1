/*
 * Tests of launch and exit: the launcher's stored states shown as row buttons, view recycling in
 * the list's adapter, and the back key, whose negative dialog button finishes both the list and
 * the launcher beneath it.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start the app, the volume list, quit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void eachRowShowsWhetherItsFileIsPresentOrServed() throws Exception {
		// Row 4 shows xztb_3 even though the file is also served, because the launcher checks for
		// the local file first.
		keep("chineseRS31.xml");  // served and present
		// chineseRS62.xml belongs to row 11; a local file counts even though the server lacks it.
		Files.writeString(xmlFile("chineseRS62.xml").toPath(), "<book/>");  // present only

		SimpleAdapterActivity activity = startApp();

		assertTrue(xmlFile("versioninfo.xml").exists());
		assertEquals(12, list(activity).getCount());
		for (int i = 0; i < 12; i++) {
			// Apart from the kept files, only row 0 is served by the sample data, so it alone
			// shows xztb_4 and every other row shows xztb_1.
			int expected = i == 4 || i == 11 ? R.drawable.xztb_3 : i == 0 ? R.drawable.xztb_4 : R.drawable.xztb_1;
			assertEquals("row " + i, expected, rowButton(activity, i));
		}
		TextView row = (TextView) list(activity).getChildAt(4).findViewById(R.id.kbcs);
		assertEquals("三年级上册", row.getText().toString());
	}

	@Test
	public void aRecycledRowShowsItsOwnVolume() {
		SimpleAdapterActivity activity = startApp();
		ListView lv = list(activity);

		// Passing row 0's view as convertView checks that getView overwrites both the name and the
		// button background for position 1.
		View row = activity.adapter.getView(1, lv.getChildAt(0), lv);  // as the list reuses row 0 for 1
		assertEquals("一年级下册", ((TextView) row.findViewById(R.id.kbcs)).getText().toString());
		assertEquals(R.drawable.xztb_1, shadowOf(row.findViewById(R.id.xztb).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backKeyAsksThenFinishesBothActivities() {
		SimpleAdapterActivity activity = startApp();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
		// The negative button is the one that quits; the launcher is reached through its static
		// field.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> activity.isFinishing());

		assertTrue(EnterActivity.enterActivity.isFinishing());
	}
}
