/*
 * Shows a settings screen with three radio groups, speed, interval and voice, backed by the
 * private preferences file "settinglist". onCreate reads each stored int, checks the matching
 * button, then gives each group a listener that maps the newly checked button back to an int and
 * commits it at once. Speed buttons 1 to 5 store 2 to 6, interval buttons store 1 to 3, and male
 * and female store 1 and 2. onResume only reads and logs two of the values.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SystemSetActivity extends Activity {

	protected RelativeLayout rl_left;
	protected TextView title;
	
	private RadioButton rbSpeed1, rbSpeed2, rbSpeed3, rbSpeed4, rbSpeed5,
			rbSpace1, rbSpace2, rbSpace3, rbYinse1, rbYinse2;
	/**
	 * Opened in onCreate; the one editor is shared by all three listeners, and each listener
	 * commits its own put.
	 */
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemset);
		rl_left = (RelativeLayout) findViewById(R.id.left_relative);
		// The left header area stays in the layout but is not shown on this screen.
		rl_left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("系统设置");
		RadioGroup radioGroup_speed = (RadioGroup) findViewById(R.id.rg_txys);
		rbSpeed1 = (RadioButton) findViewById(R.id.rb_speed1);
		rbSpeed2 = (RadioButton) findViewById(R.id.rb_speed2);
		rbSpeed3 = (RadioButton) findViewById(R.id.rb_speed3);
		rbSpeed4 = (RadioButton) findViewById(R.id.rb_speed4);
		rbSpeed5 = (RadioButton) findViewById(R.id.rb_speed5);
		RadioGroup radioGroup_jg = (RadioGroup) findViewById(R.id.rg_txjg);
		rbSpace1 = (RadioButton) findViewById(R.id.rb_space1);
		rbSpace2 = (RadioButton) findViewById(R.id.rb_space2);
		rbSpace3 = (RadioButton) findViewById(R.id.rb_space3);
		RadioGroup radioGroup_yinse = (RadioGroup) findViewById(R.id.rg_txyinse);
		rbYinse1 = (RadioButton) findViewById(R.id.rb_male);
		rbYinse2 = (RadioButton) findViewById(R.id.rb_female);

		// 读取已保存的设置(SharedPreferences)并勾选对应选项
		preference = getSharedPreferences("settinglist",
				MODE_PRIVATE);
		editor = preference.edit();
		// With no saved key the default 3 checks rbSpeed2; a stored value outside 2 to 6 matches
		// no case and leaves every speed button unchecked.
		int selectInt_1 = preference.getInt("speed", 3);
		Log.e("nbuedu", "speed_0: " + selectInt_1);
		switch (selectInt_1) {
		case 2:
			rbSpeed1.setChecked(true);
			break;
		case 3:
			rbSpeed2.setChecked(true);
			break;
		case 4:
			rbSpeed3.setChecked(true);
			break;
		case 5:
			rbSpeed4.setChecked(true);
			break;
		case 6:
			rbSpeed5.setChecked(true);
			break;
		}

		// The default 2 checks rbSpace2 when nothing has been saved yet.
		int selectInt_2 = preference.getInt("jiange", 2);
		Log.e("nbuedu", "jiange_0: " + selectInt_2);
		switch (selectInt_2) {
		case 1:
			rbSpace1.setChecked(true);
			break;
		case 2:
			rbSpace2.setChecked(true);
			break;
		case 3:
			rbSpace3.setChecked(true);
			break;
		}

		// The default 1 checks the male button when nothing has been saved yet.
		int selectInt_3 = preference.getInt("yinse", 1);
		Log.e("nbuedu", "yinse_0: " + selectInt_3);
		switch (selectInt_3) {
		case 1:
			rbYinse1.setChecked(true);
			break;
		case 2:
			rbYinse2.setChecked(true);
			break;
		}

		radioGroup_speed
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// First unchecks the button that matches the stored value, then reads which
					// button the group now reports as checked. Example: stored 3 and the user taps
					// rb_speed4, so rbSpeed2 is unchecked, the id rb_speed4 selects 5, and 5 is
					// committed.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int selectInt = preference.getInt("speed", 3);
						Log.e("nbuedu", "speed_1: " + selectInt);
						switch (selectInt) {
						case 2:
							rbSpeed1.setChecked(false);
							break;
						case 3:
							rbSpeed2.setChecked(false);
							break;
						case 4:
							rbSpeed3.setChecked(false);
							break;
						case 5:
							rbSpeed4.setChecked(false);
							break;
						case 6:
							rbSpeed5.setChecked(false);
							break;
						}

						// If the group reports no checked button, no case matches and nothing is
						// put, but commit still runs.
						int radioButtonId = group.getCheckedRadioButtonId();
						switch (radioButtonId) {
						case R.id.rb_speed1:
							editor.putInt("speed", 2);
							rbSpeed1.setChecked(true);
							break;
						case R.id.rb_speed2:
							editor.putInt("speed", 3);
							rbSpeed2.setChecked(true);
							break;
						case R.id.rb_speed3:
							editor.putInt("speed", 4);
							rbSpeed3.setChecked(true);
							break;
						case R.id.rb_speed4:
							editor.putInt("speed", 5);
							rbSpeed4.setChecked(true);
							break;
						case R.id.rb_speed5:
							editor.putInt("speed", 6);
							rbSpeed5.setChecked(true);
							break;
						}
						// commit writes synchronously, so the new value is saved before the
						// listener returns and a later getInt sees it.
						editor.commit();
					}
				});

		radioGroup_jg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Same order as the speed listener: uncheck by the stored interval (default
					// 2), then store 1, 2 or 3 for the checked button.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int selectInt = preference.getInt("jiange", 2);
						Log.e("nbuedu", "jiange_1: " + selectInt);
						switch (selectInt) {
						case 1:
							rbSpace1.setChecked(false);
							break;
						case 2:
							rbSpace2.setChecked(false);
							break;
						case 3:
							rbSpace3.setChecked(false);
							break;
						}

						int radioButtonId = group.getCheckedRadioButtonId();
						switch (radioButtonId) {
						case R.id.rb_space1:
							editor.putInt("jiange", 1);
							rbSpace1.setChecked(true);
							break;
						case R.id.rb_space2:
							editor.putInt("jiange", 2);
							rbSpace2.setChecked(true);
							break;
						case R.id.rb_space3:
							editor.putInt("jiange", 3);
							rbSpace3.setChecked(true);
							break;
						}
						editor.commit();
					}
				});
		radioGroup_yinse
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Same order again for voice: uncheck by the stored value (default 1), then
					// store 1 for male or 2 for female.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int selectInt = preference.getInt("yinse", 1);
						Log.e("nbuedu", "yinse_1: " + selectInt);
						switch (selectInt) {
						case 1:
							rbYinse1.setChecked(false);
							break;
						case 2:
							rbYinse2.setChecked(false);
							break;
						}
						int radioButtonId = group.getCheckedRadioButtonId();
						switch (radioButtonId) {
						case R.id.rb_male:
							editor.putInt("yinse", 1);
							rbYinse1.setChecked(true);
							break;
						case R.id.rb_female:
							editor.putInt("yinse", 2);
							rbYinse2.setChecked(true);
							break;
						}

						editor.commit();
					}
				});

	}

	@Override
	protected void onResume() {
		// preference is set only in onCreate, which runs before onResume, so it is not null here.
		int selectInt_1 = preference.getInt("speed", 3);
		Log.e("nbuedu", "speed_2: " + selectInt_1);

		// Reads with default 3 rather than onCreate's 2; the value is used only for the log line.
		int selectInt_2 = preference.getInt("jiange", 3);
		Log.e("nbuedu", "space_2: " + selectInt_2);

		super.onResume();
	}
}
