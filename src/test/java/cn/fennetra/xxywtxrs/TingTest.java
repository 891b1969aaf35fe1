/*
 * Tests of dictation. setUp downloads volume 0, opens HomeActivity and picks a 5 s gap in the
 * settings. dictate then unticks word types, ticks lessons, presses start and builds TingActivity
 * from the Intent it started. Robolectric records the service request but does not run it, so
 * startService builds TXieService from that Intent by hand. tearDown destroys the activity and the
 * service and joins the service's worker thread, read from its private ctrTime field, so no run
 * outlives its test. Progress is read from TingActivity's text views and from TXieService's static
 * fields.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Dictation, from the course list's start button through TXieService to "听写结束". */
@RunWith(RobolectricTestRunner.class)
public class TingTest {
	private HomeActivity home;
	private ActivityController<TingActivity> ting;
	private ServiceController<TXieService> service;

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		SingleCourse.getInstance().initCourseSelectList(-1);  // a fresh process holds no ticks
		home = open(HomeActivity.class, downloadAndOpen(0));
		open(SystemSetActivity.class, tab(home, 2)).findViewById(R.id.rb_space1).performClick();  // 5 s gap
	}

	@After
	public void tearDown() throws Exception {
		// Skips an activity that the test has already destroyed.
		if (ting != null && !ting.get().isDestroyed()) {
			ting.destroy();
		}
		if (service != null) {
			// Read before destroy, so join waits on this run's thread.
			Thread run = worker();
			service.destroy();
			run.join();
		}
	}

	private Thread worker() throws Exception {
		Field f = TXieService.class.getDeclaredField("ctrTime");
		f.setAccessible(true);
		// Null when no run was started, as with a missing book file.
		return (Thread) f.get(service.get());
	}

	/** Unticks the given word types, ticks the given lessons and presses start. */
	private TingActivity dictate(int[] typesOff, int... lessons) {
		ListView types = (ListView) open(TypeListActivity.class, tab(home, 1)).findViewById(R.id.typelistlv);
		for (int row : typesOff) {
			tap(types, row);
		}
		CourseListActivity list = open(CourseListActivity.class, tab(home, 0));
		for (int row : lessons) {
			tap((ListView) list.findViewById(R.id.courselv), row);
		}
		list.findViewById(R.id.btn_start).performClick();
		ting = Robolectric.buildActivity(TingActivity.class, nextActivity()).setup();
		service = startService();
		return ting.get();
	}

	/** The host's part: starts the service that the app asked for. */
	private static ServiceController<TXieService> startService() {
		// Takes the start request that TingActivity queued; null would mean the app never asked
		// for the service.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		// create, then onStartCommand with flags 0 and start id 1, as a first start would be
		// delivered.
		return Robolectric.buildService(TXieService.class, intent).create().startCommand(0, 1);
	}

	private static Intent stoppedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(intent);
		return intent;
	}

	private static String text(TingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void showsWord(TingActivity activity, String word) {
		idleUntil(() -> word.equals(text(activity, R.id.singlewordView)));
	}

	private static void press(TingActivity activity, int id, String shown) {
		activity.findViewById(id).performClick();
		assertEquals(shown, text(activity, R.id.singlewordView));
	}

	@Test
	public void wordsOfTickedLessonsAndTypesInFileOrder() {
		// Unticks type row 1 and ticks lessons 2 and then 1, yet the words come in file order with
		// lesson 1's words first: 天 地, then 金 木.
		TingActivity activity = dictate(new int[] {1}, 1, 0);

		idleUntil(() -> !text(activity, R.id.wordView).isEmpty());
		assertEquals("天\n地\n金\n木\n听写结束\n", text(activity, R.id.wordView));
	}

	@Test
	public void partWritingMarksShowAsGetViewStringGives() {
		// Lesson 3 with every type ticked gives the mark, shown in the word view as it is,
		// followed by its word.
		TingActivity activity = dictate(new int[0], 2);

		showsWord(activity, "氵");
		assertEquals("氵\n河\n听写结束\n", text(activity, R.id.wordView));
	}

	@Test
	public void eachWordInTurnThenTheEnd() {
		TingActivity activity = dictate(new int[] {1}, 0);
		List<String> shown = new ArrayList<String>();
		idleUntil(() -> {
			String word = text(activity, R.id.singlewordView);
			// Records each change of the single-word view and skips repeats, until the title shows
			// the end text.
			if (!word.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(word))) {
				shown.add(word);
			}
			return "听写结束".equals(text(activity, R.id.title));
		});
		assertEquals(Arrays.asList("天", "地", "听写结束"), shown);
		// At the end the service clears its static flag and asks to be stopped.
		assertFalse(TXieService.isServece);
		assertEquals(TXieService.class.getName(), stoppedService().getComponent().getClassName());
		service.destroy();

		activity.findViewById(R.id.btn_imagestart).performClick();  // after the end: a new run
		assertEquals("重新听写,请稍后...", text(activity, R.id.wordView));
		// The old service was destroyed, so the new run's service is built again by hand.
		service = startService();
		showsWord(activity, "天");
		assertEquals("正在听写", text(activity, R.id.title));
	}

	@Test
	public void controlsStepPauseAndResume() {
		TingActivity activity = dictate(new int[0], 0, 1);  // 天 地 人 金 木 水火 听写结束
		showsWord(activity, "天");

		press(activity, R.id.btn_imageright, "地");
		press(activity, R.id.btn_imageright, "人");
		press(activity, R.id.btn_imageright, "金");
		press(activity, R.id.btn_imageleft, "人");
		idleUntil(() -> activity.posLeftTing1 == 0);  // the service's own word, which clears the step flags
		// Index 2 in 天 地 人 金 … is 人, so the run goes on from the word the user stepped back to.
		assertEquals(2, TXieService.readNum);  // it goes on from 人
		assertEquals("人", text(activity, R.id.singlewordView));

		// Start also pauses: the shown word stays while readNum moves to 3 and waits there, and a
		// second press goes on to 金.
		activity.findViewById(R.id.btn_imagestart).performClick();
		assertEquals("听写暂停", text(activity, R.id.title));
		idleUntil(() -> TXieService.readNum == 3);  // held before 金
		assertEquals("人", text(activity, R.id.singlewordView));
		activity.findViewById(R.id.btn_imagestart).performClick();
		showsWord(activity, "金");
		assertEquals("正在听写", text(activity, R.id.title));
	}

	@Test
	public void closingTheScreenStopsTheService() throws Exception {
		TingActivity activity = dictate(new int[0], 0);
		showsWord(activity, "天");

		// Destroying the activity alone must queue a stop for the service.
		ting.destroy();
		assertEquals(TXieService.class.getName(), stoppedService().getComponent().getClassName());
		Thread run = worker();
		service.destroy();
		run.join();
		assertFalse(TXieService.isServece);
		service = null;
	}

	@Test
	public void aDictationAfterAClosedFinishedOneEndsToo() {
		TingActivity first = dictate(new int[] {0}, 0);  // 人 听写结束
		idleUntil(() -> "听写结束".equals(text(first, R.id.title)));
		ting.destroy();
		service.destroy();

		// No taps are needed, since the lessons and types from the first run are kept; this run
		// must reach the end title too.
		TingActivity second = dictate(new int[0]);  // the same lessons and types, kept
		idleUntil(() -> "听写结束".equals(text(second, R.id.title)));
	}

	@Test
	public void aMissingBookFileStartsNoRunAndTheScreenStillCloses() throws Exception {
		xmlFile("chineseRS11.xml").delete();
		TingActivity activity = dictate(new int[0]);

		idleUntil(() -> true);
		// With no book file no worker thread exists and the word view stays empty, yet the
		// activity and the service still shut down.
		assertEquals(null, worker());
		assertEquals("", text(activity, R.id.wordView));
		ting.destroy();
		service.destroy();
		service = null;
	}

	@Test
	public void noLessonTickedAsksForOne() {
		TingActivity activity = dictate(new int[0]);

		idleUntil(() -> !text(activity, R.id.wordView).isEmpty());
		// With no lesson ticked, the word view shows a prompt instead of starting a run.
		assertEquals("请选择听写课文\n", text(activity, R.id.wordView));
	}
}
