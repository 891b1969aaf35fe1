/*
 * Tests of the volume list's download path against the served sample data. Tapping a row or its
 * button downloads the xml, turns the button to xztb_3 and stores state 2, and a later tap opens
 * HomeActivity with the row position. Failures show toasts, and the refresh control makes the
 * launcher work out the states again. storedState reads the launcher's own preferences and returns
 * 3 for a missing key, a value that no state uses, so an absent key never passes a check.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Download a volume, refresh the list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public final AppHost host = new AppHost();

	private static int storedState(String key) {
		return EnterActivity.enterActivity.getSharedPreferences("settinglist", Context.MODE_PRIVATE).getInt(key, 3);
	}

	@Test
	public void rowTapDownloadsTheFileAndTheNextTapOpensHome() throws Exception {
		SimpleAdapterActivity activity = startApp();

		tapRow(activity, 4);
		// Row 4 is book 3, half 1, so the file is chineseRS31.xml and the key is thirdonetype.
		idleUntil(() -> rowButton(activity, 4) == R.drawable.xztb_3);

		assertArrayEquals(Files.readAllBytes(new File(served, "chineseRS31.xml").toPath()),
				Files.readAllBytes(xmlFile("chineseRS31.xml").toPath()));
		assertEquals(2, storedState("thirdonetype"));
		tapRow(activity, 4);
		Intent home = nextActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(4, home.getIntExtra("position", -1));
	}

	@Test
	public void downloadButtonDownloadsTheFile() {
		SimpleAdapterActivity activity = startApp();

		list(activity).getChildAt(0).findViewById(R.id.xztb).performClick();
		idleUntil(() -> rowButton(activity, 0) == R.drawable.xztb_3);

		assertEquals(2, storedState("firstonetype"));
		assertEquals(true, xmlFile("chineseRS11.xml").exists());
		list(activity).getChildAt(4).findViewById(R.id.xztb).performClick();  // another download
		idleUntil(() -> rowButton(activity, 4) == R.drawable.xztb_3);
		// A second download must leave the first row's finished state as it is.
		assertEquals(R.drawable.xztb_3, rowButton(activity, 0));
	}

	@Test
	public void downloadErrorsToastAsWritten() {
		SimpleAdapterActivity activity = startApp();

		tapRow(activity, 1);  // not served
		assertEquals("该册文档资料暂无下载", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the app refuses before making any request; the saved network info
		// is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapRow(activity, 0);
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Here the network is reported up but the server is gone, so the request itself fails: the
		// button stays xztb_4 and no partial file remains.
		stopServer();
		tapRow(activity, 0);
		idleUntil(() -> "下载失败，请检查网络后重新下载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.xztb_4, rowButton(activity, 0));
		assertFalse(xmlFile("chineseRS11.xml").exists());
	}

	@Test
	public void refreshShowsAVolumeNewlyServed() throws Exception {
		SimpleAdapterActivity activity = startApp();
		assertEquals(R.drawable.xztb_1, rowButton(activity, 1));
		// Serving a copy under the row-1 name makes that volume newly available on the server.
		Files.copy(new File(served, "chineseRS11.xml").toPath(), new File(served, "chineseRS12.xml").toPath());

		activity.findViewById(R.id.right_relative).performClick();
		idleUntil(() -> storedState("firsttwotype") == 1);
		// The launcher commits the states before it sends the UI broadcast, so the test waits for
		// the preference first and then for the row.
		idleUntil(() -> rowButton(activity, 1) == R.drawable.xztb_4);

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(true, dialog.isShowing());
		// Moving the main looper's clock on by five seconds closes the dialog, and the row keeps
		// its new state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.xztb_4, rowButton(activity, 1));
	}
}
