/*
 * Runs a spoken dictation session as an Android service. On start it reads lesson and book choices
 * from the launching intent and from saved settings, collects the matching words from a textbook
 * XML file, and speaks them one at a time through the speech synthesizer library. onCreate copies
 * the offline voice model files to external storage; onStart then calls startSynthesizer, which
 * builds the word list, configures the synthesizer and creates a worker thread that onStart
 * starts. That thread broadcasts each word, speaks it and sleeps for the configured interval,
 * checking the static isPause flag and the volatile isStop flag so the run can be paused or ended.
 * The static wordgroup, readNum and isServece fields expose the words, the progress and the
 * running state to other classes.
 */
package cn.fennetra.xxywtxrs;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TXieService extends Service implements SpeechSynthesizerListener {
    /**
     * Lesson numbers to dictate; getSetting replaces this list with the "coursenum" list from the
     * start intent, and each words element's lessonno attribute is compared against it.
     */
    private ArrayList<String> courseNum;
    /**
     * Filled in getSetting with strings from "1" to "10", one for each enabled TXieType_n
     * preference, and matched against each words element's typeno attribute.
     */
    private ArrayList<String> typeParm; // 词典类型
    /**
     * Full dictation text from getXmlData: the matched words separated by single spaces, followed
     * by a closing phrase.
     */
    private String tempsound;
    /**
     * Entries split from tempsound on single spaces; after a successful parse the last entry is
     * the closing phrase appended by getXmlData, or the prompt it returns when no book matches.
     */
    public static String[] wordgroup;
    /**
     * Written only by the dictation thread and reset to 0 at the start of each run.
     */
    public static int readNum; // 当前听写到的词的下标，每听写一个词完了后加1
    /**
     * Textbook index from the "booknum" intent extra; getXmlData maps 0 to 11 onto twelve XML
     * files and treats any other value as no book chosen.
     */
    private int bookNum;
    /**
     * Set true in onStart, and set false in onDestroy or when the dictation thread finishes a run
     * on its own.
     */
    public static boolean isServece; // 判断当前听写的Service是否在运行
    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    private Bundle bundle;
    /**
     * Set true only by onDestroy; the dictation thread checks it after each word's sleep, leaves
     * its loop and skips the end-of-run release and broadcast.
     */
    private volatile boolean isStop; // 判断听写栏目是否结束
    /**
     * Checked every 100 ms by the dictation thread before each word, so a pause takes effect only
     * between words; onCreate and onDestroy reset it to false.
     */
    public static volatile boolean isPause; // 判断听写是否暂停，false为不暂停，true为暂停

    /**
     * Worker thread created by startSynthesizer and started by onStart; no thread is created when
     * reading or parsing the book file throws.
     */
    private Thread ctrTime;
    /**
     * Speed level from the "speed" preference (default 3), passed to the synthesizer as a string
     * before every word.
     */
    private int speedParm; // 设置听写语速
    private int flag = 1;
    private int jiangeParm = 10000; // 设置听写间隔，1为5s，2为10s，3为15s
    /**
     * Overwritten in getSetting from jiangeParm: 1 gives 5000 ms, 3 gives 15000 ms, and 2 or any
     * other value gives 10000 ms.
     */
    private int jiangeTime = 10000; // 听写间隔的毫秒数

    // =========================================================================
    // 手动初始化后的数据
    private Timer timer;// 时间

    protected static final int UI_LOG_TO_VIEW = 0;
    protected static final int UI_TOAST = 1;

    /**
     * Set once to the external storage root plus "/tts"; the model files are copied there and the
     * synthesizer is pointed at those copies.
     */
    private String mSampleDirPath; // 离线资源所在目录
    private static final String SAMPLE_DIR_NAME = "tts";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";

    /**
     * Voice choice from the "yinse" preference (default 1): 1 selects the male model and speaker,
     * 2 the female ones, and any other value sets neither.
     */
    private int yinse; // 根据音色标志值不同设置不同的model

    private SpeechSynthesizer mSpeechSynthesizer;
    // ===============================================================

    @Override
    public void onCreate() {
        // Both flags are reset here because isPause is static and can still hold a value set
        // during an earlier service instance.
        this.isStop = false;
        isPause = false;
        // typeParm must start empty, because getSetting only adds or removes entries relative to
        // what is already in the list.
        courseNum = new ArrayList<String>();
        typeParm = new ArrayList<String>();
        // Copying the model files here, before onStart, means they are on storage by the time
        // initialTts points the synthesizer at them.
        this.initialEnv();
        Log.i("nbuedu", "Now we are in method of onCreate() - TXieService.");
    }

    /**
     * 初始化语音合成所需的model文件
     */
    private void initialEnv() {
        // Only the first call builds the path; later calls reuse it.
        if (mSampleDirPath == null) {
            final String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
        }
        // The directory must exist before FileOutputStream can create files inside it.
        makeDir(mSampleDirPath);
        // Passing false keeps any copy already on storage, so each asset is copied only when its
        // file is absent.
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
    }

    /**
     * 目录不存在时创建目录
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Streams an asset into dest in 1024-byte chunks when isCover is true or dest does not exist
     * yet; exceptions are printed and not rethrown.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; each write uses the count
                // actually read, so the final partial chunk is written at its true length.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so an exception while closing one does not
                // prevent closing the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 手动初始化，进行语音合成，先setAppId，再setApiKey
     */
    private void initialTts() {
        // Configuration runs in this order: context and listener, model file paths, app
        // credentials, then authorization; initTts runs only when authorization succeeds.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath
                + "/" + TEXT_MODEL_NAME);
        // 声学模型文件路径 (离线引擎使用)
        Log.i("nbuedu", "the value of yinse in initialTts(): " + yinse);
        // yinse must already be loaded by getSetting, which is why startSynthesizer calls this
        // method only after getXmlData.
        if (yinse == 1) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
            Log.i("nbuedu", "the value of yinse in initialTts() where yinse == 1 ");
        } else if (yinse == 2) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
            Log.i("nbuedu", "the value of yinse in initialTts() where yinse == 2 ");
        }

        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

        // 验证是否授权成功
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX); // 离在线融合模式
        // When authorization fails, the speaker is not set and initTts is not called; a log line
        // is the only record of the failure.
        if (authInfo.isSuccess()) {
            if (yinse == 1) {
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                        SpeechSynthesizer.SPEAKER_MALE);
            } else if (yinse == 2) {
                mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                        SpeechSynthesizer.SPEAKER_FEMALE);
            }
            mSpeechSynthesizer.initTts(TtsMode.MIX); // 离在线融合模式
            Log.e("nbuedu", "authInfo.isSuccess()");
        } else {
            Log.e("nbuedu", "authInfo.failture()");
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // bundle must be set before startSynthesizer runs, because getSetting reads coursenum and
        // booknum from it.
        bundle = intent.getExtras();
        isServece = true;
        // Runs synchronously on the calling thread, including the XML parse and synthesizer
        // authorization.
        this.startSynthesizer();
        if (ctrTime != null) { // 课本文件读取失败时没有听写线程
            // A Thread can be started only once, so this relies on startSynthesizer creating a new
            // thread on each call.
            ctrTime.start();
        }
        Log.i("nbuedu", "Now we are in method of onStart() - TXieService.");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        isPause = false;
        // The thread is not interrupted; it sees this flag only when its current sleep ends.
        this.isStop = true;
        isServece = false;
        // mSpeechSynthesizer stays null if onStart never ran.
        if (this.mSpeechSynthesizer != null) {
            this.mSpeechSynthesizer.release();
        }
        Log.i("nbuedu", "Now we are in method of onDestroy() - TXieService.");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 读取启动时传递过来的Bundle数据以及听写设置
    private void getSetting() {
        // Replaces the empty list created in onCreate with the list passed in the start intent.
        courseNum = bundle.getStringArrayList("coursenum"); // 学习听写的课程列表
        bookNum = bundle.getInt("booknum"); // 学习听写的课本编号
        preference = this.getSharedPreferences("settinglist", MODE_PRIVATE);
        // A TXieType_n value of 1 enables word type n+1; unset keys read as 0.
        int TXieType_0 = preference.getInt("TXieType_0", 0);
        int TXieType_1 = preference.getInt("TXieType_1", 0);
        int TXieType_2 = preference.getInt("TXieType_2", 0);
        int TXieType_3 = preference.getInt("TXieType_3", 0);
        int TXieType_4 = preference.getInt("TXieType_4", 0);
        int TXieType_5 = preference.getInt("TXieType_5", 0);
        int TXieType_6 = preference.getInt("TXieType_6", 0);
        int TXieType_7 = preference.getInt("TXieType_7", 0);
        int TXieType_8 = preference.getInt("TXieType_8", 0);
        int TXieType_9 = preference.getInt("TXieType_9", 0);
        boolean isFirstUse = false; // 判断是否是用户第一次使用该应用的标志
        // When all ten values are 0, which is also the state before any setting has been saved,
        // every type from "1" to "10" is enabled.
        if (TXieType_0 == 0 && TXieType_1 == 0 && TXieType_2 == 0 && TXieType_3 == 0
                && TXieType_4 == 0 && TXieType_5 == 0 && TXieType_6 == 0 && TXieType_7 == 0
                && TXieType_8 == 0 && TXieType_9 == 0) {
            typeParm.add(String.valueOf(1));
            typeParm.add(String.valueOf(2));
            typeParm.add(String.valueOf(3));
            typeParm.add(String.valueOf(4));
            typeParm.add(String.valueOf(5));
            typeParm.add(String.valueOf(6));
            typeParm.add(String.valueOf(7));
            typeParm.add(String.valueOf(8));
            typeParm.add(String.valueOf(9));
            typeParm.add(String.valueOf(10));
            Log.e("nbuedu", "typeParm in getSetting: " + typeParm);
            isFirstUse = true;
        }
        if (!isFirstUse) {
            // For each type n+1: a present entry whose preference is 0 is removed, an absent entry
            // whose preference is 1 is added, and any other value leaves the list unchanged.
            // Example: starting from an empty list with TXieType_0 = 1, TXieType_3 = 1 and the
            // rest 0, typeParm ends as ["1", "4"].
            for (int i = 0; i < 10; i++) {
                switch (i) {
                    case 0:
                        Log.e("nbuedu", "TXieType_0: " + TXieType_0);
                        if (typeParm.contains(String.valueOf(1))) {
                            if (TXieType_0 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(1)));
                            }
                        } else {
                            if (TXieType_0 == 1) {
                                typeParm.add(String.valueOf(1));
                            }
                        }
                        break;
                    case 1:
                        Log.e("nbuedu", "TXieType_1: " + TXieType_1);
                        if (typeParm.contains(String.valueOf(2))) {
                            if (TXieType_1 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(2)));
                            }
                        } else {
                            if (TXieType_1 == 1) {
                                typeParm.add(String.valueOf(2));
                            }
                        }
                        break;
                    case 2:
                        Log.e("nbuedu", "TXieType_2: " + TXieType_2);
                        if (typeParm.contains(String.valueOf(3))) {
                            if (TXieType_2 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(3)));
                            }
                        } else {
                            if (TXieType_2 == 1) {
                                typeParm.add(String.valueOf(3));
                            }
                        }
                        break;
                    case 3:
                        Log.e("nbuedu", "TXieType_3: " + TXieType_3);
                        if (typeParm.contains(String.valueOf(4))) {
                            if (TXieType_3 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(4)));
                            }
                        } else {
                            if (TXieType_3 == 1) {
                                typeParm.add(String.valueOf(4));
                            }
                        }
                        break;
                    case 4:
                        Log.e("nbuedu", "TXieType_4: " + TXieType_4);
                        if (typeParm.contains(String.valueOf(5))) {
                            if (TXieType_4 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(5)));
                            }
                        } else {
                            if (TXieType_4 == 1) {
                                typeParm.add(String.valueOf(5));
                            }
                        }
                        break;
                    case 5:
                        Log.e("nbuedu", "TXieType_5: " + TXieType_5);
                        if (typeParm.contains(String.valueOf(6))) {
                            if (TXieType_5 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(6)));
                            }
                        } else {
                            if (TXieType_5 == 1) {
                                typeParm.add(String.valueOf(6));
                            }
                        }
                        break;
                    case 6:
                        Log.e("nbuedu", "TXieType_6: " + TXieType_6);
                        if (typeParm.contains(String.valueOf(7))) {
                            if (TXieType_6 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(7)));
                            }
                        } else {
                            if (TXieType_6 == 1) {
                                typeParm.add(String.valueOf(7));
                            }
                        }
                        break;
                    case 7:
                        Log.e("nbuedu", "TXieType_7: " + TXieType_7);
                        if (typeParm.contains(String.valueOf(8))) {
                            if (TXieType_7 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(8)));
                            }
                        } else {
                            if (TXieType_7 == 1) {
                                typeParm.add(String.valueOf(8));
                            }
                        }
                        break;
                    case 8:
                        Log.e("nbuedu", "TXieType_8: " + TXieType_8);
                        if (typeParm.contains(String.valueOf(9))) {
                            if (TXieType_8 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(9)));
                            }
                        } else {
                            if (TXieType_8 == 1) {
                                typeParm.add(String.valueOf(9));
                            }
                        }
                        break;
                    case 9:
                        Log.e("nbuedu", "TXieType_9: " + TXieType_9);
                        if (typeParm.contains(String.valueOf(10))) {
                            if (TXieType_9 == 0) {
                                typeParm.remove(typeParm.indexOf(String.valueOf(10)));
                            }
                        } else {
                            if (TXieType_9 == 1) {
                                typeParm.add(String.valueOf(10));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Defaults when unset: interval level 2, speed 3, voice 1.
        jiangeParm = preference.getInt("jiange", 2);
        speedParm = preference.getInt("speed", 3);
        yinse = preference.getInt("yinse", 1);
        Log.i("nbuedu", "the value of yinse: " + yinse);
        // Example: a saved jiange value of 1 gives 5000 ms between words; an unknown value such as
        // 7 falls back to 10000 ms.
        switch (jiangeParm) {
            case 1:
                jiangeTime = 5000;
                break;
            case 2:
                jiangeTime = 10000;
                break;
            case 3:
                jiangeTime = 15000;
                break;
            default:
                jiangeTime = 10000;
                break;
        }
        Log.i("nbuedu", "jiangeParm: " + jiangeParm);
        Log.i("nbuedu", "speedParm: " + speedParm);
    }

    // 获取XML文件中与课程列表表对应的内容数据
    private String getXmlData() throws XmlPullParserException, IOException {
        // getSetting must run first, because it loads bookNum for the switch below and courseNum
        // and typeParm for the filter.
        getSetting();
        XmlPullParser xrp = Xml.newPullParser();
        StringBuilder sb = new StringBuilder("");
        // Books 0 to 11 map to the twelve XML files in order; any other number returns a prompt at
        // once, without sending the broadcast at the end of this method.
        switch (bookNum) {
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
                return sb.append("请选择课本").toString();
        }
        Log.e("nbuedu", "courseNum in Service: " + courseNum);
        Log.e("nbuedu", "typeParm in Service: " + typeParm);
        boolean nullFlag = false;
        // Walks every parser event; only words start tags whose lessonno is in courseNum and whose
        // typeno is in typeParm contribute text.
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                if (xrp.getName().equals("words")) {
                    if (courseNum.contains(xrp.getAttributeValue(null, "lessonno"))
                            && typeParm.contains(xrp.getAttributeValue(null, "typeno"))) {
                        // nextText reads the element's text and leaves the parser on the element's
                        // end tag, so the next() call below moves past that element.
                        String xrpText = xrp.nextText();
                        Log.e("nbuedu", "the xrpText in the TXieService: " + xrpText);
                        // An empty element adds no text but still sets nullFlag, so a matched but
                        // empty element counts as found.
                        if (xrpText != null && !xrpText.isEmpty()) {
                            sb.append(xrpText);
                            sb.append(" ");
                        }
                        Log.e("nbuedu", "进入标签words.");
                        nullFlag = true;
                    }
                }
                Log.e("nbuedu", "解析XML-听写");
            }
            xrp.next();
        }
        // The closing phrase is appended after the trailing space of the last word, so splitting
        // on spaces makes it the final entry of wordgroup.
        if (!nullFlag) {
            sb.append("请选择听写课文");
        } else {
            sb.append("听写结束");
        }
        Log.e("nbuedu", "返回听写文本");
        // 发送广播
        Intent mIntent = new Intent("TextBroadcast");
        Bundle bundle = new Bundle();
        bundle.putString("TextContent", sb.toString());
        mIntent.putExtras(bundle);
        sendBroadcast(mIntent);
        Log.e("nbuedu", "sendBroadcast successfully. in Service");
        return sb.toString();
    }

    /**
     * Throws FileNotFoundException when the file cannot be opened.
     */
    private InputStream getXmlFile(String fileName) throws FileNotFoundException {
        // The path is CourseListActivity.XML_FILE_FOLDER plus the file name; the returned stream
        // is passed straight to the parser.
        String filePath = CourseListActivity.XML_FILE_FOLDER + "/" + fileName;
        File inputFile = new File(filePath);
        InputStream input = null;
        try {
            input = new FileInputStream(inputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown so that startSynthesizer's IOException handler catches it and no dictation
            // thread is created.
            throw e;
        }
        return input;
    }

    /*
     * 通过Thread对象控制听写控制、启动、暂停等interrupt
     */
    private void startSynthesizer() {
        try {
            // getXmlData must run before initialTts, because it loads yinse through getSetting.
            tempsound = getXmlData();
            initialTts();
            // Example: the text "sun moon " followed by the closing phrase splits into three
            // entries; a matched element whose text contains a space becomes two entries.
            wordgroup = tempsound.split(" ");
            ctrTime = new Thread(new Runnable() {
                @Override
                public void run() {
                    int stopValue = 0; // 记录TingActivity是否主动结束了本次听写
                    readNum = 0;
                    // One iteration per entry of wordgroup, including the closing phrase, which is
                    // broadcast and spoken like any word.
                    while (readNum < wordgroup.length) {
                        // Speed and volume are applied again before every word.
                        setParams(String.valueOf(speedParm));
                        Log.e("nbuedu", "readNum in ting: " + readNum);
                        Log.e("nbuedu", "isPause: " + isPause);
                        Log.e("nbuedu", "isStop: " + isStop);
                        // Blocks here between words until isPause is cleared.
                        while (isPause) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("nbuedu", "Display the dictation words in TXieService - begin.");
                        // The raw entry, markers included, is broadcast with action
                        // "SingleTextBroadcast" under the key "SingleTextContent" before it is
                        // spoken.
                        Intent mIntent = new Intent("SingleTextBroadcast");
                        Bundle bundle = new Bundle();
                        bundle.putString("SingleTextContent", wordgroup[readNum]);
                        mIntent.putExtras(bundle);
                        sendBroadcast(mIntent);
                        Log.e("nbuedu", "Display the dictation words in TXieService - end.");
                        // speak receives the text produced by getVoiceString, while the broadcast
                        // above carries the unmodified entry; the result code is only logged.
                        int result = mSpeechSynthesizer.speak(getVoiceString(wordgroup[readNum]));
                        Log.e("nbuedu", "the result returned from speechSynthesizer.speak::: "
                                + result);
                        Log.e("nbuedu", "speechSynthesizer.speak - begin.");
                        try {
                            // Wait after each entry: every entry except the last sleeps for the
                            // interval plus 300 ms per character, and the last sleeps 3000 ms.
                            // Example: a 2-character word with a 10000 ms interval waits 10000 + 2
                            // * 300 = 10600 ms.
                            if (readNum != wordgroup.length - 1) {
                                Thread.sleep(jiangeTime + wordgroup[readNum].length() * 300); // 根据听写间隔和词的长度来休眠
                                // TingActivity.isStop2 is checked only after non-final entries;
                                // when it is set, it is reset to false and recorded in stopValue,
                                // which suppresses the end-of-run release and broadcast below.
                                if (TingActivity.isStop2) {
                                    Log.e("nbuedu", "begin - Now in the if with TingActivity.isStop2: " + TingActivity.isStop2);
                                    stopValue = 1;
                                    TingActivity.isStop2 = false;
                                    Log.e("nbuedu", "end - Now in the if with TingActivity.isStop2: " + TingActivity.isStop2);
                                }
                            } else {
                                Thread.sleep(3000); // 听写最后一个词之后，间隔3秒
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked after the sleep, so the loop ends before readNum advances and
                        // before the next word is spoken.
                        if (isStop) {
                            break;
                        }
                        readNum++;
                    }
                    // The release, the isServece reset and the "TingBroadcast" happen only when
                    // the run ended without isStop and without a stop signal from TingActivity.
                    if (stopValue != 1) { // 判断本次听写是否由TingActivity主动结束
                        Log.e("nbuedu", "begin - Now in the if with stopValue != 1, the stopValue: " + stopValue);
                        if (!isStop) {
                            mSpeechSynthesizer.release();
                            Log.e("nbuedu", "speechSynthesizer.releaseSynthesizer().....。");
                            isServece = false;
                        }
                        if (!isStop) {
                            Intent mIntent = new Intent("TingBroadcast");
                            sendBroadcast(mIntent);
                            Log.e("nbuedu", "sendBroadcast successfully. in Service");
                        }
                    } else {
                        stopValue = 0; // 此时为TingActivity主动结束本次听写
                        Log.e("nbuedu", "end - Now in the if with stopValue != 1, the stopValue: " + stopValue);
                    }
                }
            });
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 判断记录听写的内容是否是 括号类（并提取有效的写入音箱的字符串）
     */
    public String getVoiceString(String strtemp) {
        // An entry containing @, # and $ is reduced to the part before the first @, the part
        // between the first # and the first $, and the part after that $; any other entry is
        // spoken unchanged. Example: "a@b#c$d" becomes "a" + "c" + "d" = "acd", dropping "@b#" and
        // "$".
        String voiceString = "";
        if (strtemp.contains("@") && strtemp.contains("#") && strtemp.contains("$")) {
            voiceString = strtemp.substring(0, strtemp.indexOf("@"))
                    + strtemp.substring(strtemp.indexOf("#") + 1, strtemp.indexOf("$"))
                    + strtemp.substring(strtemp.indexOf("$") + 1, strtemp.length());
        } else {
            voiceString = strtemp;
        }
        return voiceString;
    }

    /*
     * 设置听写功能的参数，SPEED为语速，VOLUME为音量主要使用这两个参数
     */
    private void setParams(String speed) {
        // Volume is fixed at "9"; only the speed comes from settings.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
    }

    /**
     * 打印日志信息
     */
    private void logDebug(String logMessage) {
        logMessage(logMessage, 0xFF0000FF);
    }

    /**
     * 打印日志信息
     */
    private void logError(String logMessage) {
        logMessage(logMessage, 0xFFFF0000);
    }

    /**
     * 打印日志信息
     */
    private void logMessage(String logMessage, int color) {
        String message = logMessage + "\n";
        Spannable spannable = new SpannableString(message);
        spannable.setSpan(new ForegroundColorSpan(color), 0, logMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 生成错误码描述
     */
    private String errorCodeAndDescription(int errorCode) {
        // Example: errorCode 5 yields the prefix followed by "(5)".
        String message = "错误码：";
        message += "(" + errorCode + ")";
        return message;
    }

    /**
     * Every listener callback below has an empty body, so the pause between words comes only from
     * the dictation thread's sleeps and not from speech completion events.
     */
    @Override
    public void onError(String utteranceId, SpeechError error) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }
}
