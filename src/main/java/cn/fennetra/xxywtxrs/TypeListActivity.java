/*
 * Lists the dictation types of the course whose index arrives as the "position" extra and lets the
 * user tick which ones to use. getXmlType reads each type tag of that course's XML file into an
 * ordered map. Each row's checked state comes from the SharedPreferences file "settinglist" under
 * the key "TXieType_" plus the row position, where 1 means ticked and 0 means not, and a missing
 * key counts as 1. Tapping a row toggles its checkbox, records it in the adapter's map, writes the
 * new value and redraws the list.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import java.util.Map.Entry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TypeListActivity extends Activity {
	private String[] names=new String[]{"生字表一","生字表二","读读写写","读读记记","日积月累"};  
    private int[] imageIds = new int[]{R.drawable.kctb, R.drawable.xztb_1};  // 课程图标和学习状态图标
	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	/**
	 * Maps typeno to type text in file order; list positions follow this order, not the typeno
	 * values.
	 */
	private Map<String, String> courseType;
	private ListView courselv;
	protected RelativeLayout rl_left;  // 图片左
	protected TextView title;  // 标题栏文字
	
	MyAdapter adapter;  // 适配器关联

	private int selectInt[];

	private int courseNum;
	private ViewHolder viewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_typelist);
		rl_left = (RelativeLayout) findViewById(R.id.left_relative);
		rl_left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("听写类型");
		
		//获取SharedPreferences对象
		preference = this.getSharedPreferences("settinglist", Context.MODE_PRIVATE);
		//获取编辑器
		editor = preference.edit();
		

		courseNum = this.getIntent().getExtras().getInt("position");
		// 获得XML对象
		try {
			// A missing file or bad XML is only logged; courseType then stays null and becomes an
			// empty map below, giving an empty list.
			courseType = getXmlType(courseNum);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (courseType == null) {
			courseType = new LinkedHashMap<String, String>();
		}

		// selectInt must be filled before the adapter is built, because MyAdapter's constructor
		// reads it.
		selectInt = new int[courseType.size()];
		for (int i = 0; i < courseType.size(); i++) {
			selectInt[i] = preference.getInt("TXieType_" + i, 1);
		}

		courselv = (ListView) findViewById(R.id.typelistlv);

		adapter = new MyAdapter(this, getData());
		courselv.setAdapter(adapter);

		// On first run, with no TXieType_0 stored yet, ten keys from TXieType_0 to TXieType_9 are
		// stored as 1, the same as the default of 1 used above. Positions past 9 stay unstored
		// until they are tapped.
		if (!preference.contains("TXieType_0")) {
			editor.putInt("TXieType_0", 1);
			editor.putInt("TXieType_1", 1);
			editor.putInt("TXieType_2", 1);
			editor.putInt("TXieType_3", 1);
			editor.putInt("TXieType_4", 1);
			editor.putInt("TXieType_5", 1);
			editor.putInt("TXieType_6", 1);
			editor.putInt("TXieType_7", 1);
			editor.putInt("TXieType_8", 1);
			editor.putInt("TXieType_9", 1);
			Log.e("nbuedu", "Set the type into SharedPreferences. - end ");
			editor.commit();
		}

		// 为ListView项添加点击事件，获取选中项
		courselv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder that getView attached to the row.
				viewHolder = (ViewHolder) view.getTag();
				viewHolder.checkBtn.toggle();
				adapter.getIsSelected().put(position,
						viewHolder.checkBtn.isChecked());
				if (viewHolder.checkBtn.isChecked()) {
					editor.putInt("TXieType_" + position, 1);
				} else {
					editor.putInt("TXieType_" + position, 0);
				}
				// commit writes to storage before returning, so the stored choice is already saved
				// when the list redraws.
				editor.commit();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds one row map for each type in file order; getView reads only "txlx", the type text.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for(Entry<String, String> entry : courseType.entrySet()){
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("kctb", imageIds[0]);
			listItem.put("txlx", entry.getValue());
			listItem.put("kczt", imageIds[1]);
			listItems.add(listItem);
		}
		return listItems;
	}
	
	//用获取外存中文件的方法获取XML
	private InputStream getXmlFile(String xmlname) throws FileNotFoundException {
		InputStream in = null;
		// The file is read from the folder named by CourseListActivity.XML_FILE_FOLDER, not from
		// packaged resources.
		String filePath = CourseListActivity.XML_FILE_FOLDER + "/" + xmlname;
		File inputFile = new File(filePath);
		Log.e("nbuedu", "filePath in TypeListActivity: " + filePath);
		try {
			in = new FileInputStream(inputFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The exception is rethrown after logging so that onCreate's IOException catch handles
			// it.
			throw e;
		}
		return in;
	}

	// 解析XML
	public Map<String, String> getXmlType(int coursenum)
			throws XmlPullParserException, IOException {
		// 获得XML对象
		XmlPullParser xrp = Xml.newPullParser();

		// 解析对应课程的XML
		switch (coursenum) {
		// Course indexes 0 to 11 each select their own file, and any other index falls back to the
		// file for index 0.
		case 0:
			xrp.setInput(getXmlFile("chineseRS11.xml"), "UTF-8");
			break;
		case 1:
			xrp.setInput(getXmlFile("chineseRS12.xml"), "UTF-8");
			break;
		case 2:
			xrp.setInput(getXmlFile("chineseRS21.xml"), "UTF-8");
			break;
		case 3:
			xrp.setInput(getXmlFile("chineseRS22.xml"), "UTF-8");
			break;
		case 4:
			xrp.setInput(getXmlFile("chineseRS31.xml"), "UTF-8");
			break;
		case 5:
			xrp.setInput(getXmlFile("chineseRS32.xml"), "UTF-8");
			break;
		case 6:
			xrp.setInput(getXmlFile("chineseRS41.xml"), "UTF-8");
			break;
		case 7:
			xrp.setInput(getXmlFile("chineseRS42.xml"), "UTF-8");
			break;
		case 8:
			xrp.setInput(getXmlFile("chineseRS51.xml"), "UTF-8");
			break;
		case 9:
			xrp.setInput(getXmlFile("chineseRS52.xml"), "UTF-8");
			break;
		case 10:
			xrp.setInput(getXmlFile("chineseRS61.xml"), "UTF-8");
			break;
		case 11:
			xrp.setInput(getXmlFile("chineseRS62.xml"), "UTF-8");
			break;
		default:
			xrp.setInput(getXmlFile("chineseRS11.xml"), "UTF-8");
			break;
		}
		
		// 以下为读取XML

		Map<String, String> courseItem = new LinkedHashMap<String, String>();
		// 读取type标签到courseItem中
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (xrp.getEventType() == XmlPullParser.START_TAG) {
				if (xrp.getName().equals("type")) {
					Log.e("nbuedu", "解析XML-1 - in the class of TypeListActivity.java");
					courseItem.put(xrp.getAttributeValue(null, "typeno"),
							xrp.nextText());
				}
				Log.e("nbuedu", "解析XML-2 - in the class of TypeListActivity.java");
			}
			xrp.next();
		}
		Log.e("nbuedu", "In the method of getXmlSound(int coursenum) in TypeListActivity.");
		Log.e("nbuedu", courseItem.toString());
		return courseItem;
	}

	// 适配器
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;
		private HashMap<Integer, Boolean> isSelected;// checkBtn是否被选中
		/**
		 * Default key for a stored pick is not used; only isSelected drives the checkboxes.
		 */
		private int selectIndex = 1000;
		ViewHolder holder = null;

		public MyAdapter(Context context, List<Map<String, Object>> mData) {
			this.mInflater = LayoutInflater.from(context);
			this.mData = mData;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		// 初始化时，按保存的设置确定每一item项是否被选择
		private void initDate() {
			// isSelected gets one entry per position because selectInt and mData are both sized
			// from courseType, so getView's lookup never misses.
			for (int i = 0; i < selectInt.length; i++) {
				getIsSelected().put(i, selectInt[i] == 1);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			// Rows are inflated only when the ListView has none to reuse; a reused row gets its
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.typelist_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.txlx);
				holder.checkBtn = (CheckBox) convertView
						.findViewById(R.id.txlxzt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				Log.e("nbuedu", "this is getview_2");
			}

			holder.title.setText((String) mData.get(position).get("txlx"));
			// The checkbox is always reset from isSelected, so a reused row does not keep the
			// previous row's state.
			holder.checkBtn.setChecked(getIsSelected().get(position));

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView title;
		public CheckBox checkBtn;
	}
}
