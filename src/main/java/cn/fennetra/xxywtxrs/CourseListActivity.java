/*
 * Shows the lessons of one book as a checkable list and starts TingActivity with the lessons the
 * user ticked. onCreate reads the book index from the "position" extra, picks a title and loads
 * lesson numbers and names from an XML file in the external "tts" folder. getData turns them into
 * two parallel lists: display rows for myAdapter and lesson numbers in courseList. Clicks keep
 * three places in step: the adapter's isSelected map, and the singleton's selected lesson numbers
 * and selected row positions. The start button sends the singleton's lesson list and the book
 * index to TingActivity.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CourseListActivity extends Activity {
	/**
	 * One map per row with the key "lessonno", in the same order as the adapter rows, so the click
	 * listener can look up a lesson number by list position.
	 */
	private List<Map<String, String>> courseList;
	private SingleCourse singleCourse;
	private ListView courselv;
	private Intent intent;
	private Button startButton;
	protected RelativeLayout rl_left;
	protected TextView title;
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;
	/**
	 * Book index from the "position" extra; it chooses the title and the XML file, and is passed
	 * on as "booknum".
	 */
	private int courseNum;
	private boolean isServiceStart = false;
	private int[] imageIds = new int[] { R.drawable.kctb, R.drawable.xztb_1};
	/**
	 * Built once when the class loads: the external storage root plus "/tts".
	 */
	public static final String XML_FILE_FOLDER = Environment
		.getExternalStorageDirectory() + "/tts";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		singleCourse = SingleCourse.getInstance();
		rl_left = (RelativeLayout)findViewById(R.id.left_relative);
		rl_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		preference = getSharedPreferences("settinglist",
			Context.MODE_PRIVATE);
		editor = preference.edit();
		// Must be read before initCourseSelectList and the title switch, because both use it.
		courseNum = getIntent().getExtras().getInt("position");
		Log.e("nbuedu", "num int CourseListActivity: " + String.valueOf(courseNum));
		// 将当前册的标识存入到一个单例类中
		singleCourse.initCourseSelectList(courseNum);
		// Indices 0 to 11 each get their own title; any other value gets the same title as index
		// 4.
		switch (courseNum) {
			case 0:
				title.setText("第一册上册");
				break;
			case 1:
				title.setText("第一册下册");
				break;
			case 2:
				title.setText("第二册上册");
				break;
			case 3:
				title.setText("第二册下册");
				break;
			case 4:
				title.setText("第三册上册");
				break;
			case 5:
				title.setText("第三册下册");
				break;
			case 6:
				title.setText("第四册上册");
				break;
			case 7:
				title.setText("第四册下册");
				break;
			case 8:
				title.setText("第五册上册");
				break;
			case 9:
				title.setText("第五册下册");
				break;
			case 10:
				title.setText("第六册上册");
				break;
			case 11:
				title.setText("第六册下册");
				break;
			default:
				title.setText("第三册上册");
				break;
		}
		// Must exist before getData runs just below, because getData appends one lesson number per
		// row to it.
		courseList = new ArrayList<Map<String, String>>();
		courselv = (ListView) findViewById(R.id.courselv);
		adapter = new myAdapter(this, getData());

		courselv.setAdapter(adapter);
		startButton = (Button) findViewById(R.id.btn_start);
		// 为ListView添加一个ItemClick监听器
		courselv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder that getView attached to this row, so the toggle acts
				// on the row's own CheckBox.
				ViewHolder vHollder = (ViewHolder)view.getTag();
				// 改变CheckBox的状态
				vHollder.checkBtn.toggle();
				// 将CheckBox的选中状况记录下来
				adapter.getIsSelected().put(position, vHollder.checkBtn.isChecked());
				// 调整选定条目
				String tmp = courseList.get(position).get("lessonno");
				Log.e("nbuedu", "tmp in CourseListActivity: " + tmp);
				Log.e("nbuedu", "adapter.getCount() in CourseListActivity: "
					+ adapter.getCount());
				// This local list shadows the courseList field; from here on the name means the
				// singleton's list of selected lesson numbers.
				ArrayList<String> courseList = singleCourse
					.getCourseSelectList();
				// 记录选中课程的序号
				ArrayList<String> posList = singleCourse.getCourseSelectpos();
				// An already listed lesson is removed only when its box is now unchecked; an
				// unlisted one is added only when now checked. Example: ticking row 2 with lesson
				// "3" adds "3" to the lessons and "2" to the positions; unticking it removes both.
				if (courseList != null && courseList.contains(tmp)) {
					if (adapter.getIsSelected().get(position) == false) {
						courseList.remove(courseList.indexOf(tmp));
						Log.e("nbuedu", "if in CourseListActivity: " + courseList);
						// Passing a String calls remove(Object), so the value "2" is removed, not
						// the element at index 2.
						posList.remove(String.valueOf(position));
					}
				} else {
					if (adapter.getIsSelected().get(position) == true) {
						courseList.add(tmp);
						Log.e("nbuedu", "else in CourseListActivity: " + courseList);
						posList.add(String.valueOf(position));
					}
				}
				Log.e("nbuedu", "courselist in CourseListActivity: " + courseList);
				singleCourse.setCourseSelectList(courseList);
				singleCourse.setCourseSelectpos(posList);
				// Redraws the rows so each CheckBox is set again from isSelected.
				adapter.notifyDataSetChanged();
			}
		});

		// 开始按钮
		View.OnClickListener buttonClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Bundle bundle = new Bundle();
				ArrayList<String> courseList = singleCourse.getCourseSelectList();
				// Sends the singleton's current selection, not a copy built here, together with
				// the book index.
				bundle.putStringArrayList("coursenum", courseList);
				bundle.putInt("booknum", courseNum);
				intent = new Intent(CourseListActivity.this, TingActivity.class);
				intent.putExtras(bundle);
				switch (v.getId()) {

					case R.id.btn_start:
						startActivity(intent);
						break;
				}
			}
		};
		startButton.setOnClickListener(buttonClickListener);
		Log.i("nbuedu", "Now we are in method of onCreate().");
	}

	// 列表适配器，记录CheckBox的选择情况
	myAdapter adapter;

	/**
	 * Builds one display row per XML entry, in file order, and appends the matching lesson number
	 * to courseList, so both lists share the same index.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// 课号与课名的对应表
		Map<String, String> coursesSound = null;

		try {
			coursesSound = getXmlSound(courseNum);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading or parsing fails, the map stays null and is replaced by an empty one, so the
		// list shows no rows and nothing breaks later.
		if (coursesSound == null) {
			coursesSound = new LinkedHashMap<String, String>();
		}

		for (Map.Entry<String, String> entry : coursesSound.entrySet()) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("kctb", imageIds[0]);
			Pattern p = Pattern.compile("[0-9]+");
			Matcher m = p.matcher(entry.getKey());
			// A purely numeric key is shown with a prefix: key "3" and name "X" give "第3课  X". Any
			// other key shows the name alone.
			if (!m.matches()) {

				listItem.put("kcks", entry.getValue());
			} else {

				listItem.put("kcks", "第" + entry.getKey() + "课  " + entry.getValue());
			}
			listItem.put("kczt", imageIds[1]);
			listItems.add(listItem);
			Map<String, String> courseItem = new HashMap<String, String>();
			courseItem.put("lessonno", entry.getKey());
			courseList.add(courseItem);
		}
		Log.e("nbuedu", "In the method of getData() in CoureseListActivity.");
		Log.e("nbuedu", listItems.toString());
		return listItems;
	}

	/**
	 * Starts cls with the same "position" extra that onCreate reads.
	 */
	public void startActivity(Class<?> cls, int position) {
		// Intent实例化
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Chooses the file from the book index: 0 to 11 each have their own file, and any other value
	 * uses the file of index 0. It then collects each lesson element's "lessonno" attribute and
	 * text. A missing file throws FileNotFoundException through getXmlFile.
	 */
	public Map<String, String> getXmlSound(int coursenum) throws XmlPullParserException, IOException {
		// 获取xml解析器实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		// 设置解析器输入参数
		switch (coursenum) {
			case 0:
				xmlPullParser.setInput(getXmlFile("chineseRS11.xml"), "UTF-8");
				break;
			case 1:
				xmlPullParser.setInput(getXmlFile("chineseRS12.xml"), "UTF-8");
				break;
			case 2:
				xmlPullParser.setInput(getXmlFile("chineseRS21.xml"), "UTF-8");
				break;
			case 3:
				xmlPullParser.setInput(getXmlFile("chineseRS22.xml"), "UTF-8");
				break;
			case 4:
				xmlPullParser.setInput(getXmlFile("chineseRS31.xml"), "UTF-8");
				break;
			case 5:
				xmlPullParser.setInput(getXmlFile("chineseRS32.xml"), "UTF-8");
				break;
			case 6:
				xmlPullParser.setInput(getXmlFile("chineseRS41.xml"), "UTF-8");
				break;
			case 7:
				xmlPullParser.setInput(getXmlFile("chineseRS42.xml"), "UTF-8");
				break;
			case 8:
				xmlPullParser.setInput(getXmlFile("chineseRS51.xml"), "UTF-8");
				break;
			case 9:
				xmlPullParser.setInput(getXmlFile("chineseRS52.xml"), "UTF-8");
				break;
			case 10:
				xmlPullParser.setInput(getXmlFile("chineseRS61.xml"), "UTF-8");
				break;
			case 11:
				xmlPullParser.setInput(getXmlFile("chineseRS62.xml"), "UTF-8");
				break;
			default:
				xmlPullParser.setInput(getXmlFile("chineseRS11.xml"), "UTF-8");
				break;
		}
		Map<String, String> coursesSound = new LinkedHashMap<String, String>();
		// Starts at START_DOCUMENT and takes one next() per turn until END_DOCUMENT.
		while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
			// 如果遇到开始标签
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				// 如果遇到lesson标签
				if ((xmlPullParser.getName()).equals("lesson")) {
					// 取得标签内容
					Log.e("nbuedu", "解析XML-1");
					// nextText moves the parser to the closing tag, so the next() below steps past
					// it. A duplicate lessonno replaces the name but keeps the first position in
					// the LinkedHashMap.
					coursesSound.put(
						xmlPullParser.getAttributeValue(null, "lessonno"),
						xmlPullParser.nextText());
				}
				Log.e("nbuedu", "解析XML-2");
			}

			xmlPullParser.next();
		}
		Log.e("nbuedu", "In the method of getXmlSound(int coursenum) in CoureseListActivity.");
		Log.e("nbuedu", coursesSound.toString());
		return coursesSound;

	}

	/**
	 * Reads from the "tts" folder on external storage. Throws FileNotFoundException if the file cannot
	 * be opened.
	 */
	private InputStream getXmlFile(String fileName) throws FileNotFoundException {
		// Only the file name is given; the folder is always XML_FILE_FOLDER.
		String filePath = XML_FILE_FOLDER + "/" + fileName;
		// 从指定文件夹内取得此文件
		File inputFile = new File(filePath);
		Log.e("nbuedu", "filePath in CourseListActivity: " + filePath);
		InputStream in = null;
		try {
			in = new FileInputStream(inputFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Rethrown after logging so that getData's catch makes the list empty.
			throw e1;
		}
		return in;

	}

	/*
	 * Holds the views of a list item.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public CheckBox checkBtn;
	}

	/**
	 * Draws the rows built by getData and keeps each row's checked state in isSelected, keyed by
	 * position.
	 */
	public class myAdapter extends BaseAdapter {
		// 自定义适配器代码
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;
		// 用来控制CheckBox的选中状况
		private HashMap<Integer, Boolean> isSelected;

		public myAdapter(Context context, List<Map<String, Object>> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
			// 初始化数据
			isSelected = new HashMap<Integer, Boolean>();
			// Must run after mData is assigned, because initDate loops over getCount().
			initDate();

		}

		// 初始化isSelected的数据
		private void initDate() {
			// Checks row i when the string of i is among the singleton's saved positions. Every
			// position gets an entry, so getView can unbox each value.
			ArrayList<String> courseList = singleCourse.getCourseSelectpos();
			for (int i = 0; i < getCount(); i++) {
				getIsSelected().put(i,
					courseList != null
						&& courseList.contains(String.valueOf(i)));
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself stands in for the item; no caller here uses the row data through
			// it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHollder;
			// Only new views are inflated and given a ViewHolder tag; recycled views reuse theirs.
			if (convertView == null) {
				vHollder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.courselist_item, null);
				vHollder.img = (ImageView)convertView.findViewById(R.id.kctb);
				vHollder.title = (TextView)convertView.findViewById(R.id.kcks);
				vHollder.checkBtn = (CheckBox)convertView.findViewById(R.id.kczt);
				convertView.setTag(vHollder);
			} else {
				vHollder = (ViewHolder)convertView.getTag();
			}
			// Icon, text and checked state are all set on each call, because a recycled view still
			// shows the previous row's values.
			vHollder.img.setImageResource((Integer)mData.get(position).get("kctb"));
			vHollder.title.setText((String)mData.get(position).get("kcks"));
			// 根据isSelected来设置checkBox的选中状况
			vHollder.checkBtn.setChecked(getIsSelected().get(position));

			return convertView;
		}
	}

	/**
	 * The lifecycle overrides below only log or delegate to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("nbuedu", "Now we are in method of onPause().");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i("nbuedu", "Now we are in method of onRestart().");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i("nbuedu", "Now we are in method of onResume().");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.i("nbuedu", "Now we are in method of onStart().");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("nbuedu", "Now we are in method of onStop().");
		super.onStop();
	}
}
