/*
 * Starts the server itself, since it attaches no AppHost rule, then launches the app and prints
 * the list title. For each row it prints the volume name and a label chosen from the button
 * drawable: one for xztb_3, one for xztb_4 and one for any other state. It stops the server at the
 * end.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): starts the manifest's launcher under
 * Robolectric with the download server stand-in running, and prints the volume list it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		startServer();
		SimpleAdapterActivity activity = startApp();
		System.out.println(((TextView) activity.findViewById(R.id.title)).getText());
		for (int i = 0; i < list(activity).getCount(); i++) {
			int state = rowButton(activity, i);
			TextView name = (TextView) list(activity).getChildAt(i).findViewById(R.id.kbcs);
			System.out.println(name.getText() + "  " + (state == R.drawable.xztb_3 ? "已下载"
					: state == R.drawable.xztb_4 ? "可下载" : "暂无下载"));
		}
		stopServer();
	}
}
