/*
 * Shows a list of twelve textbook volumes, lets the user download each volume's XML file, and
 * opens HomeActivity for volumes already downloaded. The per-volume state is kept in three places
 * that must agree: integer codes in the "settinglist" preferences, the isExistFile list, and the
 * downloadflag_N fields. getData rebuilds all three. A download runs through UpLoadTast:
 * onPreExecute marks the row, doInBackground calls downLoadXml to set downLoadFlag, and
 * onPostExecute redraws the row and sends DownloadBroadcast so that eBroadcastReceiver writes the
 * new code back to preferences. A separate thread compares a local version file with the installed
 * version and can lead through the main-thread handler to an APK download that is installed only
 * after a signature match.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is also the broadcast receiver's host, and the adapter's row state is read and
 * written by the inner classes through these shared fields.
 */
public class SimpleAdapterActivity extends Activity {
	/**
	 * Rebuilt from getData on refresh, on failed download and on RefreshUIBroadcast; after each
	 * rebuild it must be set on lv again to take effect.
	 */
	myAdapter adapter;
	ListView lv;
	
	/**
	 * Cached by the click handlers, refresh timer and version thread, each of which re-reads it
	 * right before testing it.
	 */
	private NetworkInfo networkInfo;
	private ConnectivityManager connectivityManager;
	
	protected RelativeLayout rl_left;
	protected RelativeLayout rl_right;
	protected TextView right_text;
	protected TextView title;
	private ProgressDialog dialog;
	/**
	 * Holds one preference code per volume, in row order (index 0 is firstonetype, 11 is
	 * sixthtwotype). getData only appends, so it must be given a fresh list before each getData
	 * call; otherwise the list grows past twelve and get(position) reads stale codes.
	 */
	private List<Integer> isExistFile; 
	
	// 广播变量
	public static final String REFRASHUIACTION = "RefreshUIBroadcast";
	/**
	 * Action sent by onPostExecute after a successful download; its extra "downloadcoursenum"
	 * carries the row index 0 to 11.
	 */
	public static final String DOWNLOADACTION = "DownloadBroadcast";
	// 下载服务器上xml文件所在的地址
	static final String DOWNLOAD_URL = "http://www.edu-download.example/download/chinese/";
	
	/**
	 * Installed versionName, set in onCreate before the version thread starts; getUpdataInfo
	 * compares it against limitversion_android.
	 */
	public static String limitVersion;
	
	// 下载完成的广播标志
	boolean downloadflag_0=false;
	/**
	 * The flags are set to true only by getData (codes 2 and 5) or by getView after a successful
	 * download; no shown code clears them. onItemClick reads them to choose between downloading
	 * and opening HomeActivity.
	 */
	boolean downloadflag_1=false;
	boolean downloadflag_2=false;
	boolean downloadflag_3=false;
	boolean downloadflag_4=false;
	boolean downloadflag_5=false;
	boolean downloadflag_6=false;
	boolean downloadflag_7=false;
	boolean downloadflag_8=false;
	boolean downloadflag_9=false;
	boolean downloadflag_10=false;
	boolean downloadflag_11=false;
	
	// list的名称设置
	private String[] names=new String[]{
			"一年级上册",
			"一年级下册",
			"二年级上册",
			"二年级下册",
			"三年级上册",
			"三年级下册",
			"四年级上册",
			"四年级下册",
			"五年级上册",
			"五年级下册",
			"六年级上册",
			"六年级下册",
			};
	// list的图片设置
	private int[] imageIds=new int[]{
			R.drawable.kbtb_1,
			R.drawable.kbtb_2,
			R.drawable.xztb_1,
			R.drawable.xztb_3,
			R.drawable.xztb_4,
	};
	
	// 更新线程需要用到的变量
	private TextView kbcsText;
	/**
	 * The fields kbcsText, kbtbIMG and xztbIMG are not read or written anywhere in this class.
	 */
	private ImageView kbtbIMG;
	private ImageView xztbIMG;
	/**
	 * Row index that UpLoadTast uses to choose the file; it is set just before each execute call.
	 */
	private int clickPosition;
	/**
	 * Written on the worker thread by downLoadXml and read in onPostExecute and getView; AsyncTask
	 * orders the worker's write before onPostExecute runs.
	 */
	private int downLoadFlag=0;  // 0：未下载，1：下载完成，2：下载失败
	/**
	 * getView uses this for the selected row: true draws the downloaded look, and false draws
	 * either the in-progress look or the reverted look, depending on downLoadFlag.
	 */
	private boolean clickFlag = false;
	
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver eBroadcastReceiver = new BroadcastReceiver() {
		
		// Both actions are registered in registerBoradcastReceiver. REFRASHUIACTION rebuilds the
		// list from preferences, resetting isExistFile first so getData starts from empty.
		// DOWNLOADACTION persists the downloaded state for the index in the extras.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(REFRASHUIACTION)) {
				isExistFile = new ArrayList<Integer>();
				adapter = new myAdapter(SimpleAdapterActivity.this,getData());
				lv.setAdapter(adapter);
				Log.e("nbuedu", "eBroadcastReceiver-REFRESHUIACTION in SimpleAdapterActivity.");
			} else if (intent.getAction().equals(DOWNLOADACTION)) {
				updateDownloadFlag(intent.getExtras().getInt("downloadcoursenum"));
			}
		}
	};
	
	/**
     * 检查版本更新对话框
     */
    public static final int UPDATA_CLIENT = 0;   //有更新
    /**
     * 获取更新信息异常
     */
    public static final int GET_UNDATAINFO_ERROR = 1;
    /**
     * 下载失败
     */
    public static final int DOWN_ERROR = 2;
    
    /**
     * Filled by CheckVersionTask before it posts UPDATA_CLIENT, so showUpdataDialog always reads a
     * parsed value.
     */
    public UpdataInfo info;
    /**
     * Created as a field initializer on the main thread, so it is bound to the main looper. Worker
     * threads post here because Toast and dialogs must be shown on that thread.
     */
    public Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case UPDATA_CLIENT:  
                // 弹出更新对话框  
                showUpdataDialog();  
                break;  
            case GET_UNDATAINFO_ERROR:  
                // 获取更新信息异常  
                Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",  
                        Toast.LENGTH_LONG).show();  
                break;
            case DOWN_ERROR:
            	// 下载失败
                Toast.makeText(getApplicationContext(), "下载新版本失败",  
                        Toast.LENGTH_LONG).show();  
                break;  
            }  
        };
    };
	
	/**
	 * The order matters: the receiver is registered and isExistFile is created before getData
	 * first runs. limitVersion is set before the version-check thread is started at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpleadapter);
        
        // 注册监听广播
        registerBoradcastReceiver();
        
        // 检查是否存在xml文件
        isExistFile = new ArrayList<Integer>();
        
        // The first adapter is built before the title bar views are looked up; getData only reads
        // preferences, so this order does not depend on them.
        lv = (ListView)findViewById(R.id.simplelist);
        adapter = new myAdapter(this, getData());
        lv.setAdapter(adapter);
        
        rl_left = (RelativeLayout)findViewById(R.id.left_relative);
		rl_right = (RelativeLayout)findViewById(R.id.right_relative);
		rl_right.setVisibility(View.VISIBLE);
		
		right_text = (TextView)findViewById(R.id.img_right);
		right_text.setText("刷新");
		
		title = (TextView)findViewById(R.id.title);
		title.setText("语文听写");
        
        // 判断网络是否可用
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only cached here; every handler below re-queries the active network before using it.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        
        // If the version name cannot be read, limitVersion stays null and the error is only
        // printed.
        try {  
            limitVersion = getVersionName();  
        } catch (Exception e) {  
        	  e.printStackTrace();  
        } 
        
        rl_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 重新加载存在的文件，刷新dialog显示
				isExistFile = new ArrayList<Integer>();  // 使实时刷新设置xml文件；
				
				// 发送刷新广播，更新xml文件
				Intent mIntent = new Intent("RefreshBroadcast");
				// "RefreshBroadcast" is not one of the actions this activity's receiver registers,
				// so it does not reach eBroadcastReceiver.
				sendBroadcast(mIntent);
				Log.e("nbuedu", "sendBroadcast-REFRESHACTION in SimpleAdapterActivity.");
												
				// 刷新进度对话框
		        dialog = new ProgressDialog(SimpleAdapterActivity.this); 
		        // The user can cancel with the back key but not by tapping outside; the delayed
		        // runnable still runs and rebuilds the list either way.
		        dialog.setCanceledOnTouchOutside(false);   // 设置点击屏幕不消失
		        dialog.setCancelable(true);  // 设置手机的返回按键可以取消
		        dialog.setMessage("正在刷新数据");
		        dialog.show();
		        // After a fixed 5000 ms, the dialog is dismissed and the list is rebuilt from
		        // whatever codes the preferences hold at that moment, whether or not anything
		        // changed.
		        new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						
						// 判断网络是否可用
						networkInfo = connectivityManager.getActiveNetworkInfo();
						// Only a toast is shown when offline; the list is still rebuilt below.
						if(networkInfo == null||(!networkInfo.isAvailable())){
							Toast.makeText(SimpleAdapterActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
							Log.e("nbuedu",  "网络不可用" + " - in Refresh_button.");
						}
						
						// getData reads the isExistFile list that was reset at the start of the
						// click handler.
						adapter = new myAdapter(SimpleAdapterActivity.this,getData());
						lv.setAdapter(adapter);
					}
			    }, 5000);	
			}
		});
        
        /*按键的点击事件处理 - start*/
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    // A row whose code is 0 only gets a toast. Any other code starts a download if the
		    // volume's flag is false and the network is up, or opens HomeActivity with the
		    // position if the flag is true.
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// 判断网络是否可用
				networkInfo = connectivityManager.getActiveNetworkInfo();
				
				// 判断xml文件夹中有没有相应的xml文件，没有的话直接提示不可用
				if(isExistFile.get(position)==0){
					// The message depends on connectivity: online, it says no document is
					// available for this volume; offline, it asks the user to check the network.
					if(networkInfo != null && networkInfo.isAvailable()){
						Toast.makeText(SimpleAdapterActivity.this, "该册文档资料暂无下载", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(SimpleAdapterActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
						Log.e("nbuedu",  "网络不可用" + " - in listview.");
					}
					return;
				}
		    	
		    	/*相应的position有下载位置，进行相应的列表处理*/
				// 设置点击事件下，按钮为未下载按钮时的相关参数
				clickFlag=false;
				// Both flags are reset so that getView draws the in-progress look for the selected
				// row until onPostExecute changes them.
				downLoadFlag=0;
				
				
				// 根据点击的list进行变量position的设置
				boolean downloadflag=false;
				// Positions 0 to 11 match the twelve flag fields; any other position leaves
				// downloadflag false.
				switch(position){
				case 0:
					downloadflag=downloadflag_0;
					break;
				case 1:
					downloadflag=downloadflag_1;
					break;
				case 2:
					downloadflag=downloadflag_2;
					break;
				case 3:
					downloadflag=downloadflag_3;
					break;
				case 4:
					downloadflag=downloadflag_4;
					break;
				case 5:
					downloadflag=downloadflag_5;
					break;
				case 6:
					downloadflag=downloadflag_6;
					break;
				case 7:
					downloadflag=downloadflag_7;
					break;
				case 8:
					downloadflag=downloadflag_8;
					break;
				case 9:
					downloadflag=downloadflag_9;
					break;
				case 10:
					downloadflag=downloadflag_10;
					break;
				case 11:
					downloadflag=downloadflag_11;
					break;
				}
				
				// 当下载成功之后点击进入《进入界面》，并且该对应的xml文件存在，否则点击按钮提示下载
				if(!downloadflag){
					// Connectivity is only checked here; the download itself can still fail, which
					// is reported through downLoadFlag 2.
					if(networkInfo != null && networkInfo.isAvailable()){
						Log.e("nbuedu", "this is onCreate-setOnItemClickListener.");
						
						// 相应list位置的按钮设置
						adapter.selectIndex=position;
						// The same selection is set again in onPreExecute; either one alone is
						// enough to redraw the row.
						adapter.notifyDataSetChanged();
						
						clickPosition = position;
						new UpLoadTast().execute();
						
					}else{
						Toast.makeText(SimpleAdapterActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
						Log.e("nbuedu",  "网络不可用" + " - in listview.");
					}
				}else{
					// 点击list后将相应的position链接下一个界面
					startActivity(HomeActivity.class,position);
					Log.e("nbuedu", "position in SimpleAdapterActivity: " + position);
				}
		    }
		});
		/*按键的点击事件处理 - end*/
		
		// 进行版本检查更新版本
		CheckVersionTask checkTask = new CheckVersionTask();
        // Runs on a plain thread because it reads a file and may compare versions; it reports back
        // only through handler or runOnUiThread.
        Thread checkThread = new Thread(checkTask);
        checkThread.start();
        
	}
	  	
	/**
	 * Builds the rows from twelve preference keys, read in row order, with 3 as the default. Codes
	 * 0 and 1 give a grey, not-downloaded row. Codes 2 and 5 give a black row and set that
	 * volume's flag. Any other code, including the default 3, adds no row but is still appended to
	 * isExistFile. Example: if every key holds 2, the result is twelve black rows and all twelve
	 * flags are true.
	 */
	private List<Map<String, Object>>getData(){
		// 根据存在的数据进行下载标志的判断
		SharedPreferences preference=SimpleAdapterActivity.this.getSharedPreferences("settinglist", Context.MODE_PRIVATE);		
						
		// Reused for each key; each code is appended to isExistFile before its branch runs, so
		// isExistFile always gets twelve entries.
		int temp;
		List<Map<String, Object>>listItems1 = new ArrayList<Map<String,Object>>();
		temp = preference.getInt("firstonetype", 3); isExistFile.add(temp);
		// Example for code 0 at row 0: setStyle(0, 0, false, 2) gives image imageIds[0], text
		// names[0], grey text and button imageIds[2].
		if(temp == 0)       {  listItems1.add(setStyle(0, 0, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 0, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 0, true, 3));    downloadflag_0 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 0, true, 4));    downloadflag_0 = true;   }
		
		temp = preference.getInt("firsttwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 1, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 1, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 1, true, 3));    downloadflag_1 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 1, true, 4));    downloadflag_1 = true;   }
		
		temp = preference.getInt("secondonetype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 2, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 2, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 2, true, 3));    downloadflag_2 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 2, true, 4));    downloadflag_2 = true;   }
		
		temp = preference.getInt("secondtwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 3, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 3, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 3, true, 3));    downloadflag_3 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 3, true, 4));    downloadflag_3 = true;   }
		
		temp = preference.getInt("thirdonetype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 4, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 4, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 4, true, 3));    downloadflag_4 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 4, true, 4));    downloadflag_4 = true;   }
		
		temp = preference.getInt("thirdtwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 5, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 5, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 5, true, 3));    downloadflag_5 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 5, true, 4));    downloadflag_5 = true;   }
		
		temp = preference.getInt("fourthonetype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 6, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 6, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 6, true, 3));    downloadflag_6 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 6, true, 4));    downloadflag_6 = true;   }
		
		temp = preference.getInt("fourthtwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 7, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 7, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 7, true, 3));    downloadflag_7 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 7, true, 4));    downloadflag_7 = true;   }
		
		temp = preference.getInt("fifthonetype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 8, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 8, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 8, true, 3));    downloadflag_8 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 8, true, 4));    downloadflag_8 = true;   }
		
		temp = preference.getInt("fifthtwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 9, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 9, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 9, true, 3));    downloadflag_9 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 9, true, 4));    downloadflag_9 = true;   }
		
		temp = preference.getInt("sixthonetype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 10, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 10, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 10, true, 3));    downloadflag_10 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 10, true, 4));    downloadflag_10 = true;   }
		
		temp = preference.getInt("sixthtwotype", 3); isExistFile.add(temp);
		if(temp == 0)       {  listItems1.add(setStyle(0, 11, false, 2));  }
		else if(temp == 1)  {  listItems1.add(setStyle(0, 11, false, 4));  }
		else if(temp == 2)  {  listItems1.add(setStyle(1, 11, true, 3));    downloadflag_11 = true;   }
		else if(temp == 5)  {  listItems1.add(setStyle(1, 11, true, 4));    downloadflag_11 = true;   }
		
		// The row count can be less than twelve, while isExistFile always has twelve entries.
		return listItems1;
		
	}
	
	/**
	 * Takes indexes, not resources. kbtbid and xztbid must be 0 to 4 to fit imageIds, and text
	 * must be 0 to 11 to fit names. Example: setStyle(1, 2, true, 3) puts imageIds[1], names[2],
	 * true and imageIds[3] under "kbtb", "kbcs", "wzys" and "xztb".
	 */
	private Map<String,Object> setStyle(int kbtbid, int text, boolean color, int xztbid){
		Map<String,Object>listItem=new HashMap<String, Object>();
		listItem.put("kbtb", imageIds[kbtbid]);
		listItem.put("kbcs", names[text]);
		listItem.put("wzys", color);
		listItem.put("xztb", imageIds[xztbid]);
		return listItem;
	}
	
	/**
	 * Stored as the row view's tag so that a recycled view skips the findViewById calls.
	 */
	public final class ViewHolder{
		public ImageView img;
		public TextView title;
		public Button viewBtn;
	}
	
	/**
	 * list的适配器
	 *
	 */
	public class myAdapter extends BaseAdapter{
		
		/**
		 * Built from the context passed to the constructor and used for every row inflation.
		 */
		private LayoutInflater mInflater;
		/**
		 * 1000 matches no row (rows are 0 to 11), so no row gets the special drawing until a
		 * download is started.
		 */
		private int selectIndex = 1000;
	    /**
	     * Accessed directly by onPostExecute, which replaces one entry after a successful
	     * download.
	     */
	    private List<Map<String, Object>> mData;

	    /**
	     * Keeps the given list itself, so changes made through mData show up after
	     * notifyDataSetChanged.
	     */
	    public myAdapter(Context context, List<Map<String,Object>> data){
			this.mInflater = LayoutInflater.from(context);
			this.mData = data;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers here use only the
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * First draws the row from mData, then adds a button listener bound to this position. If
		 * the row is selectIndex, it overrides the drawing with the in-progress look, the reverted
		 * look or the downloaded look, according to clickFlag and downLoadFlag. The downloaded
		 * branch also sets that volume's flag, so a redraw of the selected row after success is
		 * what marks it as downloaded in memory.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is only made when convertView is null; otherwise the recycled view's
			// tag is reused.
			ViewHolder holder = null;
			//convertView为null的时候初始化convertView。
	        if (convertView == null) {
	            // Inflating with a null parent means the layout parameters set on simple_item's
	            // root are not applied.
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.simple_item, null);
	            holder.img = (ImageView)convertView.findViewById(R.id.kbtb);
	            holder.title = (TextView)convertView.findViewById(R.id.kbcs);
	            holder.viewBtn = (Button)convertView.findViewById(R.id.xztb);
	            convertView.setTag(holder);    
	            
	            Log.e("nbuedu", "this is getview_1");
	        }else {  
	            holder = (ViewHolder) convertView.getTag();  
	            Log.e("nbuedu", "this is getview_2");
	        }  
	        // The casts depend on setStyle having stored an Integer, a String and a Boolean under
	        // these keys.
	        holder.img.setImageResource((Integer)mData.get(position).get("kbtb"));
	        holder.title.setText((String)mData.get(position).get("kbcs"));
	        // 设置更新成功时相应的颜色
	        if ((Boolean) mData.get(position).get("wzys")) {  
	        	// True ("wzys") gives opaque black text, and false gives opaque light grey
	        	// (0xFFC0C0C0).
	        	holder.title.setTextColor(0xFF000000); // 设置未点击Item时文字的颜色 
				}  else {  
					holder.title.setTextColor(0xFFC0C0C0);  
				}  
	        holder.viewBtn.setBackgroundResource((Integer)mData.get(position).get("xztb"));
	  
	        Log.e("nbuedu", "this is getview_3");
	        // The listener is set again on every bind, so a recycled button always reports the row
	        // it now shows.
	        final int btnPosition = position;
	        // 给ItemView中的按钮Button注册Click监听，编写点击时更新背景图片的逻辑  
	        holder.viewBtn.setOnClickListener(new View.OnClickListener(){  
	            // This repeats the row-click download path, but without the downloaded-flag check,
	            // so pressing the button on an already downloaded volume downloads it again.
	            @Override  
				public void onClick(View arg0) {  
	            	// 判断网络是否可用
					networkInfo = connectivityManager.getActiveNetworkInfo();
					// isExistFile is indexed by the row position, so its entries must match the
					// displayed rows.
					if(networkInfo != null && networkInfo.isAvailable()){
		            	
						// 先判断是否存在已有的xml文件
						if(isExistFile.get(btnPosition)==0){
							// Code 0 means no download is offered for this volume.
							Toast.makeText(SimpleAdapterActivity.this, "该册文档资料暂无下载", Toast.LENGTH_LONG).show();
						}else{
							// 不存在的话就进行下载处理，设置下载标志。0：未下载，1：下载完成，2：下载失败
							downLoadFlag=0;
							// clickFlag为true的话，下载成功以后，将xml文件对应的下载位置置为true
							clickFlag=false;
							// Must be set before execute, because onPreExecute and doInBackground
							// both read it.
							clickPosition=btnPosition;
							Log.e("nbuedu", "click the button of download. - SimpleAdapterActivity.");
							// 新建一个异步下载文件的处理线程，可进行下载文件
							new UpLoadTast().execute();
						}
					}else{
						Toast.makeText(SimpleAdapterActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
						Log.e("nbuedu", "网络不可用");
					}
	            }  
	        });       
	        Log.e("nbuedu", "selectIndex in getView - SimepleAdapterActivity: " + selectIndex);
	        Log.e("nbuedu", "position in getView - SimepleAdapterActivity: " + position);
	        // Only the row last set by onItemClick, onPreExecute or onPostExecute gets the
	        // override.
	        if (selectIndex == position) {
	        	// With clickFlag false and downLoadFlag 1, neither inner branch runs, and the row
	        	// keeps its mData drawing.
	        	if(!clickFlag){
	        		// 通过获取的标志位判断
	        		if(downLoadFlag==0){
	        			// 还未下载时的更新操作
	        			holder.img.setImageResource(imageIds[1]);  
	        			// While the download is pending, the row is drawn with imageIds[1], black
	        			// text and xztb_2.
	        			holder.title.setTextColor(0xFF000000); // 设置未点击Item时文字的颜色 
	        			holder.viewBtn.setBackgroundResource(R.drawable.xztb_2);
	        			
	        			 Log.e("nbuedu", "if(!clickFlag)语句中 - if - if.");

					}else if(downLoadFlag==2){
						// 下载失败后的操作，恢复为之前的下载显示
						holder.title.setTextColor(0xFFC0C0C0);  
						// On failure the row returns to the image and button stored in mData.
						holder.img.setImageResource((Integer)mData.get(position).get("kbtb"));  
						holder.viewBtn.setBackgroundResource((Integer)mData.get(position).get("xztb"));
				        Log.e("nbuedu", "if(!clickFlag)语句中 - if - else.");
					}
	        	}else{
	        		// 下载完成后的更新操作
	        		holder.viewBtn.setBackgroundResource(imageIds[3]);
	        		 // mData for this row was already replaced with setStyle(1, pos, true, 3) in
	        		 // onPostExecute, so this button image matches it.
	        		 Log.e("nbuedu", "if(!clickFlag)语句中 - else.");
	        		 // 下载完成后设置相应的下载flag
	        		switch(position) {
	        		// Marks the volume as downloaded, so the next row click opens HomeActivity
	        		// instead of downloading.
	        		case 0:
	        			downloadflag_0 = true;
	        			break;
	        		case 1:
	        			downloadflag_1 = true;
	        			break;
	        		case 2:
	        			downloadflag_2 = true;
	        			break;
	        		case 3:
	        			downloadflag_3 = true;
	        			break;
	        		case 4:
	        			downloadflag_4 = true;
	        			break;
	        		case 5:
	        			downloadflag_5 = true;
	        			break;
	        		case 6:
	        			downloadflag_6 = true;
	        			break;
	        		case 7:
	        			downloadflag_7 = true;
	        			break;
	        		case 8:
	        			downloadflag_8 = true;
	        			break;
	        		case 9:
	        			downloadflag_9= true;
	        			break;
	        		case 10:
	        			downloadflag_10 = true;
	        			break;
	        		case 11:
	        			downloadflag_11 = true;
	        			break;
	        		}
	        	}
	        	Log.e("nbuedu", "this is getview_5");  
			  } 
	        Log.e("nbuedu", "this is getview_6");
			// The same view is returned whether it was newly inflated or recycled.
			return convertView;
		}
	}

    /**
     * An overload that passes the row index to the target activity as the int extra "position".
     */
    public void startActivity(Class<?> cls,int num){
		Intent intent=new Intent();
		intent.setClass(SimpleAdapterActivity.this, cls);
		intent.putExtra("position", num);
		startActivity(intent);
	}
    
    /**
     * 下载xml文件的异步线程中需要的方法
     * @param xmlname
     */
    private void downLoadXml(String xmlname){	
    	// The local file name is the same as the remote name. For example, "chineseRS11.xml" is
    	// saved in CourseListActivity.XML_FILE_FOLDER under that name and fetched from
    	// DOWNLOAD_URL followed by that name.
    	String filePath= CourseListActivity.XML_FILE_FOLDER;
    	String webFilePath=DOWNLOAD_URL+ xmlname;
    	Log.e("nbuedu", "downLoadXml in - SimplrAdapterActivity.");
    	// Called on the AsyncTask worker thread. The result reaches the UI only through
    	// downLoadFlag, which is 1 for success and 2 for failure.
    	if (downLoadFile(filePath+"/"+ xmlname, webFilePath)) {  
    		downLoadFlag=1;
    		Log.e("nbuedu", "In the method of downLoadXml()_successfully - SimplrAdapterActivity.");
    		Log.e("nbuedu", "In the method of downLoadXml()_successfully - SimplrAdapterActivity.");
    		Log.e("nbuedu", "In the method of downLoadXml()_successfully - SimplrAdapterActivity.");
        }else{
        	downLoadFlag=2;
        	Log.e("nbuedu", "In the method of downLoadXml()_fail - SimplrAdapterActivity.");
    		Log.e("nbuedu", "In the method of downLoadXml()_fail - SimplrAdapterActivity.");
    		Log.e("nbuedu", "In the method of downLoadXml()_fail - SimplrAdapterActivity.");
        }
    }
    
    /**
     * Streams the URL body into filepath in 1024-byte chunks and overwrites any existing file. It
     * returns true once the whole body is written, and false on any IOException.
     */
    static boolean downLoadFile(String filepath, String fileUrl){
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Asks the server not to compress the body, so the bytes written are the file itself.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// Only connecting is limited to 5 seconds; reads have no timeout set here.
			conn.setConnectTimeout(5000);  //5秒钟超时
			InputStream is = conn.getInputStream();
			File file = new File(filepath);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			fos.close();
			bis.close();
			is.close();
			// Any HTTP response whose body can be read, whatever its contents, counts as success.
			return true;
		} catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
    
    /**
     * 确定当前点击到了哪一册，并返回相应的册数位置信息
     * @param coursenum
     * @return
     */
    private int downLoadCourseNum(String coursenum){
    	// Integer.valueOf throws NumberFormatException for text that is not a number.
    	int tmpcoursenum=Integer.valueOf(coursenum);
    	int i=0;
    	switch(tmpcoursenum){
    	   case 1:
    		  i=1; 
    		  break;
    	   case 2:
    		  i=2;  
    		  break;
    	   case 3:
    		  i=3; 
    		  break;
    	   case 4:
     		  i=4; 
     		  break;
    	   case 5:
     		  i=5; 
     		  break;
    	   case 6:
     		  i=6; 
     		  break;
    	   case 7:
     		  i=7; 
     		  break;
    	   case 8:
     		  i=8; 
     		  break;
    	   case 9:
     		  i=9; 
     		  break;
    	   case 10:
     		  i=10; 
     		  break;
    	   case 11:
     		  i=11; 
     		  break;
    	}
    	// Values 1 to 11 come back unchanged; anything else, including "0", comes back as 0. For
    	// example, "7" gives 7 and "12" gives 0.
    	return i;
    }
    
    /**
     * 根据下载完成后的课程编号，更新相关的数据库中的下载标志为已下载，方便下次进入设置列表中
     * @param downloadcoursenum
     */
    private void updateDownloadFlag(int downloadcoursenum){
    	// Uses the same file and keys as getData, so the code written here decides how the row is
    	// drawn on the next rebuild.
    	SharedPreferences preference=SimpleAdapterActivity.this.getSharedPreferences("settinglist", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=preference.edit();
    	
    	Log.e("nbuedu", "updateDownloadFlag in SimpleAdapterActivity - clickPosition: "+downloadcoursenum);
    	// Code 2 makes getData draw the row as downloaded and set its flag. An index outside 0 to
    	// 11 writes nothing, though commit still runs.
    	switch(downloadcoursenum){
    	case 0:
    		editor.putInt("firstonetype",2);
    		break;
    	case 1:
    		editor.putInt("firsttwotype",2);
    		break;
    	case 2:
    		editor.putInt("secondonetype",2);
    		break;
    	case 3:
    		editor.putInt("secondtwotype",2);
    		break;
    	case 4:
    		editor.putInt("thirdonetype",2);
    		break;
    	case 5:
    		editor.putInt("thirdtwotype",2);
    		break;
    	case 6:
    		editor.putInt("fourthonetype",2);
    		break;
    	case 7:
    		editor.putInt("fourthtwotype",2);
    		break;
    	case 8:
    		editor.putInt("fifthonetype",2);
    		break;
    	case 9:
    		editor.putInt("fifthtwotype",2);
    		break;
    	case 10:
    		editor.putInt("sixthonetype",2);
    		break;
    	case 11:
    		editor.putInt("sixthtwotype",2);
    		break;
    	}
    	// commit writes synchronously, so a getData call made after this method returns sees the
    	// new value.
    	editor.commit();
    }
	
	/**
	 * 退出使用的事件相应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key shows the exit dialog; every path returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The button that finishes the app is set as the negative button, and "取消" as the
			// positive one; the labels, not the button roles, decide what the user sees.
			new AlertDialog.Builder(SimpleAdapterActivity.this).setTitle("确认退出吗？")      
	        .setNegativeButton("确定", new DialogInterface.OnClickListener() {        
				
                public void onClick(DialogInterface dialog, int which) {  
                	// Finishes the instance held in EnterActivity's static field as well as this
                	// activity.
                	EnterActivity.enterActivity.finish();
                	SimpleAdapterActivity.this.finish();
                    
                }        
            })        
            .setPositiveButton("取消", new DialogInterface.OnClickListener() {         
               
                public void onClick(DialogInterface dialog, int whichButton) {  
                      
                }  
            })  
            .show();
			break;
		}
		
		// Returning false for back means the key is not reported as handled.
		return false;
	}
	
	/**
     * 注册广播的处理方法
     */
    public void registerBoradcastReceiver(){
    	// These two actions are exactly the ones onReceive tests for.
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction(REFRASHUIACTION);    	
    	myIntentFilter.addAction(DOWNLOADACTION);
    	// Must be paired with the unregisterReceiver call in onDestroy.
    	registerReceiver(eBroadcastReceiver, myIntentFilter);
    }
    
    /**
     * 当界面注销时，取消注册广播的相应
     */
    @Override
    protected void onDestroy() {
    	// Unregisters before calling super.onDestroy, matching the registration made in onCreate.
    	unregisterReceiver(eBroadcastReceiver);
    	Log.e("nbuedu", "onDestroy in SimpleAdapterActivity.");
    	super.onDestroy();
    }
    
    // 版本管理新增的代码 ---start
    private String getVersionName() throws Exception{
    	// getPackageName()是你当前类的包名，0代表是获取版本信息
    	PackageManager packageManager = getPackageManager();   
    	// Flags 0 means no extra package information is requested; only versionName is used.
    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);   
    	return packInfo.versionName;
    }
    
	/**
	 * Pulls five text values by tag name. When the installed version equals limitversion_android,
	 * the description shown to the user is replaced by the limitversion_warning text. Tags that do
	 * not match are skipped, and their fields keep whatever UpdataInfo starts with.
	 */
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception{  
        XmlPullParser  parser = Xml.newPullParser();  
        parser.setInput(is, "utf-8");                    
        // The loop starts from the parser's current event, so a START_TAG at the very first event
        // is still handled.
        int type = parser.getEventType();   
        UpdataInfo info = new UpdataInfo();           
        while(type != XmlPullParser.END_DOCUMENT ) {  
            switch (type) {  
            case XmlPullParser.START_TAG:  
                // nextText moves the parser to the element's end tag, and the next call at the
                // bottom continues from there.
                if("newversion_android".equals(parser.getName())){  
                    info.setVersion(parser.nextText());    
                }else if ("apkaddress_android".equals(parser.getName())){  
                    info.setUrl(parser.nextText());    
                }else if ("whatnew_android".equals(parser.getName())){  
                    info.setDescription(parser.nextText());    
                }else if("limitversion_android".equals(parser.getName())){
                	info.setLimitVersion(parser.nextText());
                }else if("limitversion_warning".equals(parser.getName())){
                	info.setWarnDescription(parser.nextText());
                }
                break;  
            }           
            type = parser.next();  
        }  
        // Relies on limitVersion having been set in onCreate before this runs.
        if(limitVersion.equals(info.getLimitVersion())){
        	info.setDescription(info.getWarnDescription());
        }
        return info;  
    } 
	
	 /** 
     * 从服务器中下载APK 
     */  
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{  
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
            // Returns null without any network access when external storage is not mounted.
            URL url = new URL(path);  
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();  
            // Keeps the body uncompressed, so the content length matches the bytes read and can
            // serve as the progress maximum.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(5000);  
            //获取到文件的大小   
            int maxLength = conn.getContentLength();
            pd.setMax(maxLength);
            Log.i("nbuedu", "the maxLength of file: " + maxLength);
            InputStream is = conn.getInputStream();  
        	// Always the same file name in the external storage root, so each download overwrites
        	// the previous one.
        	File file = new File(Environment.getExternalStorageDirectory(), "eduapp_xyxwtxRS.apk"); 
            FileOutputStream fos = new FileOutputStream(file);  
            BufferedInputStream bis = new BufferedInputStream(is);  
            byte[] buffer = new byte[1024];
            int len;  
            int total=0;  
            // total counts the bytes written so far and is given to the progress dialog after each
            // chunk.
            while((len =bis.read(buffer))!=-1){  
                fos.write(buffer, 0, len);  
                total+= len;    
                //获取当前下载量    
                pd.setProgress(total);    
            }  
            Log.i("nbuedu", "the currentLength of download: " + total);
            fos.close();  
            bis.close();  
            is.close();  
            return file;  
        }  
        else{  
            // A null result makes isSignedAsThisApp return false, which downLoadApk turns into
            // DOWN_ERROR.
            return null;  
        }          
    }
    
    /**
     *  获取xml文件路径进行解析
     */

    private InputStream getXmlFile(String fileName){		
		// Reads from the same folder that downLoadXml writes into.
		String filePath=CourseListActivity.XML_FILE_FOLDER+"/"+fileName;
		File inputFile=new File(filePath);
		Log.e("nbuedu", "filePath in EnterActivity: "+filePath);
		InputStream input=null;
		try {
			// A missing file gives a null stream rather than an exception.
			if(inputFile.exists()){
	    		input=new FileInputStream(inputFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Callers must handle null; in CheckVersionTask it ends in an exception that the catch
		// there turns into GET_UNDATAINFO_ERROR.
		return input;
	}
    
    /**
     * Starts a new instance of this activity and finishes the current one.
     */
    private void LoginMain(){  
        Intent intent = new Intent(this,SimpleAdapterActivity.class);  
        startActivity(intent);  
        this.finish();  
                            
    } 
    
    // 版本管理新增的代码 ---end
    
    // 弹出提示框，点击确定或取消更新 ---start
    protected void showUpdataDialog() {  
        // The dialog body is a centred, 20sp white TextView inside a LinearLayout, showing info's
        // description.
        LinearLayout layout = new LinearLayout(this);  
        TextView tv = new TextView(this);  
        tv.setGravity(Gravity.CENTER);  
        tv.setTextColor(this.getResources().getColor(R.color.white));  
        tv.setTextSize(20);  
        // info has been set by CheckVersionTask before UPDATA_CLIENT is posted, which is the only
        // path here.
        tv.setText(info.getDescription());  
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);  
        layout.addView(tv,pm);  
        layout.setGravity(Gravity.CENTER);  
        AlertDialog.Builder builer = new AlertDialog.Builder(this) ;  
        builer.setView(layout);  
        // Confirming starts the APK download; cancelling only closes the dialog.
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                Log.i("nbuedu", "下载apk,更新");  
                downLoadApk(); 
            }  
        });  
         builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
              
                         @Override  
                         public void onClick(DialogInterface dialog, int which) {  
                               
                         dialog.dismiss();  
                         }  
                           });  
                   AlertDialog dialog = builer.create();  
                   dialog.show();  
                   
                   
    }
    
    /** 
     * 下载新版本的方法 + 安装新版本
     */  
    protected void downLoadApk() {  
               // A horizontal dialog whose maximum and progress are set from the worker thread by
               // getFileFromServer.
               final ProgressDialog pd;    //进度条对话框  
               pd = new ProgressDialog(this);  
               pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   // 水平进度条显示
               pd.setMessage("正在下载更新");  
               pd.show();  
               // The network and file work runs off the main thread. Failures go to handler, and
               // the dialog is dismissed on both paths.
               new Thread(){  
                   @Override  
                   public void run() {  
                       try {  
                           // Returns null when external storage is not mounted; that case is
                           // rejected by the signature check below.
                           File file = getFileFromServer(info.getUrl(), pd);
                           // Waits 3 seconds after the download before verifying and installing.
                           sleep(3000);  
                           // Installing only goes ahead when the archive has this app's package
                           // name and an identical signature set.
                           if (!isSignedAsThisApp(file)) {
                               throw new Exception("downloaded apk does not match the installed package signature");
                           }
                           // Starts the system installer activity from this worker thread.
                           installApk(file);  
                           pd.dismiss(); //结束掉进度条对话框  
                       } catch (Exception e) { 
                           pd.dismiss();
                       	// A new Message sent through handler, so the toast is shown on the main
                       	// thread.
                       	Message msg = new Message();  
                           msg.what = DOWN_ERROR;  
                           handler.sendMessage(msg);  
                           e.printStackTrace();  
                       }  
                   }}.start();  
    }
    
    /**
     * Returns true only when the file exists as an archive, has this app's package name, and has a
     * non-empty signature array equal to the installed app's array. Any failure gives false.
     */
    private boolean isSignedAsThisApp(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null for a file that cannot be parsed as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            // A package name mismatch is rejected before the signatures are compared.
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // NameNotFoundException from this lookup returns false through the catch.
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element and in order, so both sides must list the
            // same signatures in the same order.
            return archive.signatures != null && archive.signatures.length > 0
                    && own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    // 安装新版本的方法————apk  ---start
    protected void installApk(File file) {  
        // ACTION_VIEW with the package-archive MIME type on a file Uri hands the APK to the system
        // installer.
        Intent intent = new Intent();  
                   //执行动作  
                   intent.setAction(Intent.ACTION_VIEW);  
                   //执行的数据类型  
                   intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
                   // Called from the download thread in downLoadApk.
                   startActivity(intent);  
    }      
    // ----end
    

   // 版本检查更新子线程
    public class CheckVersionTask implements Runnable {
      /**
       * Reads versioninfo.xml from the local XML folder, not from the network, and compares its
       * version with the installed versionName. A mismatch posts UPDATA_CLIENT when online, or
       * shows a toast on the UI thread when offline. Any exception, including a missing file,
       * posts GET_UNDATAINFO_ERROR.
       */
      public void run() {  
          try {  
        	  // 从本地xml文件获取版本信息
              InputStream is = getXmlFile("versioninfo.xml");
              // 包装成UpdataInfo对象  
              info = getUpdataInfo(is);  
              // If getXmlFile returned null, an exception is thrown by this point at the latest.
              is.close();
              // This is a plain string equality check, so any difference at all, including an
              // older version in the file, counts as an update.
              if(info.getVersion().equals(getVersionName())){
            	  Log.i("nbuedu", "版本号相同无需升级");
              }else{ 
                  Log.i("nbuedu", "版本号不同 ,提示用户升级 ");  
                  // 判断网络是否可用
                  networkInfo = connectivityManager.getActiveNetworkInfo();
          		  // The update dialog is offered only when online, because confirming it starts a
          		  // download.
          		  if(networkInfo != null && networkInfo.isAvailable()){
          			  // This posts to the main-thread handler rather than showing the dialog
          			  // directly.
          			  Message msg = new Message(); 
                      msg.what = UPDATA_CLIENT;  
                      handler.sendMessage(msg);
          		  }else{
          			 // Toast只能在主线程中显示
          			 runOnUiThread(new Runnable() {
          				 @Override
          				 public void run() {
          					 Toast.makeText(SimpleAdapterActivity.this, "版本有更新，网络不可用，暂时无法更新，", Toast.LENGTH_LONG).show(); 
          				 }
          			 });
          		  }
          		  
                      
              }  
          } catch (Exception e) {  
              // Exceptions from reading, parsing or closing all end up as the same message.
              Message msg = new Message();  
              msg.what = GET_UNDATAINFO_ERROR;  
              handler.sendMessage(msg);  
              e.printStackTrace();    
          }    
      }
    }  
    
    /*
     * 异步处理下载xml文件的方法————UpLoadTast
     */
	class UpLoadTast extends AsyncTask<Void, Void, String> {  
	     /**
	      * Positions 0 to 11 each map to one file name and return the index as a string, which
	      * onPostExecute parses back into an int. For example, position 4 downloads
	      * "chineseRS31.xml" and returns "4".
	      */
	     @Override  
	     protected String doInBackground(Void... unused) {  
	    	 String s;
	    	 // clickPosition is read on the worker thread after the UI thread set it before
	    	 // execute.
	    	 switch(clickPosition){  // 根据点击的position选择对应的参数进行下载
	    	 case 0:
	    		 // downLoadXml sets downLoadFlag to 1 or 2 before the result string is returned.
	    		 downLoadXml("chineseRS11.xml");   
	    		 s = "0"; break;
	    	 case 1:
	    		 downLoadXml("chineseRS12.xml"); 
	    		 s = "1"; break;
	    	 case 2:
	    		 downLoadXml("chineseRS21.xml"); 
	    		 s = "2"; break;
	    	 case 3:
	    		 downLoadXml("chineseRS22.xml"); 
	    		 s = "3"; break;
	    	 case 4:
	    		 downLoadXml("chineseRS31.xml"); 
	    		 s = "4"; break;
	    	 case 5:
	    		 downLoadXml("chineseRS32.xml"); 
	    		 s = "5"; break;
	    	 case 6:
	    		 downLoadXml("chineseRS41.xml"); 
	    		 s = "6"; break;
	    	 case 7:
	    		 downLoadXml("chineseRS42.xml"); 
	    		 s = "7"; break;
	    	 case 8:
	    		 downLoadXml("chineseRS51.xml"); 
	    		 s = "8"; break;
	    	 case 9:
	    		 downLoadXml("chineseRS52.xml"); 
	    		 s = "9"; break;
	    	 case 10:
	    		 downLoadXml("chineseRS61.xml"); 
	    		 s = "10"; break;
	    	 case 11:
	    		 downLoadXml("chineseRS62.xml"); 
	    		 s = "11"; break;
	    	 default:
	    		 // For any other position no download runs. downLoadFlag then stays at the 0 set
	    		 // by the caller, and onPostExecute takes neither branch, so it never parses this
	    		 // text.
	    		 s = (downLoadFlag==1)?"DownLoad xml file successfully.":"DownLoad xml file fail.";
	    		 break;    		
	    	 }
	    	 return s;
	     }  
	     /**
	      * Runs on the UI thread before the download starts. With clickFlag false and downLoadFlag
	      * 0, the selected row is redrawn with the in-progress look.
	      */
	     @Override
	     protected void onPreExecute() {
	    	 super.onPreExecute();
	    	 // 未进行下载前的更新操作
	    	 adapter.selectIndex=clickPosition;
	    	 // This redraw is what shows the in-progress state while the download runs.
	    	 adapter.notifyDataSetChanged();
	    	 Log.e("nbuedu", "In the method of onPreExecute() - SimplrAdapterActivity.");
	     }
	     
	     /**
	      * On success, it sends DownloadBroadcast so the preferences are updated, then replaces
	      * the row's data and redraws it so getView sets the volume's flag. On failure, it shows a
	      * toast and rebuilds the list from preferences.
	      */
	     @Override
	     protected void onPostExecute(String result){
	    	 super.onPostExecute(result);
	    	 Log.e("nbuedu", "result - onPostExecute: " + result);
	    	 // 下载完成后的更新操作
	    	 if(downLoadFlag==1){
	    		 // Must be set before notifyDataSetChanged, because getView checks it to choose
	    		 // the downloaded branch.
	    		 clickFlag = true;
	    		 // Safe only on the success branch, where result is always one of "0" to "11".
	    		 int nowClickPosition = Integer.valueOf(result);
	    		 // 使用广播，并传入参数更新数据库中的数据
	    		 Intent mIntent = new Intent("DownloadBroadcast");
	    		 Bundle bundle = new Bundle();  
		         bundle.putInt("downloadcoursenum", nowClickPosition);  
		  		 mIntent.putExtras(bundle); 
	    		 // The update reaches the preferences through this activity's own receiver, in
	    		 // updateDownloadFlag.
	    		 sendBroadcast(mIntent);
	    		 Log.e("nbuedu", "sendBroadcast-DOWNLOADACTION in SimpleAdapterActivity.");
	    		 // 更新相应的显示标志
	    		 adapter.mData.set(nowClickPosition, setStyle(1, nowClickPosition, true, 3));
	    		 // Keeps the selected row on the downloaded volume, so the next redraw sets its
	    		 // flag.
	    		 adapter.selectIndex=nowClickPosition;
			     adapter.notifyDataSetChanged();

	    	 }else if(downLoadFlag==2){
	    		// With clickFlag false and downLoadFlag 2, getView draws the selected row's stored
	    		// mData look.
	    		clickFlag = false;
	    		Toast.makeText(SimpleAdapterActivity.this, "下载失败，请检查网络后重新下载", Toast.LENGTH_LONG).show(); 
	    		// Rebuilds from preferences, which were not changed by the failed attempt.
	    		adapter = new myAdapter(SimpleAdapterActivity.this,getData());
				lv.setAdapter(adapter);
	    	 }
	    	 Log.e("nbuedu", "In the method of onPostExecute() - SimplrAdapterActivity.");
	     }  
	}
  
}
