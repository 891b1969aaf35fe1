/*
 * Prepares the xml folder, then on a worker thread fetches versioninfo.xml and records, for each
 * of the twelve book halves, whether its xml file is already on disk, is offered by the download
 * server, or neither, before handing over to the volume list. The same worker pass runs again
 * whenever the refresh broadcast arrives, and then answers with the UI refresh broadcast instead
 * of starting an activity. The receiver is registered in onCreate and unregistered in onDestroy,
 * so refreshes are answered only while this activity lives.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Launcher. It makes the xml folder, fetches versioninfo.xml from the download server and stores
 * each book half's state in the "settinglist" preferences (2: file present, 1: served, 0: not
 * served), then opens SimpleAdapterActivity and stays beneath it. While it lives, "RefreshBroadcast"
 * works the states out again and is answered with "RefreshUIBroadcast".
 */
public class EnterActivity extends Activity {
	/**
	 * Set in onCreate to the newest instance and never cleared here; the tests read the launcher's
	 * preferences and check that it is finishing through this field.
	 */
	public static EnterActivity enterActivity;
	public static final String REFRESHACTION = "RefreshBroadcast";
	// 各册的下载标志，顺序与SimpleAdapterActivity.getData相同
	private static final String[] TYPE_KEYS = new String[]{
			"firstonetype", "firsttwotype", "secondonetype", "secondtwotype",
			"thirdonetype", "thirdtwotype", "fourthonetype", "fourthtwotype",
			"fifthonetype", "fifthtwotype", "sixthonetype", "sixthtwotype"};

	/**
	 * Each refresh repeats the full network pass; the Intent it passes names no component, so
	 * loadData broadcasts it rather than starting an activity.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("nbuedu", "eBroadcastReceiver-REFRESHACTION in EnterActivity.");
			loadData(new Intent(SimpleAdapterActivity.REFRASHUIACTION));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter);
		enterActivity = this;

		// 下载的xml文件存放在此文件夹中
		File folder = new File(CourseListActivity.XML_FILE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		registerReceiver(refreshReceiver, new IntentFilter(REFRESHACTION));
		// Because this Intent names a component, the worker starts the list only after the states
		// are committed, so the list reads a complete set of settings.
		loadData(new Intent(this, SimpleAdapterActivity.class));
	}

	/**
	 * Off the UI thread: fetches versioninfo.xml and stores the 12 states, then starts the activity
	 * that next names, or sends next as a broadcast.
	 */
	private void loadData(final Intent next) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String folder = CourseListActivity.XML_FILE_FOLDER;
				SimpleAdapterActivity.downLoadFile(folder + "/versioninfo.xml",
						SimpleAdapterActivity.DOWNLOAD_URL + "versioninfo.xml");
				SharedPreferences.Editor editor = getSharedPreferences("settinglist",
						Context.MODE_PRIVATE).edit();
				// Example: i = 5 gives chineseRS32.xml stored under thirdtwotype. A file on disk
				// wins, so a present file yields 2 without any HEAD request.
				for (int i = 0; i < TYPE_KEYS.length; i++) {
					// position i is book (i/2)+1, half (i%2)+1
					String xmlname = "chineseRS" + (i / 2 + 1) + (i % 2 + 1) + ".xml";
					editor.putInt(TYPE_KEYS[i], new File(folder, xmlname).exists() ? 2
							: isServed(xmlname) ? 1 : 0);
				}
				// commit writes synchronously, so the stored states are in place before the next
				// activity or broadcast can read them.
				editor.commit();
				if (next.getComponent() != null) {
					startActivity(next);
				} else {
					sendBroadcast(next);
				}
			}
		}).start();
	}

	// 询问下载服务器是否提供该xml文件
	private static boolean isServed(String xmlname) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					SimpleAdapterActivity.DOWNLOAD_URL + xmlname).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(5000);  //5秒钟超时
			// Any status other than 200 counts as not served, and a failed connection lands in the
			// catch and also gives false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
