/*
 * Runs a dictation screen that starts TXieService with the extras this activity was launched with,
 * then follows its progress through three broadcast actions: the whole word list, the current
 * word, and the end of the run. The start button pauses and resumes by flipping the shared static
 * TXieService.isPause, or restarts the service once TXieService.isServece is false. The next and
 * previous buttons move the shared TXieService.readNum index, using four step flags that each new
 * current-word broadcast resets. onPause forces the paused state, and onDestroy stops the service
 * and sets isStop2.
 */
package cn.fennetra.xxywtxrs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;

public class TingActivity extends Activity {
	// Activity之间相互交流的常量声明
	public static final String TINGACTION_NAME = "TingBroadcast";
	public static final String TEXTACTION = "TextBroadcast";
	public static final String SINGLETEXTACTION = "SingleTextBroadcast";
	private SpeechSynthesizer speechSynthesizer;
	/**
	 * True while dictation is playing and false while paused; the start button reads it to choose
	 * between pausing and resuming.
	 */
	private int num;// 变积分熟悉度
	private boolean flag;// 设置开始暂停
	/**
	 * Records that this activity started the service, so onDestroy stops it only in that case.
	 */
	private boolean isServiceStart = false;
	public static boolean isStop2 = false;
	private Intent intent;
	private Bundle bundle;
	protected TextView title;  // 标题栏文字
	protected RelativeLayout rl_left;  // 图片左
	private ImageButton startButton;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private TextView wordView;
	private TextView singleWordView;
	private EditText inputTextView;
	private Toast mToast;
	private Handler uiHandler;
	protected static final int UI_TOAST = 1;
	protected static final int UI_LOG_TO_VIEW = 0;
	/**
	 * Step flags for the previous and next buttons; they are 0 after each current-word broadcast,
	 * and setting them to 1 switches the buttons from their first-press step to their later-press
	 * step.
	 */
	public int posLeftTing = 0;
	public int posRigthTing = 0;
	public int posLeftTing1 = 0;
	public int posRigthTing1 = 0;
	
	// 接受Service广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// All three actions arrive here because registerBoradcastReceiver adds each of them to
			// one filter.
			String action = intent.getAction();
			if (action.equals(TINGACTION_NAME)) {
				startButton.setBackgroundResource(R.drawable.btn_play);
				title.setText("听写结束");
				// The service has ended the run, so the play icon is shown and the next start
				// press takes the restart branch.
				stopService(TingActivity.this.intent);
				Log.e("nbuedu", "stopService in BroadcastReceiver - TingActivity.");
			} else if (action.equals(TEXTACTION)) {
				Bundle bundle = intent.getExtras();
				StringBuilder textString = new StringBuilder("");
				// Words are split on single spaces and shown one per line, each passed through
				// getViewString first.
				String[] wordgroup = bundle.getString("TextContent")
						.split(" ");
				for (int i = 0; i < wordgroup.length; i++) {
					String singleText = getViewString(wordgroup[i]);
					textString.append(singleText);
					textString.append("\n");
				}
				wordView.setText(textString);
				Log.e("nbuedu", "Fill the content in TextView - TingActivity.");
			} else if (action.equals(SINGLETEXTACTION)) {
				Bundle bundle = intent.getExtras();
				String singleTextString = bundle.getString("SingleTextContent");
				singleWordView.setText(getViewString(singleTextString));
				// A new current word arrives, so the next previous or next press takes its
				// first-press step again.
				posLeftTing = 0;  //readNum值的变化３
				posRigthTing = 0;
				posLeftTing1 = 0;
				posRigthTing1 = 0;
				Log.e("nbuedu", "Fill the content in SingleTextView - TingActivity.");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置常亮模式。。。
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_ting);
		Log.e("nbuedu", "public static boolean isStop2 : " + isStop2);
		// A screen closed after its run ended leaves isStop2 set; this run is not that one.
		isStop2 = false;
		rl_left = (RelativeLayout) findViewById(R.id.left_relative);
		rl_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("正在听写");
		
		// 初始化UI相关
		wordView = (TextView) findViewById(R.id.wordView);
		wordView.setMovementMethod(ScrollingMovementMethod.getInstance());
		singleWordView = (TextView) findViewById(R.id.singlewordView);
		startButton = (ImageButton) findViewById(R.id.btn_imagestart);
		previousButton = (ImageButton) findViewById(R.id.btn_imageleft);
		nextButton = (ImageButton) findViewById(R.id.btn_imageright);

		// 注册
		registerBoradcastReceiver();
		
		//bundle用于存放传递过来的值供TXieService接受
		bundle = this.getIntent().getExtras();
		intent = new Intent(TingActivity.this, TXieService.class);
		intent.putExtras(bundle);
		
		// Dictation starts playing at once, so flag begins true and the start button's first press
		// pauses.
		flag = true;
		isServiceStart = true;
		startService(intent);
		Log.e("nbuedu", "startService in onCreate().");
		
		OnClickListener oc = new OnClickListener() {
			public void onClick(View v) {
				Log.e("nbuedu", "flag: " + flag);
				switch (v.getId()) {
				case R.id.btn_imagestart:
					// 暂停/继续听写，服务已结束时重新听写
					if (TXieService.isServece) {
						if (flag) {
							startButton.setBackgroundResource(R.drawable.btn_play);
							title.setText("听写暂停");
							flag = false;
							TXieService.isPause = true;
							Log.e("nbuedu", "pauseService in flag=true.");
						} else {
							startButton.setBackgroundResource(R.drawable.btn_pause);
							title.setText("正在听写");
							flag = true;
							TXieService.isPause = false;
							Log.e("nbuedu", "restartService in flag=false.");
						}
					} else {
						wordView.setText("重新听写,请稍后...");
						title.setText("正在听写");
						startButton.setBackgroundResource(R.drawable.btn_pause);
						Log.e("nbuedu", "restartService in TXieService.isServece = false.");
						flag = true;
						isServiceStart = true;
						startService(intent);
					}
					break;
				case R.id.btn_imageright:
					// 向后翻一个词语
					if(TXieService.readNum < (TXieService.wordgroup.length-1)){
						if(TXieService.readNum == (TXieService.wordgroup.length-2)){
							TXieService.readNum = TXieService.wordgroup.length-1;
							singleWordView.setText(getViewString(TXieService.wordgroup[TXieService.wordgroup.length-1]));
						}else if((posRigthTing == 1) || (posRigthTing1 == 1)){
							TXieService.readNum+=1;
							singleWordView.setText(getViewString(TXieService.wordgroup[TXieService.readNum+1]));
						}else if(posRigthTing == 0) {
							singleWordView.setText(getViewString(TXieService.wordgroup[TXieService.readNum+1]));
							posRigthTing = 1;
							posLeftTing1 = 1;
						}
					}
					Log.e("nbuedu", "readNum btn_imageright - in TingActivity: " + TXieService.readNum);
					break;
				case R.id.btn_imageleft:
					// 向前翻一个词语
					if(TXieService.readNum > 0){
						if(TXieService.readNum == 1){
							TXieService.readNum = -1;
							singleWordView.setText(getViewString(TXieService.wordgroup[0]));
						}else if((posLeftTing == 1) || (posLeftTing1 == 1)){
							TXieService.readNum-=1;
							singleWordView.setText(getViewString(TXieService.wordgroup[TXieService.readNum+1]));
						}else if(posLeftTing == 0){
							TXieService.readNum-=2;
							singleWordView.setText(getViewString(TXieService.wordgroup[TXieService.readNum+1]));
							posLeftTing = 1;
							posRigthTing1 = 1;
						}
					}
					Log.e("nbuedu", "readNum btn_imageleft - in TingActivity: " + TXieService.readNum);
					break;
				default:
					break;
				}
			}
		};
		startButton.setOnClickListener(oc);
		previousButton.setOnClickListener(oc);
		nextButton.setOnClickListener(oc);
	}
	
	private void scrollLogViewToBottom() {
		// Scrolls so the last line sits at the bottom of the view, or back to the top when the
		// text fits. The value comes from the top of the line just past the last one minus the
		// view height.
		Layout layout = wordView.getLayout();
		int scrollAmount = layout.getLineTop(wordView.getLineCount())
				- wordView.getHeight();
		if (scrollAmount > 0)
			wordView.scrollTo(0,
					scrollAmount + wordView.getCompoundPaddingBottom());
		else
			wordView.scrollTo(0, 0);
	}

	// 销毁函数
	protected void onDestroy() {
		// isStop2 is set only when this activity started the service; onCreate clears it again for
		// the next run.
		if (isServiceStart == true) {
			stopService(intent);   // 关闭Service
			isStop2 = true;
			Log.e("nbuedu", "isStop2 = true in the method of onDestroy() - TingActivity.java.");
			Log.e("nbuedu", "stopService in the method of onDestroy() - TingActivity.java.");
		}
		// Balances the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		Log.i("nbuedu", "Now we are in method of onDestroy().");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.i("nbuedu", "Now we are in method of onPause().");
		// Leaving the screen pauses playback, and flag becomes false, so the next start press
		// resumes it.
		startButton.setBackgroundResource(R.drawable.btn_play);
		title.setText("听写暂停");
		flag = false;
		TXieService.isPause = true;
		Log.e("nbuedu", "pauseService in the method of onPause().");
		Log.e("nbuedu", "flag: " + flag);
		super.onPause();
	}

	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(TINGACTION_NAME);
		myIntentFilter.addAction(TEXTACTION);
		myIntentFilter.addAction(SINGLETEXTACTION);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	public String getViewString(String tingString) {  //取字的整体写或部分写
		String singleText = tingString;
		// A word containing @, # and $ keeps the text before @, the text between @ and #, and the
		// text after $. For example, "a@b#c$d" becomes "abd". A word missing any of the three
		// marks is returned unchanged.
		if ((singleText.contains("@")) && (singleText.contains("#"))
				&& (singleText.contains("$"))) {    //取字部分写
			singleText = singleText.substring(0, singleText.indexOf("@"))
					+ singleText.substring(singleText.indexOf("@") + 1,
							singleText.indexOf("#"))
					+ singleText.substring(
							singleText.indexOf("$") + 1, singleText.length());
		}
		return singleText;
	}
}
