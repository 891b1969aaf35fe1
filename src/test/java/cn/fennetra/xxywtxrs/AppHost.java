/*
 * A JUnit rule and static helpers that the tests share. Before each test it copies the sample data
 * to a temporary directory, starts the DownloadServer on it and empties the app's xml folder, and
 * afterwards it stops the server. The other helpers drive the app as a user would: startApp builds
 * the launcher and opens the activity it starts, list and rowButton read the volume list once
 * every row is laid out, and tap and tab lead on to the other screens. Because the app's
 * background threads are real, every wait goes through idleUntil, which alternates draining the
 * main looper with short sleeps.
 */
package cn.fennetra.xxywtxrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import downloadserver.DownloadServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the device and the user do around the app in the tests: the download server stand-in over
 * a copy of its sample data, the tts folder, and the steps from the launcher to each screen.
 */
final class AppHost extends ExternalResource {
	private static final int[] TAB_BUTTONS = {R.id.btn_home, R.id.btn_expert, R.id.btn_mine};
	static final File SAMPLES = new File("stubs/server/data");
	/**
	 * Static so that tests can add, edit or delete served files while the app runs; startServer
	 * replaces it for each test.
	 */
	static File served;
	static DownloadServer server;

	/** Serves a fresh copy of the sample data, and empties the app's tts folder. */
	static void startServer() throws IOException {
		// A fresh temporary copy for each run, so tests that edit or delete served files leave the
		// samples untouched.
		served = Files.createTempDirectory("served").toFile();
		for (File f : SAMPLES.listFiles()) {
			Files.copy(f.toPath(), new File(served, f.getName()).toPath());
		}
		server = DownloadServer.start(served);
		File folder = new File(CourseListActivity.XML_FILE_FOLDER);
		folder.mkdirs();
		// Removes files left by an earlier test, so every test starts with no volume downloaded.
		for (File f : folder.listFiles()) {
			f.delete();
		}
	}

	static void stopServer() {
		server.stop();
	}

	/** As a rule: each test gets the server and an empty tts folder. */
	@Override
	protected void before() throws IOException {
		startServer();
	}

	@Override
	protected void after() {
		stopServer();
	}

	/** Puts a sample file into the tts folder, as a device that downloaded it earlier has it. */
	static void keep(String name) throws IOException {
		Files.copy(new File(SAMPLES, name).toPath(), xmlFile(name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	static File xmlFile(String name) {
		return new File(CourseListActivity.XML_FILE_FOLDER, name);
	}

	/** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
	static void idleUntil(BooleanSupplier condition) {
		// After 60 seconds the wait fails the test instead of hanging the run.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Work that app threads post reaches the UI only when the main looper runs, so each
			// round drains it before checking the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts, and gives its Intent. */
	static Intent nextActivity() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek leaves the Intent queued for getNextStartedActivity to take. The wait also covers
		// the launcher's worker thread, which starts the list only after its network checks.
		idleUntil(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the launcher and opens the volume list that it starts. */
	static SimpleAdapterActivity startApp() {
		Robolectric.buildActivity(EnterActivity.class).setup();
		Intent intent = nextActivity();
		if (!intent.getComponent().getClassName().equals(SimpleAdapterActivity.class.getName())) {
			fail("launcher opened " + intent);
		}
		return open(SimpleAdapterActivity.class, intent);
	}

	static ListView list(SimpleAdapterActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.simplelist);
		// Waits until every row has a child view, so getChildAt(position) is valid for all the
		// rows.
		idleUntil(() -> lv.getChildCount() == lv.getCount());
		return lv;
	}

	/** The drawable behind a row's download button, which tells the volume's state. */
	static int rowButton(SimpleAdapterActivity activity, int position) {
		Button button = (Button) list(activity).getChildAt(position).findViewById(R.id.xztb);
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	static void tapRow(SimpleAdapterActivity activity, int position) {
		tap(list(activity), position);
	}

	/** Downloads the volume through the app, then taps it again to open HomeActivity. */
	static Intent downloadAndOpen(int position) {
		SimpleAdapterActivity activity = startApp();
		tapRow(activity, position);
		// The button turns to xztb_3 once the file is on disk, so the second tap finds the volume
		// present and opens HomeActivity.
		idleUntil(() -> rowButton(activity, position) == R.drawable.xztb_3);
		tapRow(activity, position);
		return nextActivity();
	}

	/** Switches tabs with the bottom button, and gives that tab's Intent. */
	static Intent tab(HomeActivity home, int index) {
		home.findViewById(TAB_BUTTONS[index]).performClick();
		assertEquals(index, home.tabHost.getCurrentTab());
		// Reads the Intent carried by the selected tab spec instead of running that activity, so
		// the caller opens it with open.
		return shadowOf(shadowOf(home.tabHost).getCurrentTabSpec()).getContentAsIntent();
	}

	static void tap(ListView lv, int row) {
		idleUntil(() -> lv.getChildCount() == lv.getCount());
		lv.performItemClick(lv.getChildAt(row), row, row);
		// A condition that holds at once gives exactly one looper drain, so work posted by the
		// click handler runs before the caller checks.
		idleUntil(() -> true);
	}
}
