/*
 * Sets up a three-tab screen whose tabs host CourseListActivity, TypeListActivity and
 * SystemSetActivity. The first two receive the "position" extra passed on from the launching
 * intent. Three custom bar buttons switch tabs and call setCurrentTab to swap icons and text
 * colors. The highlight indices 0, 2 and 3 differ from the tab indices 0, 1 and 2. currentIndex
 * records the last highlight so that only it is reset.
 */
package cn.fennetra.xxywtxrs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;

public class HomeActivity extends TabActivity {

	private LinearLayout btnMonitor;
	private LinearLayout btnExpert;
	private LinearLayout btnMine;
	private LinearLayout btnSearch;
	private ImageView btnMonitorIMG;
	private ImageView btnExpertIMG;
	private ImageView btnMineIMG;
	private ImageView btnSearchIMG;
	private TextView btnMonitorText;
	private TextView btnExpertText;
	private TextView btnMineText;
	private TextView btnSearchText;
	public TabHost tabHost;
	// 当前选中的那种标签的index
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multitab);

		tabHost = getTabHost();
		// Read once and forwarded unchanged to the first two tabs.
		int position = getIntent().getExtras().getInt("position");

		btnMonitor = (LinearLayout) findViewById(R.id.btn_home);
		btnExpert = (LinearLayout) findViewById(R.id.btn_expert);
		btnMine = (LinearLayout) findViewById(R.id.btn_mine);

		btnMonitorIMG = (ImageView) findViewById(R.id.btn_monitor_img);
		btnExpertIMG = (ImageView) findViewById(R.id.btn_expert_img);
		btnMineIMG = (ImageView) findViewById(R.id.btn_mine_img);
		btnMonitorText = (TextView) findViewById(R.id.btn_monitor_text);
		btnExpertText = (TextView) findViewById(R.id.btn_expert_text);
		btnMineText = (TextView) findViewById(R.id.btn_mine_text);

		Intent intentCourseList = new Intent(this, CourseListActivity.class);
		intentCourseList.putExtra("position", position);
		// The order of the addTab calls sets the tab indices: course list 0, type list 1, settings
		// 2.
		tabHost.addTab(tabHost
			.newTabSpec("")
			.setIndicator(
				"")
			.setContent(intentCourseList));

		Intent intentTypeList = new Intent(this, TypeListActivity.class);
		intentTypeList.putExtra("position", position);
		tabHost.addTab(tabHost
			.newTabSpec("")
			.setIndicator("")
			.setContent(intentTypeList));

		// The settings tab gets no "position" extra.
		Intent intentSet = new Intent(this, SystemSetActivity.class);
		tabHost.addTab(tabHost
			.newTabSpec("")
			.setIndicator("")
			.setContent(intentSet));

		btnMonitor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tabHost.setCurrentTab(0);
				setCurrentTab(0);
			}
		});
		// Tab index 1 pairs with highlight index 2; setCurrentTab's cases use 0, 2 and 3.
		btnExpert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(1);
				setCurrentTab(2);
			}
		});

		btnMine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(2);
				setCurrentTab(3);
			}
		});

		// On the first call currentIndex is -1, so nothing is reset and only the course button is
		// highlighted.
		tabHost.setCurrentTab(0);
		setCurrentTab(0);
	}

	/**
	 * Resets the old button, then highlights the new one. Example: from 0, index 2 sets
	 * btn_monitor_n and white on the course button, then btn_expert_p and red2 on the expert
	 * button. The reset also clears the background, but highlighting sets none. Any other index
	 * matches no case and is only stored.
	 */
	private void setCurrentTab(int index) {

		// 先重置相关控件的状态
		switch (currentIndex) {
			case 0:
				btnMonitor.setBackgroundDrawable(null);
				btnMonitorIMG.setImageResource(R.drawable.btn_monitor_n);
				btnMonitorText.setTextColor(this.getResources().getColor(R.color.white));
				break;

			case 2:

				btnExpert.setBackgroundDrawable(null);
				btnExpertIMG.setImageResource(R.drawable.btn_expert_n);
				btnExpertText.setTextColor(this.getResources().getColor(R.color.white));
				break;

			case 3:
				btnMine.setBackgroundDrawable(null);
				btnMineIMG.setImageResource(R.drawable.btn_mine_n);
				btnMineText.setTextColor(this.getResources().getColor(R.color.white));
				break;

		}

		// 再设置相关控件的状态
		switch (index) {
			case 0:
				btnMonitorIMG.setImageResource(R.drawable.btn_monitor_p);
				btnMonitorText.setTextColor(this.getResources().getColor(R.color.red2));
				break;
			case 2:
				btnExpertIMG.setImageResource(R.drawable.btn_expert_p);
				btnExpertText.setTextColor(this.getResources().getColor(R.color.red2));
				break;
			case 3:
				btnMineIMG.setImageResource(R.drawable.btn_mine_p);
				btnMineText.setTextColor(this.getResources().getColor(R.color.red2));
				break;

		}
		currentIndex = index;
	}

	// 通过反射直接设置TabHost的mCurrentTab
	private void setmCurrentTab(int x) {
		// getDeclaredField looks only in the TabHost's runtime class; any exception is printed and
		// ignored.
		try {
			Field idcurrent = tabHost.getClass().getDeclaredField("mCurrentTab");
			idcurrent.setAccessible(true);
			idcurrent.setInt(tabHost, x);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts cls with no extras.
	 */
	public void startActivity(Class<?> cls) {
		// Intent实例化
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

}
