/*
 * Tests of the screens that follow a download: HomeActivity's three tabs and their bottom buttons,
 * the lesson list with its ticks, the word-type list, and the settings. Each test downloads volume
 * 0 or 4 through the real list with downloadAndOpen, then opens the tab activities itself from the
 * Intents that the tab specs carry. Ticked lessons live in the SingleCourse singleton, which
 * outlives any activity, so setUp resets it. Word types and settings live in the settinglist
 * preferences.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tabs, the lesson list, the word types and the settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// The singleton survives between tests in one JVM, so without this the ticks from an
		// earlier test would leak in.
		SingleCourse.getInstance().initCourseSelectList(-1);  // a fresh process holds no ticks
	}

	/** Downloads the volume through the list and opens the HomeActivity that the list starts. */
	private static HomeActivity home(int position) {
		return open(HomeActivity.class, downloadAndOpen(position));
	}

	private static int image(Activity activity, int id) {
		// Compares the resource the drawable was created from, since two drawables can't be
		// compared directly.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int textColor(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	private static CheckBox tick(ListView lv, int row, int id) {
		return (CheckBox) lv.getChildAt(row).findViewById(id);
	}

	private static SharedPreferences settings(Activity activity) {
		return activity.getSharedPreferences("settinglist", Context.MODE_PRIVATE);
	}

	@Test
	public void tabsCarryThePositionAndBottomButtonsSwitchAndHighlight() {
		HomeActivity home = home(4);
		// The colours are read from resources so the test does not hard-code their values.
		int red2 = home.getResources().getColor(R.color.red2);
		int white = home.getResources().getColor(R.color.white);
		// Tab 0 is selected on start, so its button already shows the _p drawable.
		assertEquals(R.drawable.btn_monitor_p, image(home, R.id.btn_monitor_img));

		// Switching to tab 1 highlights its button and returns tab 0's button to the _n drawable
		// and white text.
		Intent types = tab(home, 1);
		assertEquals(TypeListActivity.class.getName(), types.getComponent().getClassName());
		assertEquals(4, types.getIntExtra("position", -1));
		assertEquals(R.drawable.btn_monitor_n, image(home, R.id.btn_monitor_img));
		assertEquals(R.drawable.btn_expert_p, image(home, R.id.btn_expert_img));
		assertEquals(red2, textColor(home, R.id.btn_expert_text));
		assertEquals(white, textColor(home, R.id.btn_monitor_text));

		assertEquals(SystemSetActivity.class.getName(), tab(home, 2).getComponent().getClassName());
		assertEquals(R.drawable.btn_mine_p, image(home, R.id.btn_mine_img));
		assertEquals(R.drawable.btn_expert_n, image(home, R.id.btn_expert_img));
		assertEquals(white, textColor(home, R.id.btn_expert_text));

		Intent lessons = tab(home, 0);
		assertEquals(CourseListActivity.class.getName(), lessons.getComponent().getClassName());
		// The position extra, here 4, travels from the list row through HomeActivity into each
		// tab's Intent.
		assertEquals(4, lessons.getIntExtra("position", -1));
		assertEquals(red2, textColor(home, R.id.btn_monitor_text));
	}

	@Test
	public void lessonListTicksLessonsAndStartsDictation() {
		CourseListActivity lessons = open(CourseListActivity.class, tab(home(0), 0));
		ListView lv = (ListView) lessons.findViewById(R.id.courselv);

		assertEquals("第一册上册", ((TextView) lessons.findViewById(R.id.title)).getText().toString());
		// Book 1, half 1 of the sample data has three lessons.
		assertEquals(3, lv.getCount());
		// Ticks lesson 3 and then lesson 1; the start button passes them in tap order, not row
		// order, as the expected coursenum list shows.
		tap(lv, 2);
		tap(lv, 0);
		assertEquals("第1课  天地人", ((TextView) lv.getChildAt(0).findViewById(R.id.kcks)).getText().toString());
		assertTrue(tick(lv, 0, R.id.kczt).isChecked());
		assertFalse(tick(lv, 1, R.id.kczt).isChecked());
		lessons.findViewById(R.id.btn_start).performClick();

		Intent ting = nextActivity();
		assertEquals(TingActivity.class.getName(), ting.getComponent().getClassName());
		assertEquals(Arrays.asList("3", "1"), ting.getStringArrayListExtra("coursenum"));
		// Position 0 gives booknum 0.
		assertEquals(0, ting.getIntExtra("booknum", -1));
	}

	@Test
	public void ticksAreKeptForTheVolumeAndClearedForAnother() {
		HomeActivity home = home(0);
		CourseListActivity lessons = open(CourseListActivity.class, tab(home, 0));
		ListView lv = (ListView) lessons.findViewById(R.id.courselv);
		tap(lv, 0);
		tap(lv, 1);
		tap(lv, 0);  // removed again
		// A second tap unticks, so only lesson 2 stays. Lessons are stored as strings, one more
		// than the row index.
		assertEquals(Arrays.asList("2"), SingleCourse.getInstance().getCourseSelectList());

		// A new lesson list for the same volume shows the ticks kept in SingleCourse, and tapping
		// row 2 appends lesson 3 after 2.
		CourseListActivity again = open(CourseListActivity.class, tab(home, 0));
		ListView lv2 = (ListView) again.findViewById(R.id.courselv);
		tap(lv2, 2);
		assertFalse(tick(lv2, 0, R.id.kczt).isChecked());
		assertTrue(tick(lv2, 1, R.id.kczt).isChecked());
		again.findViewById(R.id.btn_start).performClick();
		assertEquals(Arrays.asList("2", "3"), nextActivity().getStringArrayListExtra("coursenum"));

		// Opening another volume, position 4, clears the ticks, so start sends an empty list.
		CourseListActivity other = open(CourseListActivity.class, tab(home(4), 0));
		assertEquals("第三册上册", ((TextView) other.findViewById(R.id.title)).getText().toString());
		other.findViewById(R.id.btn_start).performClick();
		assertEquals(Arrays.asList(), nextActivity().getStringArrayListExtra("coursenum"));
	}

	@Test
	public void typeListTicksEveryTypeFirstAndStoresEachTap() {
		TypeListActivity types = open(TypeListActivity.class, tab(home(0), 1));
		ListView lv = (ListView) types.findViewById(R.id.typelistlv);
		SharedPreferences prefs = settings(types);

		// This volume has two word types, yet all ten TXieType_ keys start at 1, ticked.
		assertEquals(2, lv.getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(1, prefs.getInt("TXieType_" + i, -1));
		}
		tap(lv, 1);
		assertEquals("读读写写", ((TextView) lv.getChildAt(1).findViewById(R.id.txlx)).getText().toString());
		assertFalse(tick(lv, 1, R.id.txlxzt).isChecked());
		assertTrue(tick(lv, 0, R.id.txlxzt).isChecked());
		// An untick stores 0 under TXieType_1 at once, and the next tap restores 1.
		assertEquals(0, prefs.getInt("TXieType_1", -1));
		tap(lv, 1);
		assertEquals(1, prefs.getInt("TXieType_1", -1));
	}

	@Test
	public void aMissingVolumeFileLeavesTheListsEmpty() {
		HomeActivity home = home(0);
		// The file is deleted after HomeActivity opened, which shows that both lists read it each
		// time they are created and come up empty instead of failing.
		xmlFile("chineseRS11.xml").delete();

		CourseListActivity lessons = open(CourseListActivity.class, tab(home, 0));
		assertEquals(0, ((ListView) lessons.findViewById(R.id.courselv)).getCount());
		TypeListActivity types = open(TypeListActivity.class, tab(home, 1));
		assertEquals(0, ((ListView) types.findViewById(R.id.typelistlv)).getCount());
	}

	@Test
	public void settingsShowDefaultsAndStoreEachChoice() {
		Intent intent = tab(home(0), 2);
		SystemSetActivity set = open(SystemSetActivity.class, intent);
		assertTrue(((RadioButton) set.findViewById(R.id.rb_speed2)).isChecked());
		assertTrue(((RadioButton) set.findViewById(R.id.rb_space2)).isChecked());
		assertTrue(((RadioButton) set.findViewById(R.id.rb_male)).isChecked());

		set.findViewById(R.id.rb_speed4).performClick();
		set.findViewById(R.id.rb_space1).performClick();
		set.findViewById(R.id.rb_female).performClick();
		SharedPreferences prefs = settings(set);
		// Stored numbers need not match button indices: rb_speed4 stores 5, rb_space1 stores 1 and
		// rb_female stores 2.
		assertEquals(5, prefs.getInt("speed", -1));
		assertEquals(1, prefs.getInt("jiange", -1));
		assertEquals(2, prefs.getInt("yinse", -1));

		// A new activity on the same Intent reads the stored values back into its radio buttons.
		SystemSetActivity again = open(SystemSetActivity.class, intent);
		assertTrue(((RadioButton) again.findViewById(R.id.rb_speed4)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.rb_speed2)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_space1)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
	}
}
