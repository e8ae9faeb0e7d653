/*
 * Runs a dictionary lookup screen: it opens BHSearch index files from external storage, shows a
 * 100-row headword window, and a Handler polls the search box each second, searching again only
 * when the text changed. Headword search jumps to the key the main index returns or, with '*' and
 * '?', builds a hit list from extra indexes; full-text mode scans entry data and marks matches.
 * Searches set shared static state such as m_bAll, m_nCntText and m_nStartPos, which the list and
 * entry redraws then read. Opened entries feed a 50-item history file, RecogThread hands native
 * speech results to a main-thread Handler, and a broadcast receiver answers lookups with a reply
 * broadcast.
 */
package com.app.dic.kkDic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Also the touch listener for the history, help, search-kind and microphone buttons and the search
 * box; onTouch tells them apart by view id and returns false so each view still gets its normal
 * handling.
 */
public class Samhung extends Activity implements View.OnTouchListener {
	private final static int MIC_PRESS = 2;
	private VUMeter mVUMeter;
	private String m_strDicDir;
	private String cs;
	/**
	 * Two candidate roots for the dicdata folder, tried in order in onCreate: the external storage
	 * directory and its parent.
	 */
	private String[] m_strDataPath = new String[2];
	public static Samhung m_app = null;

	protected static FrameLayout m_flMain = null;
	protected static LinearLayout m_flHisView = null;
	public static LinearLayout m_linDicView = null;
	/**
	 * HISTORY_MAX caps each history row; m_nHistoryCount and m_itemHistory have one row per
	 * dictionary but only row 0 is allocated, so m_nDictionary must be 0 whenever they are
	 * indexed.
	 */
	private static int HISTORY_MAX = 50;
	private static int m_nHistoryCount[] = new int[1];
	private static HistoryItem m_itemHistory[][] = new HistoryItem[1][HISTORY_MAX];
	private static int m_nSelhistoryItem = 0;
	/**
	 * 0 runs headword search (AllSearchGeneral) on each change of the search text; 1 runs
	 * full-text search (FindText) and makes the entry views highlight the matches.
	 */
	public static int m_nSearchMode = 0;
	private static boolean m_bKorCharSet = true;
	/**
	 * True while the list shows the whole dictionary in index order; false while it shows the
	 * m_nCntText hits of a wildcard or full-text search.
	 */
	private static boolean m_bAll = true;
	/**
	 * 3 is the plain headword mode; SearchIndexDetail stores its mode here, and any value other
	 * than 3 makes ChangeEditTextToSearchText keep inner spaces of the key.
	 */
	private static int m_nSpecMode = 3;
	/**
	 * Raw hit buffer filled by the index searches, four bytes per key ID read with
	 * util.Byte4ToInt; searches pass a 630,000-byte limit, which holds up to 157,500 IDs.
	 */
	private static byte[] m_pbyIndex = new byte[640 * 1000];
	/**
	 * Key IDs that survived a filtering pass; FindTextList, SearchIndexDetail and
	 * SearchIndexSpecial write -1 to entry 0 first, and readers that still find -1 there take hit
	 * IDs straight from m_pbyIndex.
	 */
	private static int[] m_nIndex = new int[160 * 1000];
	/**
	 * One flag byte per byte of the entry's line text; GetFindPos sets 1 where a full-text match
	 * should be highlighted, and SetPosData receives the array.
	 */
	private static byte[] m_pbyFindPos = new byte[630 * 1000]; // 630K Byte
	private static int m_nCntText = 0;
	/**
	 * Number of rows visible in the list, refreshed by onScroll and used as the paging margin.
	 */
	private static int m_nPageSize = 0;
	/**
	 * Set after a search positions the list; while true, scrolling to the top does not page
	 * backwards, and the next forward page clears it.
	 */
	private static boolean m_bFindOk = false;
	public static boolean m_bViewState = true;
	static int m_FontSizeNumber = 0;
	static int m_FONTSIZE = Global.FONT_SIZE[m_FontSizeNumber];
	static String m_strKoFont;
	static String m_strKoTitle;
	/**
	 * English and Russian widths are measured at 3 and 4 units above the base size;
	 * CreateCharWidthTable recomputes both when the size changes.
	 */
	static int m_ENFONTSIZE = m_FONTSIZE + 3;
	static int m_RUFONTSIZE = m_FONTSIZE + 4;
	static int m_nKoWidth;
	public static int m_nKoSpaceWidth;
	static int m_nRuSpaceWidth;
	public static int m_nDictionary = 0;
	protected static int m_nCurrentState = 0;
	protected static int m_nOldCurrentState = 0;
	/**
	 * m_byBuf holds the search text as a byte order mark plus UTF-16LE and m_nKeyLen its byte
	 * count; the TextWatcher rewrites both on every edit.
	 */
	private static byte[] m_byBuf = new byte[256];
	/**
	 * Copy of the text last searched, with its length in m_nTempKeyLen; MainFindList compares
	 * against it so the one-second poll searches only after a change.
	 */
	private static byte[] m_byTempBuf = new byte[256];
	private static int m_nKeyLen = 0;
	private static int m_nTempKeyLen = 0;
	/**
	 * Normalized full-text key without the byte order mark, which IsFindText and GetFindPos look
	 * for; m_nSearchLen is its byte count.
	 */
	private static byte[] m_bySearchBuf = new byte[256];
	private static int m_nSearchLen = 0;
	/**
	 * Offset in m_pbyFindPos of the line holding the first highlighted match, passed to SetPosData
	 * together with the flags.
	 */
	private static int m_nStartLinePos = 0;
	/**
	 * Set by IsSpecSearch when the copied key contains '?' (token 1) or '*' (token 2).
	 */
	private static boolean m_bFindToken1 = false;
	private static boolean m_bFindToken2 = false;
	/**
	 * Pixel widths used by ConvertUniBuf: g_ENLetterSize[face][code] for codes below 0x80 in
	 * regular (0) and bold (1) faces, and g_RULetterSize for U+0401 to U+0451, 81 entries.
	 */
	static int g_ENLetterSize[][] = new int[2][128];
	static int g_RULetterSize[] = new int[81];

	LinearLayout m_linTotal = null;
	LinearLayout m_linHisLayout = null;
	LinearLayout m_linHisword = null;

	private boolean m_bPauseState = false;
	/**
	 * Absolute index of the first list row, counted in dictionary order when m_bAll is true and in
	 * the hit list otherwise; onCreate resets the initial 9000 to 0 once the dictionary loads.
	 */
	private static int m_nStartPos = 9 * 1000;
	/**
	 * m_nCurIndex is the selected item on the same scale as m_nStartPos, so the selected row is
	 * m_nCurIndex - m_nStartPos.
	 */
	public static int m_nCurIndex = 0;
	public static int m_nOldIndex = 0;
	public static int m_nRetIndex = -1;

	/**
	 * Index databases opened by LoadDictionary: g_shSearch from the KKDic files gives headwords
	 * and entry data, g_shDataSearch (KKData) serves full-text search, g_shMSearch (KKMid) and
	 * g_shBSearch (KKBack) serve middle and end matches, g_shHelp holds help text. Each array has
	 * one slot, indexed by m_nDictionary.
	 */
	public static BHSearch g_shHelp = null;
	public static BHSearch g_shSearch[] = new BHSearch[1];
	public static BHSearch g_shMSearch[] = new BHSearch[1];
	public static BHSearch g_shBSearch[] = new BHSearch[1];
	public static BHSearch g_shDataSearch[] = new BHSearch[1];
	protected static boolean m_bInit = false;

	LinearLayout m_linMain = null;
	FrameLayout m_flHelp = null;
	LinearLayout m_linTopFrame = null;
	WindowManager m_WindowManager = null;
	LinearLayout m_linWordWindow = null;
	FrameLayout m_flInfo = null;
	FrameLayout m_editbar = null;
	LinearLayout m_layoutManual = null;
	FrameLayout m_frameAlert = null;
	LinearLayout m_help = null;
	LinearLayout m_data = null;
	LinearLayout m_manual = null;
	ImageButton m_btnHistory = null;
	ImageButton m_btnHelp = null;
	ImageButton m_btnSound = null;
	ImageButton m_btnFontSize = null;
	ImageButton m_btnDicTrans = null;
	ImageButton m_btnEntire = null;
	ImageButton m_btnDetail = null;
	ImageButton m_btnManual = null;
	ImageButton m_btnAlert = null;
	ImageButton m_btnInfo = null;
	ImageButton m_btnHistoryDelete = null;
	ImageView m_DicView = null;
	ImageButton m_btnWordSearchPrev = null;
	ImageButton m_btnWordSearchNext = null;
	ImageView m_viewSearchKind = null;
	MyImage m_myImg = new MyImage();
	Bitmap m_bmpDicIcon = null;
	Bitmap m_bmpSearch[] = new Bitmap[2];
	Bitmap m_bmpHistory[] = new Bitmap[2];
	Bitmap m_bmpHelp[] = new Bitmap[2];
	CustomView m_DlgSelectView = null;
	CustomView m_DataView;
	CustomView m_HistoryView;
	CustomKeyView m_KeyView;
	CustomKeyView m_historKeyView;
	CustomView m_alertView;
	EditText mSearchEditText = null;
	public ListView m_listSearchView = null;
	public ListView m_listHistoryView = null;
	/**
	 * m_list backs m_arraySearch and m_hisList backs the history adapter; the fill methods clear
	 * and refill them in place.
	 */
	ArrayList m_list = null;
	ArrayList m_hisList = null;
	SelectedAdapter m_arraySearch = null;
	SelectedAdapter m_arrayHistory = null;
	/**
	 * Row count requested from the fill loops: LISTSHOW_MAX while browsing, or the hit count
	 * capped at LISTSHOW_MAX after a search.
	 */
	private int m_nListEnd = LISTSHOW_MAX;
	int m_nScreenWidth = 0;
	int m_nScreenHeight = 0;

	/**
	 * SEND_MESSAGE and the SEARCH_* keys build the reply findData broadcasts; the RECEIVE_* keys
	 * name the extras read from an incoming request.
	 */
	private final String SEND_MESSAGE = "DICTIONARY";
	private final String RECEIVE_WORD = "word";
	private final String RECEIVE_LEN = "length";
	private final String RECEIVE_KIND = "kind";
	private final String SEARCH_DATA = "searchdata";
	private final String SEARCH_LEN = "searchlength";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, which follows once the data path is resolved.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sets Global.SCALE_X, SCALE_Y and the screen size first, since loadBitmap, initCtrl and
		// getPhoneType read them.
		initGraphic();

		m_strDataPath[0] = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		m_strDataPath[1] = Environment.getExternalStorageDirectory().getParent();
		String strRoot;
		// Search order for the data folder: external storage root, then its parent, then a fixed
		// /flash path; strRoot keeps the chosen root for the speech database.
		if ((new File(m_strDataPath[0] + "/samhung/dicdata/")).exists()) {
			m_strDicDir = m_strDataPath[0];
			strRoot = m_strDicDir;
			m_strDicDir = m_strDicDir + "/samhung/dicdata/";
		} else if ((new File(m_strDataPath[1] + "/samhung/dicdata/")).exists()) {
			m_strDicDir = m_strDataPath[1];
			strRoot = m_strDicDir;
			m_strDicDir = m_strDicDir + "/samhung/dicdata/";
		} else {
			m_strDicDir = "/flash/samhung/dicdata/";
			strRoot = "/flash";
		}

		setContentView(R.layout.main_land);

		// Static handle to the running activity; exitProgram and onBackPressed clear it.
		m_app = this;
		m_list = new ArrayList();
		m_hisList = new ArrayList();

		// Bitmaps must exist before initCtrl, which sets the title bitmap; initCtrl also starts
		// the one-second poll and RecogThread, and showCtrl(0) shows the dictionary view.
		loadBitmap();
		initCtrl();
		updateBtn(m_nCurrentState);
		showCtrl(m_nCurrentState);
		hideSoftKey();

		// On failure only the error dialog appears: no speech database, history or list is loaded
		// and the receiver is not registered.
		if (LoadDictionary() == false) {
			showDialog(DIALOG_MESSAGE);
		} else {
			// The recognizer database is looked up under the same root where the dictionary data
			// was found.
			NativeRecogLib.sdcardDir = strRoot + "/samhung";
			NativeRecogLib.LoadDB(NativeRecogLib.sdcardDir + "/SR");
			NativeRecogLib.gbDBLoaded = true;

			// Builds the width tables before initSearchListData, whose ConvertUniBuf calls read
			// them to clip long headwords.
			ChangeFontSize();
			m_bInit = true;

			// Counts are zeroed before LoadHistory, which appends records after the current count.
			for (int i = 0; i < 1; i++)
				m_nHistoryCount[i] = 0;

			LoadHistory();

			// Starts in headword mode with the whole dictionary listed from index 0 and the first
			// key selected.
			m_nStartPos = 0;
			m_nCurIndex = 0;
			m_nOldIndex = 0;
			m_nCntText = 0;
			m_bAll = true;
			m_nKeyLen = 0;
			m_bViewState = true;
			m_nSearchMode = 0;
			m_nOldCurrentState = 0;
			m_nCurrentState = m_nOldCurrentState;
			initSearchListData();

			m_arraySearch.setSelectedPosition(m_nCurIndex - m_nStartPos);
			m_listSearchView.setSelection(m_nCurIndex - m_nStartPos);

			// Shows the entry of the selected key; with m_bAll just set true, only the first
			// branch runs here.
			byte[] lpRealKey = new byte[256];
			byte[] lpData = new byte[630 * 1000]; // 630K Byte
			int nDataLen;
			if (m_bAll) {
				g_shSearch[m_nDictionary].GetKeyFromIndex(m_nCurIndex,
						lpRealKey);
				nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
						lpData, 630 * 1000);
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetData(lpData, nDataLen, m_bViewState);
			} else if (m_nCntText > 0) {
				int nID;
				if (m_nIndex[0] != -1) {
					g_shSearch[m_nDictionary].GetKeyFromIndex(
							m_nIndex[m_nCurIndex], lpRealKey);
				} else {
					nID = util.Byte4ToInt(m_pbyIndex, m_nCurIndex * 4); // Four Bytes
					g_shSearch[m_nDictionary]
							.GetKeyFromIndex(nID, lpRealKey);
				}
				nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
						lpData, 630 * 1000);
				if (m_nSearchMode == 1) {
					GetFindPos(lpData, nDataLen);
					m_KeyView.setData(lpData, nDataLen);
					m_DataView.SetPosData(lpData, nDataLen, m_pbyFindPos,
							m_nStartLinePos, m_bViewState);
				} else {
					m_KeyView.setData(lpData, nDataLen);
					m_DataView.SetData(lpData, nDataLen, m_bViewState);
				}
			}
			// Registered only after a successful load, so findData runs against open databases.
			IntentFilter filter = new IntentFilter();
			filter.addAction("MUNYE_KOREA");
			registerReceiver(mBroadCast, filter);
		}

	}

	private boolean getPhoneType() {
		// True on screens of at least 1024 by 700 pixels in either orientation; initCtrl chooses
		// paddings by it.
		return (Global.CAMERA_WIDTH >= 1024 && Global.CAMERA_HEIGHT >= 700)
				|| (Global.CAMERA_HEIGHT >= 1024 && Global.CAMERA_WIDTH >= 700);
	}

	/**
	 * Waits until the recognition thread has finished.
	 */
	private void speechSleep() {
		// Polls every 100 ms on the calling thread; onDestroy sets stopThreadFlag first, without
		// which RecogThread would not leave its loop and this wait would not end.
		while (!stopExitFlag) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * bRecord mirrors whether the user started recording; bStartAction is set by RecogThread once
	 * a recording has been processed and tells it to fetch the result after recording stops.
	 */
	private boolean bRecord = false;
	private boolean bStartAction = false;
	/**
	 * Volatile because RecogThread reads stopThreadFlag and writes stopExitFlag while the main
	 * thread does the opposite.
	 */
	private volatile boolean stopThreadFlag = false;
	private volatile boolean stopExitFlag = false;
	public ImageButton imgMicOpen;
	public ImageButton imgMicStop;
	private AudioRecorder recorderInstance;
	private ProgressDialog micPrepareDialog;
	private RecogThread recogThread;
	private Thread recordingThread;

	private void AutoStopRecording() {
		// Called on REC_END when the engine reports end of speech; setting bDialog blocks
		// RecogMainProcess and stops RecogThread posting further REC_END messages until the result
		// arrives.
		if (recorderInstance.isRecording()) {
			NativeRecogLib.bDialog = true;
			if (recorderInstance.isRecording()) {
				bRecord = false;
				stopRecording();
				imgMicOpen.setVisibility(View.VISIBLE);
				imgMicStop.setVisibility(View.GONE);
			}
		}
	}

	private Handler _Handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread for messages from RecogThread and for the delayed MIC_PRESS
			// from RecogMainProcess.
			switch (msg.what) {
			case RECOG_FINISH:
				String result = (String) msg.obj;
				if (result != null) {
					// Candidates are separated by '_' in the result: "one_two" offers both in a
					// dialog, while a single word goes straight into the search box.
					String[] nameList = result.split("_");
					if (nameList.length > 1) {
						alertResultDialog(nameList, getResources().getString(
								R.string.recog_result));
					} else {
						findResultDisplay(nameList[0]);
					}
				} else {
					// With a null result the dialog shows no candidates, only the retry and cancel
					// buttons.
					alertResultDialog(null,
							getResources().getString(R.string.msg_result));
				}
				mVUMeter.setVisibility(View.GONE); // disable the progress
													// indicator for the volume
													// level
				NativeRecogLib.bDialog = false;
				break;
			case 1:
				alertMessageDisplay("Alert", "Start engine");
				break;
			case MIC_PRESS:
				// Arrives 800 ms after recording started: drops the wait dialog, re-enables the
				// buttons and swaps in the stop icon.
				micPrepareDialog.dismiss();
				NativeRecogLib.bDialog = false;
				imgMicOpen.setVisibility(View.GONE);
				imgMicStop.setVisibility(View.VISIBLE);
				break;
			case REC_END:
				AutoStopRecording();
				break;
			}
		}
	};

	class RecogThread extends Thread {
		/**
		 * Polls the recorder state: while it records, the inner loop feeds the native engine;
		 * after recording stops, the result is collected once and handed to _Handler; otherwise
		 * the thread sleeps 100 ms per turn.
		 */
		public void run() {
			boolean bCondition = false;
			while (!stopThreadFlag) {
				if (recorderInstance != null) {
					if (recorderInstance.isRecording()) {
						do {
							// The engine call is skipped while the native side has bDeviceWrite
							// set, so the loop repeats until it clears.
							if (!NativeRecogLib.bDeviceWrite) {
								int nReturn = NativeRecogLib.DialDeviceProc();
								// End of speech while no dialog is up asks the main thread to stop
								// the recorder; AutoStopRecording then sets bDialog, which stops
								// repeats.
								if (nReturn == NativeRecogLib.SPEECH_END && !NativeRecogLib.bDialog) {
									Message recEndMsg = new Message();
									recEndMsg.what = REC_END;
									_Handler.sendMessage(recEndMsg);
								}
								// Leaves the inner loop only when the engine has reached
								// SPEECH_END or beyond and the recorder has already stopped; until
								// both hold, the engine keeps being called.
								if (nReturn >= NativeRecogLib.SPEECH_END
										&& !recorderInstance.isRecording()) {
									bCondition = true;
								} else {
									bCondition = false;
								}
								// Backs off 10 ms on SPEECH_ERROR before calling the engine again.
								if (!bCondition && nReturn == NativeRecogLib.SPEECH_ERROR) {
									try {
										Thread.sleep(10);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} while (!bCondition);
						bStartAction = true;
						continue;
					} else {
						// After a processed recording, the result is fetched and freed exactly
						// once; gbEngineBusy marks the engine as in use meanwhile.
						if (bStartAction)
						{
							Message finishmsg = new Message();
							NativeRecogLib.gbEngineBusy = true;
							String res = NativeRecogLib.DialOnlineEnd();
							NativeRecogLib.DialOnlineFree();
							finishmsg.what = RECOG_FINISH;
							finishmsg.obj = res;
							NativeRecogLib.gbEngineBusy = false;
							bStartAction = false;
							_Handler.sendMessage(finishmsg);
							continue;
						} else {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
			// Signals speechSleep that the thread has left its loop.
			stopExitFlag = true;
		}
	}

	private void startRecording() {
		// Engine state is initialised before the recorder starts; each start runs the recorder on
		// a new Thread.
		NativeRecogLib.DialOnlineInit();
		recorderInstance.setRecording(true);
		recordingThread = new Thread(recorderInstance);
		recordingThread.start();
	}

	private void stopRecording() {
		// Only clears the flag; the recorder thread and RecogThread react to it.
		recorderInstance.setRecording(false);
	}

	/**
	 * micHandle : handle for audio recording interface
	 */
	private Handler micHandle = new Handler() {
		// Receives progress and status messages from the AudioRecorder created in initCtrl;
		// MY_PROGRESS carries the level as text, parsed into the VU meter value.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_PROGRESS:
				mVUMeter.nProgVal = Integer.parseInt(msg.obj.toString());
				break;
			case MY_RECORDSTOP:
				mVUMeter.nProgVal = 0;
				break;
			case MY_PLAYSTOP:
				mVUMeter.nProgVal = 0;
				break;
			case MY_MESSAGE:
				alertMessageDisplay("Run Error", "" + msg.obj);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private void alertMessageDisplay(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNeutralButton("yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
					}
				}).show();
	}

	private void ShowProgDialog(String text) {
		// Kept in micPrepareDialog so the MIC_PRESS message can dismiss it.
		micPrepareDialog = ProgressDialog.show(this, "", text);
	}

	private void findResultDisplay(String result) {
		// Setting the text fires the TextWatcher, which rebuilds m_byBuf; the next MainFindList
		// poll then searches for it.
		Log.e("Samhung", "Result = " + result);
		CharSequence find = result.subSequence(0, result.length());
		mSearchEditText.setText(find);
	}

	private void alertResultDialog(final String[] nameList, String title) {
		// Picking a candidate fills the search box; the positive button starts a new recording
		// through the normal mic path, and cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(null).setTitle(title)
				.setItems(nameList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String result = nameList[whichButton];
						if (result != null) {
							findResultDisplay(result);
						}
					}
				})
				.setPositiveButton(
						getResources().getString(R.string.recog_again),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								RecogMainProcess(R.id.mic_open);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.recog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void RecogMainProcess(int nID) {
		// nID picks the action: mic_open starts recording, any other id stops it. Because onTouch
		// forwards every motion event of a mic button, bDialog is set on entry and stays set after
		// a start or stop until MIC_PRESS or the recognition result clears it, so the rest of the
		// same tap is ignored; when nothing happens it is cleared again at once.
		boolean bMicButton = true;
		if (nID != R.id.mic_open)
			bMicButton = false;
		Log.e("Samhung", "MicOnOff = " + bMicButton + " "
				+ NativeRecogLib.bDialog);
		if (NativeRecogLib.gbDBLoaded && !NativeRecogLib.bDialog
				&& recorderInstance != null) {
			NativeRecogLib.bDialog = true;
			if (bMicButton) {
				Log.e("Samhung", "MicOpen = " + recorderInstance.isRecording());
				if (!recorderInstance.isRecording()) {
					bRecord = true;
					startRecording();
					mVUMeter.setVisibility(View.VISIBLE);
					ShowProgDialog(getResources().getString(R.string.wait));
					Message recPrep = new Message();
					recPrep.what = MIC_PRESS;
					_Handler.sendMessageDelayed(recPrep, 800);
				} else
					NativeRecogLib.bDialog = false;

			} else {
				Log.e("Samhung", "MicStop = " + recorderInstance.isRecording());
				if (recorderInstance.isRecording()) {
					bRecord = false;
					stopRecording();
					mVUMeter.setVisibility(View.INVISIBLE);
					imgMicStop.setVisibility(View.INVISIBLE);
					imgMicOpen.setVisibility(View.VISIBLE);
				} else
					NativeRecogLib.bDialog = false;
			}
		}

	}

	/**
	 * Ends the app by killing its own process id.
	 */
	static void killProcess(final Activity context) {
		final int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.gc();
	}

	static void clearApplicationCache(final Activity context,
			java.io.File dir) {
		// Deletes every file under dir, recursing into subdirectories but leaving the directories
		// themselves; a null dir means the app cache directory, and any exception, including a
		// null listing, stops the walk silently.
		if (dir == null)
			dir = context.getCacheDir();
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					Samhung.clearApplicationCache(context, children[i]);
				else
					children[i].delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Images are scaled to the screen width against a 1024-pixel design and are 50 pixels high;
	 * index 1 of the history and help pairs is the image updateBtn shows for the active screen.
	 */
	private void loadBitmap() {
		// 사전 정보에 대한 그림 파일을 얻는다.
		m_bmpDicIcon = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.title), (int) (263 * Global.SCALE_X), 50);

		m_bmpSearch[0] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.search_n), (int) (127 * Global.SCALE_X), 50);
		m_bmpSearch[1] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.search_d), (int) (127 * Global.SCALE_X), 50);
		m_bmpHistory[0] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.history_n), (int) (127 * Global.SCALE_X), 50);
		m_bmpHistory[1] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.history_d), (int) (127 * Global.SCALE_X), 50);
		m_bmpHelp[0] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.help_n), (int) (127 * Global.SCALE_X), 50);
		m_bmpHelp[1] = m_myImg.loadBitmap(getResources().getDrawable(
				R.drawable.help_d), (int) (127 * Global.SCALE_X), 50);
	}

	private void unloadBmp() {
		// Drops the references so the bitmaps can be collected.
		m_bmpDicIcon = null;
		if (m_bmpSearch != null) {

			m_bmpSearch = null;
		}
		if (m_bmpHistory != null) {
			m_bmpHistory = null;
		}
		if (m_bmpHelp != null) {
			m_bmpHelp = null;
		}
	}

	public void updateBtn(int nState) {
		// State 0 is the dictionary view, 1 history, 2 help; only the history and help buttons
		// change image.
		switch (nState) {
		case 0:
			m_btnHistory.setImageBitmap(m_bmpHistory[0]);
			m_btnHelp.setImageBitmap(m_bmpHelp[0]);
			break;
		case 1:
			m_btnHistory.setImageBitmap(m_bmpHistory[1]);
			m_btnHelp.setImageBitmap(m_bmpHelp[0]);
			break;
		case 2:
			m_btnHistory.setImageBitmap(m_bmpHistory[0]);
			m_btnHelp.setImageBitmap(m_bmpHelp[1]);
			break;
		}
	}

	private void setWidthAndHeight() {
		// Sizes on a 1024x768 design grid; e.g. a 1280x800 screen gives SCALE_X 1.25 and SCALE_Y
		// about 1.04, so the data view is 712 by 604 pixels.
		m_DataView.setWidthHeight((int) (570 * Global.SCALE_X),
				(int) (580 * Global.SCALE_Y));
		m_HistoryView.setWidthHeight((int) (570 * Global.SCALE_X),
				(int) (580 * Global.SCALE_Y));
		m_alertView.setWidthHeight((int) (580 * Global.SCALE_X),
				(int) (630 * Global.SCALE_Y));
	}

	private void showCtrl(int nCurrent) {
		// Same states as updateBtn; showing history also rebuilds its list and shows the newest
		// entry.
		switch (nCurrent) {
		case 0:
			m_linMain.setVisibility(View.VISIBLE);
			m_flHelp.setVisibility(View.GONE);
			m_linDicView.setVisibility(View.VISIBLE);
			m_flHisView.setVisibility(View.GONE);
			break;
		case 1:
			m_linMain.setVisibility(View.VISIBLE);
			m_flHelp.setVisibility(View.GONE);
			m_linDicView.setVisibility(View.GONE);
			m_flHisView.setVisibility(View.VISIBLE);
			updateBtn(1);
			hideSoftKey();

			initHistoryListData();
			drawHistoryData();
			break;
		case 2:
			m_linMain.setVisibility(View.GONE);
			m_flHelp.setVisibility(View.VISIBLE);
			m_nCurrentState = 2;
			hideSoftKey();
			updateBtn(2);
			break;
		default:
			break;
		}
	}

	private void initCtrl() {
		m_linTotal = (LinearLayout) findViewById(R.id.LYT_TOTAL);
		m_flMain = (FrameLayout) findViewById(R.id.ID_FL_MAIN);
		m_linTopFrame = (LinearLayout) findViewById(R.id.ID_TOP);
		m_linMain = (LinearLayout) findViewById(R.id.ID_IL_VIEW);
		m_linDicView = (LinearLayout) findViewById(R.id.ID_IL_DICBG);
		m_linWordWindow = (LinearLayout) findViewById(R.id.ID_IL_WORD_WINDOW);
		m_flHisView = (LinearLayout) findViewById(R.id.ID_FL_HISVIEW);
		m_flHisView.setVisibility(View.GONE);
		m_flHelp = (FrameLayout) findViewById(R.id.ID_FL_HELP);
		m_flHelp.setVisibility(View.GONE);
		m_linHisLayout = (LinearLayout) findViewById(R.id.ID_HISWORD);
		m_linHisword = (LinearLayout) findViewById(R.id.ID_HISLAYER);

		m_layoutManual = (LinearLayout) findViewById(R.id.ID_LAYOUT_MANUAL);
		m_layoutManual.setVisibility(View.VISIBLE);
		m_frameAlert = (FrameLayout) findViewById(R.id.ID_LAYOUT_ALERT);
		m_frameAlert.setVisibility(View.GONE);

		m_editbar = (FrameLayout) findViewById(R.id.ID_IL_EDITBAR);
		m_data = (LinearLayout) findViewById(R.id.ID_IL_DATA_WINDOW);
		m_help = (LinearLayout) findViewById(R.id.ID_LAYOUT_MANUAL);
		m_manual = (LinearLayout) findViewById(R.id.ID_IL_HELP_CONTENT);

		// Paddings differ between screens getPhoneType accepts and smaller ones.
		if (getPhoneType() == false) {
			m_data.setPadding(10, 8, 20, 0);
			m_manual.setPadding(10, 20, 30, 0);
		} else
			m_manual.setPadding(10, 55, 35, 0);

		m_btnHistory = (ImageButton) findViewById(R.id.ID_IB_HISTORY);
		m_btnHistory.setOnTouchListener(this);
		m_btnHelp = (ImageButton) findViewById(R.id.ID_IB_HELP);
		m_btnHelp.setOnTouchListener(this);

		// 사전 정보에 대한 그림 정보를 얻는다.
		m_DicView = (ImageView) findViewById(R.id.ID_IV_DIC);
		m_DicView.setImageBitmap(m_bmpDicIcon);
		// 검색종류를 보여주는 그림을 얻는다.
		m_viewSearchKind = (ImageView) findViewById(R.id.ID_IV_SEARCH_KIND);
		if (m_nSearchMode == 0)
			m_viewSearchKind.setBackgroundResource(R.drawable.common);
		else
			m_viewSearchKind.setBackgroundResource(R.drawable.text);
		m_viewSearchKind.setOnTouchListener(this);
		m_flInfo = (FrameLayout) findViewById(R.id.ID_LAYOUT_INFO);
		m_flInfo.setVisibility(View.GONE);

		m_btnHistoryDelete = (ImageButton) findViewById(R.id.ID_IB_HIS_DEL);
		// The delete, manual, alert and info buttons use their own listeners rather than onTouch.
		m_btnHistoryDelete.setOnTouchListener(mHistoryDelete);

		// 뜻풀이와 한자칸을 초기화한다.
		m_DataView = (CustomView) findViewById(R.id.ID_IV_DATAVIEW);
		m_HistoryView = (CustomView) findViewById(R.id.ID_IV_HISVIEW);
		m_alertView = (CustomView) findViewById(R.id.ID_IV_ALERTVIEW);
		setWidthAndHeight();

		// 선택시트를 얻는다.
		m_listSearchView = (ListView) findViewById(R.id.ID_SEARCHVIEW);
		m_KeyView = (CustomKeyView) findViewById(R.id.KEYVIEW);
		m_historKeyView = (CustomKeyView) findViewById(R.id.HISKEYVIEW);

		m_btnManual = (ImageButton) findViewById(R.id.ID_IB_MANUAL);
		m_btnManual.setBackgroundResource(R.drawable.manual_act);
		m_btnManual.setOnTouchListener(mBtnManual);
		m_btnAlert = (ImageButton) findViewById(R.id.ID_IB_ALERT);
		m_btnAlert.setBackgroundResource(R.drawable.alert_nml);
		m_btnAlert.setOnTouchListener(mBtnAlert);
		m_btnInfo = (ImageButton) findViewById(R.id.ID_IB_DICINFO);
		m_btnInfo.setBackgroundResource(R.drawable.dicinfo_nml);
		m_btnInfo.setOnTouchListener(mBtnDicInfo);

		// 입력칸을 얻는다.
		mSearchEditText = (EditText) findViewById(R.id.ID_ET_TEXT);
		mSearchEditText.setOnTouchListener(this);
		// Converts the text on every edit but does not search; the one-second poll compares
		// m_byBuf with the last searched copy and searches when they differ.
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				CharSequence find = mSearchEditText.getText();
				if (find.length() != 0) {
					String strIndex = find.toString();
					byte[] lpKey = null;
					try {
						// FF FE and UTF-16LE, as the search reads it ("UNICODE" gives FE FF
						// and big-endian from Android 8.0 on)
						lpKey = ("\uFEFF" + strIndex).getBytes("UTF-16LE");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The byte count includes the two-byte mark, e.g. "ab" gives 6; it is capped
					// at 255 to fit the 256-byte buffers.
					m_nKeyLen = lpKey.length;
					if (m_nKeyLen >= 256)
						m_nKeyLen = 255;
					util.wmemcpyUni(lpKey, m_nKeyLen, m_byBuf);
				} else {
					// Empty text zeroes the length, which MainFindList treats as a request to list
					// the whole dictionary again.
					m_nKeyLen = 0;
					m_byBuf[0] = 0;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		m_arraySearch = new SelectedAdapter(this,
				android.R.layout.simple_list_item_single_choice, m_list);
		m_listSearchView.setAdapter(m_arraySearch);
		m_listSearchView.setOnItemClickListener(mSearchItemListener);
		m_listSearchView.setOnScrollListener(mSearchScrollListener);

		m_listHistoryView = (ListView) findViewById(R.id.ID_HIS_LIST);

		onSize();
		// Starts the poll loop; the first MainFindList runs on the main looper after onCreate
		// returns, so the dictionary is open by then.
		handler.sendEmptyMessage(0);
		Log.e("Samhung", "Create Thread");
		// Flags are reset before RecogThread starts, since its loop runs while stopThreadFlag is
		// false and speechSleep waits on stopExitFlag.
		stopExitFlag = false;
		stopThreadFlag = false;
		try {
			// AudioRecorder reports to micHandle; if construction throws, recorderInstance stays
			// null and the recognition paths check for that.
			recorderInstance = new AudioRecorder(micHandle, "/SR/DataBase/temp");
		} catch (IOException e1) {
		}
		recogThread = new RecogThread();
		recogThread.start();

		imgMicOpen = (ImageButton) findViewById(R.id.mic_open);
		imgMicOpen.setOnTouchListener(this);
		imgMicOpen.setVisibility(View.VISIBLE);
		imgMicStop = (ImageButton) findViewById(R.id.mic_stop);
		imgMicStop.setOnTouchListener(this);
		imgMicStop.setVisibility(View.GONE);

		mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
		mVUMeter.setVisibility(View.GONE);
		// Shows the level meter only while a recording is already running.
		if (recorderInstance != null) {
			if (recorderInstance.isRecording())
				mVUMeter.setVisibility(View.VISIBLE);
			else
				mVUMeter.setVisibility(View.GONE);
		}

	}

	/**
	 * Clears the cache and then kills the process; callers save history before this, as the
	 * process ends here.
	 */
	private void exitProgram(final Activity context) {
		if (context != null) {
			m_app = null;
			System.gc();
			clearApplicationCache(this, null);
			killProcess(context);
		}
	}

	private void ChangeSeachMode() {
		// Toggles between headword (0) and full-text (1) search, then forces the current text to
		// be searched again in the new mode.
		if (m_nSearchMode == 0) {
			m_nSearchMode = 1;
			m_viewSearchKind.setBackgroundResource(R.drawable.text);
		} else {
			m_nSearchMode = 0;
			m_viewSearchKind.setBackgroundResource(R.drawable.common);
		}
		FindEnter();
	}

	public void initSearchListData() {
		// Fills up to m_nListEnd rows from m_nStartPos, in dictionary order while m_bAll is true
		// and from the hit list otherwise, stopping at the end of either. Each key is clipped by
		// ConvertUniBuf, which prefixes a little-endian byte order mark so decoding with "UNICODE"
		// reads it in the right byte order.
		m_listSearchView.setSelectionFromTop(0, 0);
		if (m_list == null)
			return;
		if (m_listSearchView == null)
			return;

		if (!m_list.isEmpty())
			m_list.clear();

		int nKeyID, nKeyLen;
		byte[] lpRealKey = new byte[256];
		byte[] lpUniKey = new byte[256];
		for (int i = m_nStartPos; i < m_nStartPos + m_nListEnd; i++) {
			if (m_bAll) {
				if (i >= g_shSearch[m_nDictionary].GetKeywordNum())
					break;
				nKeyLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(i,
						lpRealKey);
			} else {
				if (i >= m_nCntText)
					break;
				// -1 in m_nIndex[0] means the hits were not filtered and the IDs are read from
				// m_pbyIndex.
				if (m_nIndex[0] != -1) {
					nKeyID = m_nIndex[i];
					nKeyLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(
							nKeyID, lpRealKey);
				} else {
					nKeyID = util.Byte4ToInt(m_pbyIndex, i * 4); // Four Bytes
					nKeyLen = g_shSearch[m_nDictionary]
							.GetSHKeyFromIndex(nKeyID, lpRealKey);
				}
			}
			nKeyLen = ConvertUniBuf(lpRealKey, nKeyLen, lpUniKey);
			String strTempWord = "";
			try {
				strTempWord = new String(lpUniKey, 0, nKeyLen, "UNICODE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_list.add(strTempWord);
		}
		if (m_nListEnd > 0)
			m_listSearchView.setSelection(0);
	}

	private void drawSearchData() {
		// Shows the entry at m_nStartPos, the top row, and selects row 0; callers make m_nCurIndex
		// equal m_nStartPos first. With no hits both views are cleared by passing length 0.
		byte[] lpRealKey = new byte[256];
		byte[] lpData = new byte[630 * 1000]; // 630K Byte
		int nDataLen;
		if (m_bAll) {
			g_shSearch[m_nDictionary]
					.GetKeyFromIndex(m_nStartPos, lpRealKey);
			nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
					lpData, 630 * 1000);
			m_KeyView.setData(lpData, nDataLen);
			m_DataView.SetData(lpData, nDataLen, m_bViewState);

		} else if (m_nCntText > 0) {
			int nID;
			if (m_nIndex[0] != -1) {
				g_shSearch[m_nDictionary].GetKeyFromIndex(
						m_nIndex[m_nStartPos], lpRealKey);
			} else {
				nID = util.Byte4ToInt(m_pbyIndex, m_nStartPos * 4);
				g_shSearch[m_nDictionary]
						.GetKeyFromIndex(nID, lpRealKey);
			}
			nDataLen = g_shSearch[m_nDictionary]
					.GetKeyData(lpRealKey, lpData, 630 * 1000);
			if (m_nSearchMode == 1) {
				GetFindPos(lpData, nDataLen);
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetPosData(lpData, nDataLen, m_pbyFindPos,
						m_nStartLinePos, m_bViewState);
			} else {
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetData(lpData, nDataLen, m_bViewState);
			}
		} else {
			m_KeyView.setData(lpData, 0);
			m_DataView.SetData(lpData, 0, m_bViewState);
		}
		m_arraySearch.setSelectedPosition(0);
	}

	public void initHistoryListData() {
		// Lists history newest first, skipping keys that decode to an empty word, and marks the
		// newest item for drawHistoryData.
		if (m_hisList == null)
			return;

		if (!m_hisList.isEmpty())
			m_hisList.clear();

		int i;
		int nIndex;
		int nKeylen;
		byte[] lpUniKey = new byte[256];
		byte[] lpRealKey = new byte[256];
		for (i = m_nHistoryCount[m_nDictionary] - 1; i >= 0; i--) {
			nIndex = m_itemHistory[m_nDictionary][i].getNIndex();
			nKeylen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(nIndex, lpRealKey);
			nKeylen = ConvertUniBuf(lpRealKey, nKeylen, lpUniKey);
			String strWord = "";
			try {
				strWord = new String(lpUniKey, 0, nKeylen, "UNICODE");
				if (strWord.equals("") == true)
					continue;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_hisList.add(strWord);
		}

		// -1 when the history is empty, which drawHistoryData treats as nothing to show.
		m_nSelhistoryItem = m_nHistoryCount[m_nDictionary] - 1;

		setListData(0);
	}

	private void drawHistoryData() {
		byte[] lpRealKey = new byte[256];
		byte[] lpData = new byte[630 * 1000]; // 630K Byte
		int nDataLen;
		if (m_nSelhistoryItem >= 0) {
			int nIndex;
			nIndex = m_itemHistory[m_nDictionary][m_nSelhistoryItem].getNIndex();
			g_shSearch[m_nDictionary].GetKeyFromIndex(nIndex, lpRealKey);
			nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
					lpData, 1024 * 1024 - 1);
			m_historKeyView.setData(lpData, nDataLen);
			m_HistoryView.SetData(lpData, nDataLen, m_bViewState);
		} else {
			m_historKeyView.setData(lpData, 0);
			m_HistoryView.SetData(lpData, 0, m_bViewState);
		}
		m_historKeyView.invalidate();
		m_HistoryView.invalidate();
	}

	private void setListData(int nInx) {
		// A new adapter on each call, with row nInx selected; the click listener is attached again
		// each time.
		m_arrayHistory = new SelectedAdapter(this,
				android.R.layout.simple_list_item_single_choice, m_hisList);
		m_arrayHistory.setSelectedPosition(nInx);
		m_listHistoryView.setAdapter(m_arrayHistory);
		m_listHistoryView.setOnItemClickListener(mHistoryItemListener);
	}

	private void LoadHistory() {

		try {
			// Reads the whole file into one buffer; a missing file throws FileNotFoundException,
			// an IOException, so the history just stays empty.
			FileInputStream input = openFileInput(m_strHistoryName);
			int i;
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);

			// Each record: 1 byte dictionary, 4 bytes key index
			int nDic;
			// Five bytes per record, so a 15-byte file gives three items, appended in file order,
			// oldest first.
			for (i = 0; i < size; i += 5) {
				nDic = buffer[i];
				m_itemHistory[nDic][m_nHistoryCount[nDic]] =
						new HistoryItem(buffer[i], util.Byte4ToInt(buffer,
								i + 1));
				m_nHistoryCount[nDic]++;
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String m_strHistoryName = "KKDic.txt";

	private void DeleteHistory() {
		// Removes the file and empties the current row; old HistoryItem objects stay in the array
		// but a count of 0 hides them.
		File file = getFileStreamPath(m_strHistoryName);
		file.delete();

		m_nHistoryCount[m_nDictionary] = 0;
		if (!m_arrayHistory.isEmpty())
			m_arrayHistory.clear();

		m_historKeyView.setData(null, 0);
		m_HistoryView.SetData(null, 0, m_bViewState);
	}

	private void saveHistory() {

		try {
			// MODE_PRIVATE replaces the file; items are written oldest first, 5 bytes each from
			// getBytes, matching what LoadHistory reads.
			FileOutputStream out = openFileOutput(m_strHistoryName,
					Context.MODE_PRIVATE);
			for (int i = 0; i < 1; i++) {
				for (int j = 0; j < m_nHistoryCount[i]; j++) {
					out.write(m_itemHistory[i][j].getBytes(), 0, 5);
				}
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void InsertHistoryItem(int nIndex) {
		// Only a repeat of the newest item is skipped; the same key seen earlier is added again.
		if (m_nHistoryCount[m_nDictionary] > 0) {
			if (m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary] - 1]
					.getNIndex() == nIndex)
				return;
		}

		// With 50 items stored, each slot takes the next one's index, dropping the oldest, and the
		// new index goes into the last slot; the count stays 50.
		if (HISTORY_MAX <= m_nHistoryCount[m_nDictionary]) {
			// History is full: drop the oldest entry
			for (int i = 0; i < HISTORY_MAX - 1; i++)
			{
				m_itemHistory[m_nDictionary][i].put(m_nDictionary, m_itemHistory[m_nDictionary][i + 1]
						.getNIndex());
			}
			m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary] - 1]
					.put(m_nDictionary, nIndex);
		} else {
			m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]] =	new HistoryItem(m_nDictionary, nIndex);
			m_nHistoryCount[m_nDictionary]++;
		}
	}

	private void FindGeneral(byte[] byKeyBuf, int nLen, boolean bText) {
		// Plain headword lookup: normalizes the key, asks the main index for it, and either moves
		// the selection inside the current 100-row window or starts a new window at the found
		// index. E.g. with the window at 200, a hit at 250 selects row 50, while a hit at 400
		// rebuilds rows 400 to 499; bText true always rebuilds.
		byte[] lpRealKey = new byte[256];
		byte[] lpKey = byKeyBuf;
		byte[] lpTempKey = new byte[256];
		int nKeyLen;

		nKeyLen = ChangeEditTextToSearchText(lpKey, nLen, lpTempKey, false);
		if (nKeyLen <= 0)
			return;

		int nRet = g_shSearch[m_nDictionary].Search(lpTempKey, nKeyLen,
				lpRealKey, null, 0);
		// A negative return or an empty found key resets the list to the whole dictionary.
		if (nRet < 0 || util.wcslen(lpRealKey) == 0) {
			InitializeList();
			return;
		}

		int nIndex = g_shSearch[m_nDictionary].GetCurrentKeyIndex();
		if (nIndex >= 0) {
			if (nIndex >= m_nStartPos && nIndex < m_nStartPos + LISTSHOW_MAX
					&& !bText)
			{
				m_nCurIndex = nIndex;
				m_arraySearch.setSelectedPosition(m_nCurIndex - m_nStartPos);
				m_listSearchView.setSelection(m_nCurIndex - m_nStartPos);
				byte[] lpData = new byte[630 * 1000]; // 630K Byte
				int nDataLen;
				g_shSearch[m_nDictionary].GetKeyFromIndex(m_nCurIndex,
						lpRealKey);
				nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
						lpData, 630 * 1000);
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetData(lpData, nDataLen, m_bViewState);
			} else {
				m_nListEnd = LISTSHOW_MAX;
				m_nStartPos = nIndex;
				m_nCurIndex = m_nStartPos;
				m_nOldIndex = m_nCurIndex;
				initSearchListData();
				drawSearchData();
				m_listSearchView.setSelectionFromTop(0, 0);
			}
			// Blocks the next upward page, so the window stays where the search put it.
			m_bFindOk = true;
		}
	}

	private void FindText() {
		// A key that normalizes to nothing switches back to whole-dictionary mode without
		// redrawing.
		boolean bFind = FindTextList();
		if (bFind == false)
			m_bAll = true;
		else {
			ResultDetail();
		}
	}

	/**
	 * Full-text search: the data index is searched with at most the first four characters of the
	 * key, three if the fourth is a space; shorter keys take the index hits as they are, longer
	 * ones keep only hits whose entry text contains the whole key by IsFindText. E.g. "abcdef"
	 * looks up "abcd" and then checks each entry for "abcdef".
	 */
	private boolean FindTextList() {
		// IsFindText picks which text faces to scan by this flag.
		m_bKorCharSet = true;
		byte[] lpRealKey = new byte[256];
		byte[] lpTempKey = new byte[256];
		byte[] lpKey = m_byBuf;
		int nKeyLen;
		// bHeader true skips the byte order mark at the start of m_byBuf.
		nKeyLen = ChangeEditTextToSearchText(lpKey, m_nKeyLen, lpTempKey, true);

		if (nKeyLen <= 0)
			return false;

		int nDataLen = 0;
		m_nSearchLen = nKeyLen;
		// Keeps the normalized key for IsFindText and GetFindPos, which compare entry text against
		// it.
		util.wmemcpyUni(lpTempKey, nKeyLen, m_bySearchBuf);
		int nKeyMaxLen1;
		boolean bOver = false;
		// nKeyLen / 2 is the character count, so more than four characters takes the filtered
		// path.
		if (nKeyLen / 2 > 4) {
			nKeyMaxLen1 = 8;
			bOver = true;
			char cTemp = util.Byte2ToChar(lpTempKey, nKeyMaxLen1 - 2);
			if (cTemp == 0x0020) {
				nKeyMaxLen1 = nKeyMaxLen1 - 2;
			}
		} else {
			nKeyMaxLen1 = nKeyLen;
		}

		m_nIndex[0] = -1;
		if (!bOver) {
			if(g_shDataSearch[m_nDictionary] != null)
			{
				nDataLen = g_shDataSearch[m_nDictionary].Search(lpTempKey,
						nKeyMaxLen1, lpRealKey, m_pbyIndex, 630 * 1000);
				// The index returns the key it landed on; the hits count only when that key starts
				// with the searched prefix.
				int nFind = util.memcmp(lpTempKey, lpRealKey, nKeyMaxLen1);
				if (nDataLen > 0 && nFind == 0)
					m_nCntText = nDataLen / 4;
				else
					m_nCntText = 0;
			}
		} else {
			if(g_shDataSearch[m_nDictionary] != null)
			{
				nDataLen = g_shDataSearch[m_nDictionary].Search(lpTempKey,
						nKeyMaxLen1, lpRealKey, m_pbyIndex, 630 * 1000);
				int nFind = util.memcmp(lpTempKey, lpRealKey, nKeyMaxLen1);

				if (nDataLen > 0 && nFind == 0) {
					m_nCntText = nDataLen / 4;
					int nKeyID;
					byte[] lpData = new byte[630 * 1000]; // 630K Byte
					int nCnt = 0;

					// The index only matches the key prefix, so check each entry's data
					for (int index = 0; index < m_nCntText; index++) {
						nKeyID = util.Byte4ToInt(m_pbyIndex, index * 4);
						int nLen = g_shSearch[m_nDictionary].GetKeyFromIndex(nKeyID,
								lpRealKey);
						if (nLen < 1)
							continue;
						nDataLen = g_shSearch[m_nDictionary].GetKeyData(
								lpRealKey, lpData, 630 * 1000);
						if (nDataLen < 1)
							continue;
						// IDs that pass go to m_nIndex; once one is stored, entry 0 no longer
						// holds -1, so readers switch from m_pbyIndex to m_nIndex.
						boolean bEqual = IsFindText(lpData, nDataLen);
						if (bEqual) {
							m_nIndex[nCnt] = nKeyID;
							nCnt++;
						}
					}
					m_nCntText = nCnt;
				} else
					m_nCntText = 0;
			} else
				m_nCntText = 0;
		}

		// Returns true even with zero hits; ResultDetail then shows an empty list.
		m_nCurIndex = 0;
		m_nOldIndex = m_nCurIndex;
		m_bFindOk = true;
		return true;
	}

	/**
	 * Checks whether a data line of the entry contains the current search text.
	 */
	private boolean IsFindText(byte[] lpData, int nData) {
		int i = 0;
		int k = 0;
		boolean bSet = false;
		byte[] pbyBuf = lpData;
		byte[] lpLine = new byte[9 * 1000];
		byte[] lpTempData = new byte[9 * 1000];
		int nKeyLen;
		int nDataLine = 0;
		int j;
		// The line buffer starts filled with 0x3F bytes, so text of faces that are not copied
		// still occupies its width in the line.
		for (j = 0; j < 9 * 1000; j++)
			lpLine[j] = 0x3F;
		while (i < nData) {
			// Entry data is a stream of tagged records: 0x23 carries text with a face in the high
			// nibble of the next byte, a size byte and a two-byte length; 0x2B, 0x2E and 0x21 are
			// skipped by fixed or stored lengths; 0x0D ends a line.
			switch (pbyBuf[i]) {
			case 0x23: {
				byte byFace = (byte) ((pbyBuf[i + 1] >> 4) & 0x0F);
				byte bySize = pbyBuf[i + 2];
				int nDataLen = util.Byte2ToInt(pbyBuf, i + 3);
				i += 5;
				if (nDataLen <= 0)
					break;
				// Which faces count depends on the dictionary number; FindTextList sets
				// m_bKorCharSet true, so the second group of tests is the one used from there.
				if (!m_bKorCharSet) {
					if (((m_nDictionary == 0)
							|| (m_nDictionary == 8) || (m_nDictionary == 10))
							&& ((byFace == 0)
									|| (byFace == 6) || (byFace == 7)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 2)
							&& ((byFace == 8) || (byFace == 5)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((IsKoreaDictionary(m_nDictionary))
							&& ((byFace == 3) || (byFace == 4)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 6)
							&& ((byFace == 2)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 4)
							&& ((byFace == 1))) {
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else {
						// Text of other faces is skipped but k still advances, keeping later text
						// at its place in the line.
						k += nDataLen;
					}
				} else {
					if ((IsForeignDictionary(m_nDictionary))
							&& ((byFace == 3) || (byFace == 4)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if (((m_nDictionary == 1)
							|| (m_nDictionary == 9) || (m_nDictionary == 11))
							&& ((byFace == 0)
									|| (byFace == 6) || (byFace == 7)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 3)
							&& ((byFace == 8) || (byFace == 5)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 5)
							&& ((byFace == 1)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 7)
							&& ((byFace == 2))) {
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else {
						k += nDataLen;
					}
				}
				i += nDataLen;
			}
				break;
			case 0x2B:
				i += 2;
				break;
			case 0x2E: {
				i++;
				int nLen = util.Byte2ToInt(pbyBuf, i);
				i += 2 + nLen;
			}
				break;
			case 0x0D:
				lpLine[k] = 0;
				nDataLine++;
				// The first line of each entry is never searched; later lines are searched only if
				// they received copied text.
				if (bSet && nDataLine > 1) {
					if (!m_bKorCharSet) {
						nKeyLen = ChangeEditTextToFindText(lpLine, k,
								lpTempData, m_nDictionary, false);
					} else {
						// Dictionaries 3, 9 and 11 are normalized with the rules of the dictionary
						// number below them.
						if ((m_nDictionary != 3)
								&& (m_nDictionary != 9)
								&& (m_nDictionary != 11)) {
							nKeyLen = ChangeEditTextToFindText(lpLine, k,
									lpTempData, m_nDictionary, false);
						} else {
							nKeyLen = ChangeEditTextToFindText(lpLine, k,
									lpTempData, m_nDictionary - 1, false);
						}
					}
					// Steps one UTF-16 unit at a time, checks the first unit, then compares the
					// whole key; the first match anywhere returns true.
					for (j = 0; j < nKeyLen; j += 2) {
						if (lpTempData[j] == m_bySearchBuf[0]
								&& lpTempData[j + 1] == m_bySearchBuf[1]) {
							if (util.memcmp(lpTempData, j, m_bySearchBuf, 0,
									m_nSearchLen) == 0) {
								return true;
							}
						}

					}

				}
				bSet = false;
				k = 0;
				i++;
				break;
			case 0x21: {
				i++;
				int size = (pbyBuf[i]) & 0xFF;
				i += 1 + size;
			}
				break;

			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Marks the positions of the search text in the entry data for highlighting.
	 */
	private boolean GetFindPos(byte[] lpData, int nData) {
		int i = 0;
		int k = 0;
		int k1 = 0;
		boolean bSet = false;
		byte[] pbyBuf = lpData;
		byte[] lpLine = new byte[9 * 1000];
		byte[] lpTempData = new byte[9 * 1000];
		int nDataLine = 0;
		int[] shSpacePos = new int[9 * 1000];
		int[] shPos = new int[1];
		m_nStartLinePos = 0;
		int j;
		// Clears all 630,000 flags on every call before marking the new entry.
		for (j = 0; j < 630 * 1000; j++)
			m_pbyFindPos[j] = 0;
		for (j = 0; j < 9 * 1000; j++)
			lpLine[j] = 0x3F;
		while (i < nData) {
			switch (pbyBuf[i]) {
			case 0x23: {
				byte byFace = (byte) ((pbyBuf[i + 1] >> 4) & 0x0F);
				byte bySize = pbyBuf[i + 2];
				int nDataLen = util.Byte2ToInt(pbyBuf, i + 3);
				i += 5;
				if (nDataLen <= 0)
					break;
				if (!m_bKorCharSet) {
					if (((m_nDictionary == 0)
							|| (m_nDictionary == 8) || (m_nDictionary == 10))
							&& ((byFace == 0)
									|| (byFace == 6) || (byFace == 7)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 2)
							&& ((byFace == 8) || (byFace == 5)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((IsKoreaDictionary(m_nDictionary))
							&& ((byFace == 3) || (byFace == 4)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 6)
							&& ((byFace == 2)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 4)
							&& ((byFace == 1))) {
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else {
						k += nDataLen;
					}
				} else {
					if ((IsForeignDictionary(m_nDictionary))
							&& ((byFace == 3) || (byFace == 4)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if (((m_nDictionary == 1)
							|| (m_nDictionary == 9) || (m_nDictionary == 11))
							&& ((byFace == 0)
									|| (byFace == 6) || (byFace == 7)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 3)
							&& ((byFace == 8) || (byFace == 5)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 5)
							&& ((byFace == 1)))
					{
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else if ((m_nDictionary == 7)
							&& ((byFace == 2))) {
						for (j = i; j < nDataLen + i; j++) {
							lpLine[k] = pbyBuf[j];
							k++;
						}
						bSet = true;
					} else {
						k += nDataLen;
					}
				}
				i += nDataLen;
			}
				break;
			case 0x2B:
				i += 2;
				break;
			case 0x2E: {
				i++;
				int nLen = util.Byte2ToInt(pbyBuf, i);
				i += 2 + nLen;
			}
				break;
			case 0x0D:
				lpLine[k] = 0;
				// shPos counts the characters DeleteSpace removes from this line.
				shPos[0] = 0;
				nDataLine++;
				// Only lines after the first are searched and added into k1, the running byte
				// offset of the current line within the flags array.
				if (nDataLine > 1) {
					if (bSet) {
						// Removes '-', '.' and '·' before matching and records where they were, so
						// a key can match across them and the highlight can be widened back
						// afterwards.
						int nLen = DeleteSpace(lpLine, k, shSpacePos, shPos);
						if (!m_bKorCharSet) {
							nLen = ChangeEditTextToFindText(lpLine, nLen,
									lpTempData, m_nDictionary, false);
						} else {
							if ((m_nDictionary != 3)
									&& (m_nDictionary != 9)
									&& (m_nDictionary != 11)) {
								nLen = ChangeEditTextToFindText(lpLine, nLen,
										lpTempData, m_nDictionary, false);
							} else {
								nLen = ChangeEditTextToFindText(lpLine, nLen,
										lpTempData, m_nDictionary - 1, false);
							}
						}
						for (j = 0; j < nLen; j += 2) {
							if (lpTempData[j] == m_bySearchBuf[0]
									&& lpTempData[j + 1] == m_bySearchBuf[1]) {
								if (util.memcmp(lpTempData, j, m_bySearchBuf,
										0, m_nSearchLen) == 0) {
									int nStart = j;
									// Widens the match over removed characters. E.g. line "ab-cd"
									// and key "abcd" (8 bytes): DeleteSpace gives "abcd" with the
									// hyphen at byte 4; no removal lies at or before byte 0, one
									// lies at or before byte 6, so bytes 0 to 9 are flagged,
									// covering all of "ab-cd".
									int shSpaceCount = CalcSpaceCount(nStart,
											shSpacePos, shPos[0]);
									int shEndSpaceCount = CalcSpaceCount(
											nStart + m_nSearchLen - 2,
											shSpacePos, shPos[0]);
									for (int h = nStart + shSpaceCount; h < nStart
											+ m_nSearchLen + shEndSpaceCount; h++) {
										m_pbyFindPos[k1 + h] = 1;
										// Keeps the first nonzero line offset that receives a
										// flag.
										if (m_nStartLinePos == 0)
											m_nStartLinePos = k1;
									}
									// Jumps past the match, so the search resumes after it rather
									// than inside it.
									j += m_nSearchLen - 2;
								}
							}
						}
					}
					k1 += k;
				}
				bSet = false;
				k = 0;
				// Unlike IsFindText, the line buffer is refilled for every line.
				for (j = 0; j < 9 * 1000; j++)
					lpLine[j] = 0x3F;
				i++;
				break;
			case 0x21: {
				i++;
				int size = (pbyBuf[i]) & 0xFF;
				i += 1 + size;
			}
				break;

			default:
				break;
			}
		}


		return false;
	}

	/**
	 * Returns two bytes for each removed character whose recorded offset is at or before nPos;
	 * offsets are stored in ascending order, so the scan stops at the first larger one.
	 */
	private int CalcSpaceCount(int nPos, int[] pshSpacePos, int shPos) {
		short shCount = 0;
		for (int i = 0; i < shPos; i++) {
			if (pshSpacePos[i] <= nPos) {
				shCount++;
				shCount++;
			} else
				break;
		}
		return shCount;
	}

	/**
	 * Compacts a UTF-16LE line in place by removing '-', '.' and '·', storing each removed
	 * character's byte offset in the original line and ending the result with a zero byte; returns
	 * the new byte length.
	 */
	private int DeleteSpace(byte[] lpBuf, int len, int[] pshSpacePos, int[] shPos) {
		byte[] lpLine = new byte[9 * 1000];
		char cTemp;
		int nKeyLen = len;
		int n1 = 0;
		for (int i = 0; i < nKeyLen; i += 2) {
			cTemp = util.Byte2ToChar(lpBuf, i);
			if (cTemp == 0x002D || cTemp == 0x002E || cTemp == 0x00B7) {
				pshSpacePos[shPos[0]] = i; // Space Position
				shPos[0]++;
				continue;
			}
			lpLine[n1] = lpBuf[i];
			lpLine[n1 + 1] = lpBuf[i + 1];
			n1 += 2;
		}
		util.wmemcpyUni(lpLine, n1, lpBuf);
		lpBuf[n1] = 0;
		return (n1);
	}

	/**
	 * True for the even numbers 0 to 10; IsKoreaDictionary covers the odd numbers 1 to 11, and any
	 * other number is in neither set.
	 */
	private boolean IsForeignDictionary(int nDic) {
		boolean bRet = false;
		switch (nDic) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
			bRet = true;
			break;
		}
		return bRet;
	}

	private boolean IsKoreaDictionary(int nDic) {
		boolean bRet = false;
		switch (nDic) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
			bRet = true;
			break;
		}
		return bRet;
	}

	/**
	 * Copies UTF-16 units from nS + 2 up to nE into lpTempKey and flags '?' and '*'. Callers pass
	 * nS 0 to skip the mark of m_byBuf, or -2 to copy from the start; e.g. mark plus "a*" (6
	 * bytes) copies 4 bytes and sets m_bFindToken2.
	 */
	private int IsSpecSearch(byte[] lpKey, int nS, int nE, byte[] lpTempKey) {
		int n1 = 0;
		m_bFindToken1 = false;
		m_bFindToken2 = false;
		char cTemp;
		int nKeyLen = nE;
		for (int i = nS + 2; i < nKeyLen; i += 2) {
			cTemp = util.Byte2ToChar(lpKey, i);
			if (cTemp == 0x003F)
				m_bFindToken1 = true;
			else if (cTemp == 0x002A)
				m_bFindToken2 = true;
			lpTempKey[n1] = lpKey[i];
			lpTempKey[n1 + 1] = lpKey[i + 1];
			n1 += 2;
		}
		return n1;
	}

	/**
	 * Strips '*' from the ends of a UTF-16 key in place: mode 0 both ends, 1 only the left, 2 only
	 * the right. Left removal shifts the key down one unit per star; right removal needs at least
	 * two units. E.g. "*ab*" in mode 0 goes from 8 to 4 bytes.
	 */
	private int DeleteSpecSymbol(byte[] lpBuf, int nLen, int nMode) {

		int nKeyLen = nLen;
		char cTemp;
		if (nMode == 0 || nMode == 1) {
			cTemp = util.Byte2ToChar(lpBuf, 0);
			while (cTemp == 0x002A) // Star Symbol Left Delete
			{
				if (nKeyLen <= 0)
					break;
				nKeyLen -= 2;
				for (int i = 0; i < nKeyLen; i += 2) {
					lpBuf[i] = lpBuf[i + 2];
					lpBuf[i + 1] = lpBuf[i + 3];
				}
				cTemp = util.Byte2ToChar(lpBuf, 0);
			}
		}
		if (nMode == 0 || nMode == 2) {
			if (nKeyLen >= 4) {
				cTemp = util.Byte2ToChar(lpBuf, nKeyLen - 2);
				while (cTemp == 0x002A) // Star Symbol Right Delete
				{
					if (nKeyLen <= 0)
						break;
					lpBuf[nKeyLen - 2] = 0;
					lpBuf[nKeyLen - 1] = 0;
					nKeyLen -= 2;
					cTemp = util.Byte2ToChar(lpBuf, nKeyLen - 2);
				}
			}
		}

		return nKeyLen;
	}

	/**
	 * Headword search dispatcher. Without '?' or '*' it hands the key to FindGeneral. A key like
	 * "*ab*" becomes a middle search and "*ab" an end search through SearchIndexDetail when
	 * nothing else is wild; every other wildcard key, including "ab*" and anything with '?', goes
	 * to SearchIndexSpecial.
	 */
	private void AllSearchGeneral() {
		byte[] lpTempKey = new byte[256];
		byte[] lpTempKey1 = new byte[256];
		char cTemp1, cTemp2;
		int nKeyLen = IsSpecSearch(m_byBuf, 0, m_nKeyLen, lpTempKey);
		if (nKeyLen <= 0)
			return;

		// Hit-list mode is set before branching; the plain case switches it back.
		m_bAll = false;
		m_nSpecMode = 3;
		if (!m_bFindToken1 && !m_bFindToken2) {
			m_bAll = true;
			FindGeneral(lpTempKey, nKeyLen, false);
			return;
		}
		cTemp1 = util.Byte2ToChar(lpTempKey, 0);
		cTemp2 = util.Byte2ToChar(lpTempKey, nKeyLen - 2);

		if (cTemp1 == 0x002A && cTemp2 == 0x002A && nKeyLen > 4) // Middle Seach
		{
			nKeyLen = DeleteSpecSymbol(lpTempKey, nKeyLen, 0);
			nKeyLen = IsSpecSearch(lpTempKey, -2, nKeyLen, lpTempKey1);
			if (!m_bFindToken1 && !m_bFindToken2) {
				if (SearchIndexDetail(lpTempKey1, nKeyLen, 2)) {
					ResultDetail();
				}
				return;
			}
		} else if (cTemp1 == 0x002A && nKeyLen > 2) // Right Seach
		{
			nKeyLen = DeleteSpecSymbol(lpTempKey, nKeyLen, 1);
			nKeyLen = IsSpecSearch(lpTempKey, -2, nKeyLen, lpTempKey1);
			if (!m_bFindToken1 && !m_bFindToken2) {
				if (SearchIndexDetail(lpTempKey1, nKeyLen, 1)) {
					ResultDetail();
				}
				return;
			}
		}

		if (SearchIndexSpecial(lpTempKey, nKeyLen)) {
			ResultDetail();
		}
	}

	/**
	 * Searches the middle index (modes 0 and 2) or the back index (mode 1) with up to 8
	 * characters, then keeps hits by their normalized headword: mode 0 by its start, mode 1 by its
	 * end (headword strictly longer than the key), mode 2 anywhere. In modes 1 and 2 only keys
	 * longer than 8 characters are filtered; shorter ones take the index hits as they are.
	 */
	private boolean SearchIndexDetail(byte[] lpKey, int nLen, int nMode) {
		byte[] lpTempKey = new byte[256];
		byte[] lpRealKey = new byte[256];
		byte[] lpRealKey1 = new byte[256];

		// Stored before normalizing, so ChangeEditTextToSearchText keeps inner spaces of the key.
		m_nSpecMode = nMode;
		int nKeyLen = ChangeEditTextToSearchText(lpKey, nLen, lpTempKey, false);
		if (nKeyLen <= 0) {
			InitializeList();
			return false;
		}

		int nKeyMaxLen1;
		int nDataLen = 0;
		boolean bOver = false;
		// Longer than eight characters: the index sees only the first eight, seven if the eighth
		// is a space, and every hit is checked against the full key.
		if (nKeyLen / 2 > 8) {
			nKeyMaxLen1 = 16;
			bOver = true;
			char cTemp = util.Byte2ToChar(lpTempKey, nKeyMaxLen1 - 2);
			if (cTemp == 0x0020) {
				nKeyMaxLen1 = nKeyMaxLen1 - 2;
			}
		} else {
			nKeyMaxLen1 = nKeyLen;
		}

		m_nIndex[0] = -1;
		if (!bOver) {
			switch (nMode) {
			case 0:
					if(g_shMSearch[m_nDictionary] != null)
					{
						nDataLen = g_shMSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
								lpRealKey, m_pbyIndex, 630 * 1000);
					}
				break;
			case 1: // Right Seach
				if(g_shBSearch[m_nDictionary] != null)
				{
					nDataLen = g_shBSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
							lpRealKey, m_pbyIndex, 630 * 1000);
				}
				break;
			case 2:
				if(g_shMSearch[m_nDictionary] != null)
				{
					nDataLen = g_shMSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
							lpRealKey, m_pbyIndex, 630 * 1000);
				}
				break;
			}
			// As in FindTextList, the hit set is accepted only when the index landed on a key
			// starting with the searched prefix.
			int nFind = util.memcmp(lpTempKey, lpRealKey, nKeyMaxLen1);
			if (nDataLen > 0 && nFind == 0) {
				m_nCntText = nDataLen / 4; // Four Bytes
				if (nMode == 0) {
					int nKeyID;
					int nCnt = 0;
					for (int index = 0; index < m_nCntText; index++) {
						nKeyID = util.Byte4ToInt(m_pbyIndex, index * 4);
						// Four Bytes
						nDataLen = g_shSearch[m_nDictionary]
								.GetSHKeyFromIndex(nKeyID, lpRealKey);

						if (nDataLen >= 1) {
							// bJMode true cuts headwords at '[' or '(' in dictionaries 6 and 10
							// and drops superscript digits before comparing.
							nDataLen = ChangeEditTextToFindText(lpRealKey,
									nDataLen, lpRealKey1, m_nDictionary, true);
							if (nDataLen >= nKeyLen) {
								boolean bEqual = false;
								int j;
								for (j = 0; j < nDataLen; j += 2) {
									if (lpRealKey1[0] == lpTempKey[0]
											&& lpRealKey1[1] == lpTempKey[1]) {
										if (util.memcmp(lpRealKey1, 0,
												lpTempKey, 0, nKeyLen) == 0) {
											bEqual = true;
											break;
										}
									}

								}
								if (bEqual) {
									m_nIndex[nCnt] = nKeyID;
									nCnt++;
								}
							}
						}
					}
					m_nCntText = nCnt;
				}
			} else
				m_nCntText = 0;
		} else {
			switch (nMode) {
			case 0:
				if(g_shMSearch[m_nDictionary] != null)
				{
					nDataLen = g_shMSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
							lpRealKey, m_pbyIndex, 630 * 1000);
				}
				break;
			case 1: // Right Seach
				if(g_shBSearch[m_nDictionary] != null)
				{
					nDataLen = g_shBSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
							lpRealKey, m_pbyIndex, 630 * 1000);
				}
				break;
			case 2:
				if(g_shMSearch[m_nDictionary] != null)
				{
					nDataLen = g_shMSearch[m_nDictionary].Search(lpTempKey, nKeyMaxLen1,
							lpRealKey, m_pbyIndex, 630 * 1000);
				}
				break;
			}

			int nFind = util.memcmp(lpTempKey, lpRealKey, nKeyMaxLen1);
			if (nDataLen > 0 && nFind == 0) {
				m_nCntText = nDataLen / 4; // Four Bytes
				int nKeyID;
				int nCnt = 0;

				for (int index = 0; index < m_nCntText; index++) {
					nKeyID = util.Byte4ToInt(m_pbyIndex, index * 4);
					// Four Bytes
					if(g_shSearch[m_nDictionary] != null)
					{
						nDataLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(nKeyID, lpRealKey);
					}
					if (nDataLen >= 1) {
						nDataLen = ChangeEditTextToFindText(lpRealKey,
								nDataLen, lpRealKey1, m_nDictionary, true);
						if (nDataLen >= nKeyLen) {
							boolean bEqual = false;
							int j;
							switch (nMode) {
							case 0:
								for (j = 0; j < nDataLen; j += 2) {
									if (lpRealKey1[0] == lpTempKey[0]
											&& lpRealKey1[1] == lpTempKey[1]) {
										if (util.memcmp(lpRealKey1, 0,
												lpTempKey, 0, nKeyLen) == 0) {
											bEqual = true;
											break;
										}
									}

								}
								break;
							case 1:
								int n1;
								// n1 is the byte offset where the key would start if the headword
								// ends with it; e.g. headword "abcd" (8 bytes) and key "cd" (4
								// bytes) give 4.
								n1 = nDataLen - nKeyLen;
								if (n1 > 0) {
									if (lpRealKey1[n1] == lpTempKey[0]
											&& lpRealKey1[n1 + 1] == lpTempKey[1]) {
										if (util.memcmp(lpRealKey1, n1,
												lpTempKey, 0, nKeyLen) == 0) {
											bEqual = true;
										}
									}
								}
								break;
							case 2:
								for (j = 0; j < nDataLen; j += 2) {
									if (lpRealKey1[j] == lpTempKey[0]
											&& lpRealKey1[j + 1] == lpTempKey[1]) {
										if (util.memcmp(lpRealKey1, j,
												lpTempKey, 0, nKeyLen) == 0) {
											bEqual = true;
											break;
										}
									}

								}
								break;
							}

							if (bEqual) {
								m_nIndex[nCnt] = nKeyID;
								nCnt++;
							}
						}

					}
				}
				m_nCntText = nCnt;
			} else
				m_nCntText = 0;
		}
		m_nCurIndex = 0;
		m_nOldIndex = m_nCurIndex;
		m_bFindOk = true;
		return true;
	}

	/**
	 * Wildcard search for keys with '?': the longest run without '?' is looked up in the middle
	 * index, then FindSpecialFDetail checks each hit position by position. '*' is dropped by
	 * ChangeEditTextToSearchText, so only '?' acts as a wildcard here. E.g. "c?t" has runs "c" and
	 * "t" of equal length; the first wins, since a later run must be longer.
	 */
	private boolean SearchIndexSpecial(byte[] lpKey, int nLen) {
		byte[] lpTempKey = new byte[256];
		byte[] lpRealKey = new byte[256];
		byte[] lpTempKey1 = new byte[256];
		char cTemp;
		int nOld = 0;

		int nKeyLen = ChangeEditTextToSearchText(lpKey, nLen, lpTempKey, false);
		if (nKeyLen <= 0) {
			InitializeList();
			return false;
		}
		if (nKeyLen >= 2) {
			int k = 0;

			// Use the longest run without '?' as the index search key
			for (int j = 0; j < nKeyLen; j += 2) {
				cTemp = util.Byte2ToChar(lpTempKey, j);
				if (cTemp == 0x003F) {
					if (k > 0) {
						if (k > nOld) {
							util.wmemcpyUni(lpTempKey1, k, lpRealKey);
							lpRealKey[k] = 0;
							nOld = k;
						}
						k = 0;

					}
				} else {
					lpTempKey1[k] = lpTempKey[j];
					lpTempKey1[k + 1] = lpTempKey[j + 1];
					k += 2;
				}
			}

			if (k > 0 && k > nOld) {
				util.wmemcpyUni(lpTempKey1, k, lpRealKey);
				lpRealKey[k] = 0;
				nOld = k;
			}

			if (nOld == 0) {
				InitializeList();
				return false;
			}

			int nKeyMaxLen1;
			int nDataLen = 0;
			// At most 8 characters (16 bytes) of the run are used for the index lookup.
			if (nOld / 2 > 8) {
				nKeyMaxLen1 = 16;
			} else {
				nKeyMaxLen1 = nOld;
			}

			m_nIndex[0] = -1;
			if(g_shMSearch[m_nDictionary] != null)
			{

				nDataLen = g_shMSearch[m_nDictionary].Search(lpRealKey, nKeyMaxLen1, lpTempKey1, m_pbyIndex, 630 * 1000);
			}
			int nFind = util.memcmp(lpRealKey, lpTempKey1, nKeyMaxLen1);
			if (nDataLen > 0 && nFind == 0) {
				m_nCntText = nDataLen / 4; // Four Bytes
				// The raw hit count is set first because FindSpecialFDetail loops over m_nCntText
				// entries of m_pbyIndex.
				m_nCntText = FindSpecialFDetail(lpTempKey, nKeyLen);
			} else
				m_nCntText = 0;

			m_nCurIndex = 0;
			m_nOldIndex = m_nCurIndex;
			m_bFindOk = true;
			return true;
		}

		InitializeList();
		return false;
	}

	/**
	 * Keeps hits whose normalized headword is at least as long as the pattern and equals it at
	 * every non-'?' position, comparing from the start; e.g. pattern "c?t" keeps "cat" and "cots"
	 * but not "act".
	 */
	private int FindSpecialFDetail(byte[] lpKey, int nLen) {
		int nKeyID;
		int nDataLen;

		byte[] lpRealKey = new byte[256];
		byte[] lpRealKey1 = new byte[256];
		int nCnt = 0;

		for (int i = 0; i < m_nCntText; i++) {
			nKeyID = util.Byte4ToInt(m_pbyIndex, i * 4);
			nDataLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(nKeyID, lpRealKey);
			if (nDataLen < 1)
				continue;
			nDataLen = ChangeEditTextToFindText(lpRealKey, nDataLen, lpRealKey1, m_nDictionary, true);
			if (nDataLen < nLen)
				continue;
			boolean bEqual = false;
			for (int j = 0; j < nLen; j += 2) {
				if (util.Byte2ToChar(lpKey, j) == 0x003F)
					continue;
				if (lpRealKey1[j] == lpKey[j] && lpRealKey1[j + 1] == lpKey[j + 1]) {
					bEqual = true;
				} else {
					bEqual = false;
					break;
				}
			}
			if (bEqual) {
				m_nIndex[nCnt] = nKeyID;
				nCnt++;
			}
		}
		return nCnt;
	}

	/**
	 * Trims spaces from both ends of m_byBuf in place, starting after the two-byte mark and never
	 * shortening below it; e.g. mark plus " ab " (10 bytes) becomes mark plus "ab" (6 bytes).
	 */
	private void DeleteSpaceLeftRight() {
		char cTemp;
		cTemp = util.Byte2ToChar(m_byBuf, 2);
		while (cTemp == 0x0020) // Left Delete
		{
			if (m_nKeyLen <= 2)
				break;
			m_nKeyLen -= 2;
			for (int i = 2; i < m_nKeyLen; i += 2) {
				m_byBuf[i] = m_byBuf[i + 2];
				m_byBuf[i + 1] = m_byBuf[i + 3];
			}
			cTemp = util.Byte2ToChar(m_byBuf, 2);
		}

		cTemp = util.Byte2ToChar(m_byBuf, m_nKeyLen - 2);
		while (cTemp == 0x0020) // Right Delete
		{
			if (m_nKeyLen <= 2)
				break;
			m_byBuf[m_nKeyLen - 2] = 0;
			m_byBuf[m_nKeyLen - 1] = 0;
			m_nKeyLen -= 2;
			cTemp = util.Byte2ToChar(m_byBuf, m_nKeyLen - 2);
		}
	}

	/**
	 * Runs once a second from handler and acts only when m_byBuf differs from the last searched
	 * copy in content or length: non-empty text is trimmed, copied as the new baseline and
	 * searched in the current mode; empty text lists the whole dictionary from the top. Trimming
	 * happens before the copy, so the next poll sees equal buffers.
	 */
	private void MainFindList() {
		if (m_nKeyLen != 0) {
			if (util.memcmp(m_byTempBuf, m_byBuf, m_nKeyLen) != 0
					|| m_nTempKeyLen != m_nKeyLen) {
				DeleteSpaceLeftRight();
				util.wmemcpyUni(m_byBuf, m_nKeyLen, m_byTempBuf);
				m_nTempKeyLen = m_nKeyLen;
				// More than the two-byte mark means there is text to search.
				if (m_nKeyLen > 2) {
					if (m_nSearchMode == 0)
						AllSearchGeneral();
					else {
						m_bAll = false;
						FindText();
					}
				}
			}
		} else {
			if (util.memcmp(m_byTempBuf, m_byBuf, m_nKeyLen) != 0
					|| m_nTempKeyLen != m_nKeyLen) {
				// The baseline becomes empty, so this reset runs once until the text changes
				// again.
				m_byTempBuf[0] = 0;
				m_nTempKeyLen = m_nKeyLen;

				m_nStartPos = 0;
				m_bAll = true;
				m_nCntText = 0;
				m_nListEnd = LISTSHOW_MAX;
				m_nCurIndex = m_nStartPos;
				m_nOldIndex = m_nCurIndex;
				initSearchListData();
				drawSearchData();
				m_listSearchView.setSelectionFromTop(0, 0);
			}
		}
	}

	private void ResultDetail() {
		// Shows the hit list from its first item with up to LISTSHOW_MAX rows, e.g. 250 hits give
		// 100 rows and 30 hits give 30; later hits come in as the list pages.
		m_nStartPos = 0;
		m_nCurIndex = 0;
		m_nOldIndex = 0;
		m_listSearchView.setSelectionFromTop(0, 0);

		if (m_nCntText > 0) {
			if (m_nCntText > LISTSHOW_MAX)
				m_nListEnd = LISTSHOW_MAX;
			else
				m_nListEnd = m_nCntText;
		} else
			m_nListEnd = 0;

		initSearchListData();
		drawSearchData();
		m_listSearchView.setSelectionFromTop(0, 0);
	}

	private void InitializeList() {
		// Falls back to the whole dictionary from index 0 with a full window.
		m_nStartPos = 0;
		m_nCurIndex = 0;
		m_nOldIndex = 0;
		m_nListEnd = LISTSHOW_MAX;
		m_bAll = true;
		m_listSearchView.setSelectionFromTop(0, 0);
		m_nCntText = 0;
		initSearchListData();
		drawSearchData();
		m_listSearchView.setSelectionFromTop(0, 0);
	}

	public void FindEnter() {
		// Zeroing the remembered length makes the next poll treat the same text as changed and
		// search again.
		if (m_nKeyLen > 0)
			m_nTempKeyLen = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every motion event on a mic button is forwarded; RecogMainProcess filters repeats with
		// its bDialog flag.
		if ((v.getId() == R.id.mic_open) || (v.getId() == R.id.mic_stop))
			RecogMainProcess(v.getId());

		switch (v.getId()) {
		// History and help switch screens on ACTION_UP only.
		case R.id.ID_IB_HISTORY:
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_linMain.setVisibility(View.GONE);
					m_flHelp.setVisibility(View.GONE);
					m_linDicView.setVisibility(View.GONE);
					m_flHisView.setVisibility(View.VISIBLE);
					m_nCurrentState = 1;
					updateBtn(1);
					hideSoftKey();

					initHistoryListData();
					drawHistoryData();
					m_HistoryView.ResetScroll();

					m_HistoryView.invalidate();
					mVUMeter.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.ID_IB_HELP:
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_linMain.setVisibility(View.GONE);
					m_flHelp.setVisibility(View.VISIBLE);
					m_nCurrentState = 2;
					hideSoftKey();
					updateBtn(2);
					mVUMeter.setVisibility(View.GONE);
					m_nOldCurrentState = m_nCurrentState;
					drawHelpData();
				}

			}
			break;
		case R.id.ID_IV_SEARCH_KIND:
			ChangeSeachMode();
			break;
		}
		// Returns false so each view's own touch handling, such as focusing the search box, still
		// runs.
		return false;
	}

	/**
	 * A word double-tapped in a definition (UTF-16LE bytes) goes into the search box; the next
	 * search poll looks it up.
	 */
	public void selectData(byte[] lpWord, int nLen) {
		try {
			mSearchEditText.setText(new String(lpWord, 0, nLen, "UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the search box and all list state, rebuilds both lists for the current dictionary,
	 * and restyles the rows that currently exist: white background, black text, size FONT_SIZE[1].
	 */
	public void setDicChangeForLanguage() {
		initScrolInfo();
		initSearchListData();
		drawSearchData();
		initHistoryListData();
		drawHistoryData();
		for (int i = 0; i < m_listSearchView.getChildCount(); i++) {
			TextView tv = (TextView) m_listSearchView.getChildAt(i);
			tv.setBackgroundColor(0xffffffff);
			tv.setTextColor(0xff000000);
			tv.setTextSize(Global.FONT_SIZE[1]);
		}
	}

	/**
	 * The g_sh* arrays and history rows have one slot each, so 0 is the only value those lookups
	 * accept.
	 */
	public static void setDictionary(int nDic) {
		m_nDictionary = nDic;
	}

	public static int getDictionary() {
		return m_nDictionary;
	}

	public static void setCurrentState(int nCurState) {
		m_nCurrentState = nCurState;
	}

	public static int getCurrentState() {
		return m_nCurrentState;
	}

	private void onSize() {
		// Fixes the word-list columns of the dictionary and history screens at 320 design pixels
		// scaled by SCALE_X, e.g. 400 on a 1280-wide screen.
		LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(
				((int) (320 * Global.SCALE_X)), LinearLayout.LayoutParams.FILL_PARENT);
		m_linDicView.updateViewLayout(m_linWordWindow, par1);

		LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(
				((int) (320 * Global.SCALE_X)), LinearLayout.LayoutParams.FILL_PARENT);
		m_linHisLayout.updateViewLayout(m_linHisword, par2);
	}

	/**
	 * Reschedules itself every 1000 ms on the main thread; onBackPressed, finish and onDestroy
	 * remove message 0 to stop it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MainFindList();
			sendEmptyMessageDelayed(0, 1000);
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemClickListener mHistoryItemListener = new AdapterView.OnItemClickListener() {

		// Rows are newest first, so row p maps to history slot count - p - 1; e.g. with 5 items
		// row 0 is slot 4. The stored dictionary byte chooses the database.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			hideSoftKey();

			String pKey = m_arrayHistory.getItem(position);
			m_HistoryView.setText(pKey);

			byte[] lpRealKey = new byte[256];
			byte[] lpData = new byte[630 * 1000]; // 630K Byte
			int nDataLen;
			int nDic = m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]
					- position - 1].getByDic();
			int nIndex = m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]
					- position - 1].getNIndex();
			g_shSearch[nDic].GetKeyFromIndex(nIndex, lpRealKey);
			nDataLen = g_shSearch[nDic].GetKeyData(lpRealKey, lpData, 630 * 1000);
			m_nSelhistoryItem = m_nHistoryCount[m_nDictionary] - position - 1;
			m_historKeyView.setData(null, 0);
			m_historKeyView.setData(lpData, nDataLen);
			m_HistoryView.SetData(lpData, nDataLen, m_bViewState);
			m_historKeyView.invalidate();
			m_HistoryView.invalidate();

			m_arrayHistory.setSelectedPosition(position);
		}

	};

	private AdapterView.OnItemClickListener mSearchItemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row position plus the window start gives the absolute index in the dictionary or hit
			// list; SelectListItem shows it and records it in history.
			hideSoftKey();
			nSelectedIndex = position;
			m_nCurIndex = m_nStartPos + position;
			m_nOldIndex = m_nCurIndex;
			SelectListItem();

			m_arraySearch.setSelectedPosition(nSelectedIndex);
		}
	};

	private AbsListView.OnScrollListener mSearchScrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(
				AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount) {
			try {
				// Remembers how many rows fit on screen; the paging below uses it as a margin.
				m_nPageSize = visibleItemCount;
			} catch (Exception e) {
			}
		}

		// Pages the 100-row window while dragging or flinging: at the top it moves back by half
		// the rows, at the bottom forward by half, then refills and keeps the same items in view
		// by selecting the middle row. E.g. start 1000 with 100 rows paged back gives start 950
		// and row 50, which is still item 1000.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				int first = view.getFirstVisiblePosition();
				int count = view.getCount();
				// Backward paging needs room beyond one page and is blocked right after a search.
				if (first == 0 && m_nStartPos > m_nPageSize && m_bFindOk == false) {
					m_nStartPos = m_nStartPos - count / 2;
					if (m_nStartPos < 0)
						m_nStartPos = 0;
					SetListIndexArray();
					m_arraySearch.setSelectedPosition(-1);
					m_listSearchView.setSelection(count / 2);
				} else if (first >= count - m_nPageSize) {
					m_nStartPos = m_nStartPos + count / 2;
					// Keeps at least a page of items beyond the start, pulling the start back by a
					// page near the end of the dictionary or hit list.
					if (m_bAll) {
						if( (m_nStartPos + m_nPageSize) >= g_shSearch[m_nDictionary].GetKeywordNum())
						{
							m_nStartPos = m_nStartPos - m_nPageSize;
							if (m_nStartPos < 0)
								m_nStartPos = 0;
						}

					} else if ((m_nStartPos + m_nPageSize) >= m_nCntText) {
						m_nStartPos = m_nStartPos - m_nPageSize;
						if (m_nStartPos < 0)
							m_nStartPos = 0;
					}
					SetListIndexArray();
					m_arraySearch.setSelectedPosition(-1);
					m_listSearchView.setSelection(count / 2);

					// The first forward page after a search re-enables backward paging.
					if (m_bFindOk == true) {
						m_bFindOk = false;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	View.OnTouchListener mHistoryDelete = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DeleteHistory();
				}
			}
			return false;
		}
	};

	/**
	 * Manual, alert and info buttons act as tabs inside the help screen: the touched one gets its
	 * active image and its panel is shown, the others hidden; the alert tab also reloads the help
	 * text.
	 */
	View.OnTouchListener mBtnManual = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_btnManual.setBackgroundResource(R.drawable.manual_act);
					m_btnAlert.setBackgroundResource(R.drawable.alert_nml);
					m_btnInfo.setBackgroundResource(R.drawable.dicinfo_nml);
					m_layoutManual.setVisibility(View.VISIBLE);
					m_frameAlert.setVisibility(View.GONE);
					m_flInfo.setVisibility(View.GONE);
				}
			}
			return false;
		}
	};

	View.OnTouchListener mBtnAlert = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_btnManual.setBackgroundResource(R.drawable.manual_nml);
					m_btnAlert.setBackgroundResource(R.drawable.alert_act);
					m_btnInfo.setBackgroundResource(R.drawable.dicinfo_nml);
					m_layoutManual.setVisibility(View.GONE);
					m_frameAlert.setVisibility(View.VISIBLE);
					m_flInfo.setVisibility(View.GONE);
					drawHelpData();
				}
			}
			return false;
		}
	};

	View.OnTouchListener mBtnDicInfo = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_btnManual.setBackgroundResource(R.drawable.manual_nml);
					m_btnAlert.setBackgroundResource(R.drawable.alert_nml);
					m_btnInfo.setBackgroundResource(R.drawable.dicinfo_act);
					m_layoutManual.setVisibility(View.GONE);
					m_frameAlert.setVisibility(View.GONE);
					m_flInfo.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	};

	/**
	 * Handles requests sent with the action registered in onCreate: reads the word as a char array
	 * with its length and kind, maps the kind to a dictionary, and passes nLen - 1 characters, at
	 * most 128, converted by util.CharToByte into nCount * 2 bytes, to findData. Missing extras or
	 * an unknown kind end the call without a reply.
	 */
	BroadcastReceiver mBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MUNYE_KOREA")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;
				char[] wpSeg = bundle.getCharArray(RECEIVE_WORD);
				int nLen = bundle.getInt(RECEIVE_LEN);
				if (wpSeg == null)
					return;
				char[] wCode = new char[wpSeg.length];
				String strDic = bundle.getString(RECEIVE_KIND);
				byte[] pItemData = new byte[256];
				if (strDic == null)
					return;
				int nDic = getDic(strDic);
				if (nDic < 0)
					return;
				int nCount = nLen - 1;
				// A count below zero or beyond the array ends the call.
				if (nCount < 0 || nCount > wpSeg.length)
					return;
				if (nCount > pItemData.length / 2)
					nCount = pItemData.length / 2;
				for (int i = 0; i < wpSeg.length; i++) {
					wCode[i] = CommonFunc.CodeConv(wpSeg[i], (byte) 0, nDic);
				}
				util.CharToByte(wpSeg, 0, nCount, pItemData, 0);
				findData(pItemData, nCount * 2, nDic);
			}
		}

	};

	/**
	 * Rows per list window.
	 */
	private static final int LISTSHOW_MAX = 100;

	/**
	 * _Handler codes are RECOG_FINISH 0, MIC_PRESS 2 and REC_END 3; micHandle uses its own codes,
	 * some with the same values, so each code has meaning only for its handler.
	 */
	private static final int RECOG_FINISH = 0;

	private static final int DIALOG_MESSAGE = 0;

	private static final int REC_END = 3;

	private static final int MY_MESSAGE = 4;

	/**
	 * Only one kind string maps to dictionary 0; any other returns -1 and the request is dropped.
	 */
	private int getDic(String strDic) {
		int nDic = -1;
		if (strDic.equals("K_K"))
			nDic = 0;
		return nDic;
	}

	/**
	 * Looks the key up in dictionary nDic and, if the index returns a key, broadcasts its entry
	 * data under SEND_MESSAGE with an exact-length copy and the length; nothing is sent when the
	 * key normalizes to empty or the search fails.
	 */
	public void findData(byte[] pItemData, int len, int nDic) {
		byte[] lpTempKey = new byte[256];
		int nKeyLen = ChangeEditTextToSearchText(pItemData, len, lpTempKey,
				false);
		if (nKeyLen <= 0)
			return;

		byte[] lpRealKey = new byte[256];
		int nRet = g_shSearch[nDic].Search(lpTempKey, nKeyLen, lpRealKey, null,
				0);
		if (nRet < 0 || util.wcslen(lpRealKey) == 0)
			return;
		int nIndex = g_shSearch[nDic].GetCurrentKeyIndex();
		if (nIndex >= 0) {
			byte[] lpData = new byte[630 * 1000]; // 630K Byte
			int nDataLen;
			g_shSearch[nDic].GetKeyFromIndex(nIndex, lpRealKey);
			nDataLen = g_shSearch[nDic].GetKeyData(lpRealKey, lpData,
					630 * 1000);
			Intent intent = new Intent(SEND_MESSAGE);
			Bundle bundle = new Bundle();
			// Copies only nDataLen bytes so the reply does not carry the whole 630,000-byte
			// buffer.
			byte[] lp = new byte[nDataLen];
			for (int i = 0; i < nDataLen; i++) {
				lp[i] = lpData[i];
			}
			bundle.putByteArray(SEARCH_DATA, lp);
			bundle.putInt(SEARCH_LEN, nDataLen);
			intent.putExtras(bundle);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Scale factors compare the screen with 1024x768 (SCALE_X/Y) and 800x480 (rX/rY) layouts; e.g.
	 * 1280x800 gives 1.25, about 1.04, 1.6 and about 1.67.
	 */
	private void initGraphic() {
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 Global.CAMERA_WIDTH = dm.widthPixels;
		 Global.CAMERA_HEIGHT = dm.heightPixels;

		 Global.SCALE_X = Global.CAMERA_WIDTH / 1024.0f;
		 Global.SCALE_Y = Global.CAMERA_HEIGHT / 768.0f;

		 Global.rX = Global.CAMERA_WIDTH / 800.0f;
		 Global.rY = Global.CAMERA_HEIGHT / 480.0f;

		 m_nScreenWidth = Global.CAMERA_WIDTH;
		 m_nScreenHeight = Global.CAMERA_HEIGHT;
	}

	/**
	 * Refills the rows like initSearchListData but keeps the scroll position and selection, for
	 * paging; a negative start is clamped to 0.
	 */
	public void SetListIndexArray() {
		if (m_list == null)
			return;
		if (m_listSearchView == null)
			return;

		if (!m_list.isEmpty())
			m_list.clear();

		int nKeyID, nKeyLen;
		byte[] lpRealKey = new byte[256];
		byte[] lpUniKey = new byte[256];

		if (m_nStartPos < 0)
			m_nStartPos = 0;
		for (int i = m_nStartPos; i < m_nStartPos + m_nListEnd; i++) {
			if (m_bAll) {
				if (i >= g_shSearch[m_nDictionary].GetKeywordNum())
					break;
				nKeyLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(i,
						lpRealKey);
			} else {
				if (i >= m_nCntText)
					break;
				if (m_nIndex[0] != -1) {
					nKeyID = m_nIndex[i];
					nKeyLen = g_shSearch[m_nDictionary].GetSHKeyFromIndex(
							nKeyID, lpRealKey);
				} else {
					nKeyID = util.Byte4ToInt(m_pbyIndex, i * 4); // Four Bytes
					nKeyLen = g_shSearch[m_nDictionary]
							.GetSHKeyFromIndex(nKeyID, lpRealKey);
				}
			}
			nKeyLen = ConvertUniBuf(lpRealKey, nKeyLen, lpUniKey);
			String strTempWord = "";
			try {
				strTempWord = new String(lpUniKey, 0, nKeyLen, "UNICODE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_list.add(strTempWord);
		}
	}

	/**
	 * Creates all index objects, then opens them; only the headword and full-text databases are
	 * required, and failure of either returns false. The middle, back and help files are opened
	 * without checking the result.
	 */
	public boolean LoadDictionary() {

		for (int i = 0; i < 1; i++) {
			// Only the main headword database is opened with m_bSecurityType true.
			g_shSearch[i] = new BHSearch();
			g_shSearch[i].m_bSecurityType = true;
			g_shBSearch[i] = new BHSearch();
			g_shBSearch[i].m_bSecurityType = false;
			g_shMSearch[i] = new BHSearch();
			g_shMSearch[i].m_bSecurityType = false;
			g_shDataSearch[i] = new BHSearch();
			g_shDataSearch[i].m_bSecurityType = false;
		}
		g_shHelp = new BHSearch();
		g_shHelp.m_bSecurityType = false;
		if (!g_shSearch[0]
				.OpenDB(m_strDicDir + "KKDic.idx", m_strDicDir + "KKDic.sha")) {
			return false;
		}
		if (!g_shDataSearch[0].OpenDB(m_strDicDir + "KKData.idx",
				m_strDicDir + "KKData.sha"))
			return false;
		g_shMSearch[0].OpenDB(m_strDicDir + "KKMid.idx", m_strDicDir + "KKMid.sha");
		g_shBSearch[0].OpenDB(m_strDicDir + "KKBack.idx", m_strDicDir + "KKBack.sha");
		g_shHelp.OpenDB(m_strDicDir + "KKHelp.idx", m_strDicDir + "KKHelp.sha");

		return true;
	}

	/**
	 * Like setDicChangeForLanguage without the history rebuild.
	 */
	public void setLangType() {
		initScrolInfo();
		initSearchListData();
		drawSearchData();

		for (int i = 0; i < m_listSearchView.getChildCount(); i++) {
			TextView tv = (TextView) m_listSearchView.getChildAt(i);
			tv.setBackgroundColor(0xffffffff);
			tv.setTextColor(0xff000000);
			tv.setTextSize(Global.FONT_SIZE[1]);
		}
	}

	public void hideSoftKey() {
		InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
	}

	public void SelectListItem() {
		// Shows the entry at m_nCurIndex and appends its key ID to history; in full-text mode
		// GetFindPos first marks the matches for SetPosData.
		byte[] lpRealKey = new byte[256];
		byte[] lpData = new byte[630 * 1000]; // 630K Byte
		int nDataLen;
		if (m_bAll) {
			g_shSearch[m_nDictionary].GetKeyFromIndex(m_nCurIndex,
					lpRealKey);

			nDataLen = g_shSearch[m_nDictionary].GetKeyData(lpRealKey,
					lpData, 630 * 1000);
			m_KeyView.setData(lpData, nDataLen);
			m_DataView.SetData(lpData, nDataLen, m_bViewState);
			InsertHistoryItem(m_nCurIndex);
		} else if (m_nCntText > 0) {
			int nID;
			if (m_nIndex[0] != -1) {
				g_shSearch[m_nDictionary].GetKeyFromIndex(
						m_nIndex[m_nCurIndex], lpRealKey);
				InsertHistoryItem(m_nIndex[m_nCurIndex]);
			} else {
				nID = util.Byte4ToInt(m_pbyIndex, m_nCurIndex * 4); // Four Bytes
				g_shSearch[m_nDictionary]
						.GetKeyFromIndex(nID, lpRealKey);
				InsertHistoryItem(nID);
			}
			nDataLen = g_shSearch[m_nDictionary]
					.GetKeyData(lpRealKey, lpData, 630 * 1000);
			if (m_nSearchMode == 1) {
				GetFindPos(lpData, nDataLen);
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetPosData(lpData, nDataLen, m_pbyFindPos,
						m_nStartLinePos, m_bViewState);
			} else {
				m_KeyView.setData(lpData, nDataLen);
				m_DataView.SetData(lpData, nDataLen, m_bViewState);
			}

		}
	}

	private void initScrolInfo() {
		m_nStartPos = 0;
		m_nCurIndex = 0;
		m_nOldIndex = 0;
		m_bAll = true;
		m_nCntText = 0;
		m_nKeyLen = 0;
		m_nListEnd = LISTSHOW_MAX;
		// Clearing the editable also fires the TextWatcher, which zeroes m_nKeyLen again.
		mSearchEditText.getEditableText().clear();
		m_listSearchView.setSelectionFromTop(0, 0);
	}

	private int nSelectedIndex;

	/**
	 * Normalizes typed text into an index key of UTF-16LE units. ASCII letters are lower-cased and
	 * digits kept; ',' or ';' ends the key; a space is dropped at either end and kept inside only
	 * in full-text mode or when m_nSpecMode is not 3; '?' survives in headword mode, as do the
	 * apostrophe, '@' and two fullwidth forms; other punctuation, some brackets, curly quotes and
	 * the ideographic space are dropped. E.g. "New York" in headword mode gives "newyork" (14
	 * bytes), and "Ab,c" gives "ab".
	 */
	public int ChangeEditTextToSearchText(byte[] lpKey, int nLen,
			byte[] lpTempKey, boolean bHeader) {
		char cTemp;
		int n1 = 0;
		int i = 0;
		// Skip the byte order mark
		if (bHeader) {
			i += 2;
		}
		for (; i < nLen; i += 2) {
			cTemp = util.Byte2ToChar(lpKey, i);
			if ((cTemp >= 0x61 && cTemp <= 0x7A) || (cTemp >= 0x30 && cTemp <= 0x39))
			{
				lpTempKey[n1] = lpKey[i];
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
				continue;
			} else if (cTemp >= 0x41 && cTemp <= 0x5A) { // Upper Case
				// Only the low byte changes, so 'A' (0x0041) becomes 'a' (0x0061) with its zero
				// high byte copied.
				lpTempKey[n1] = (byte) (cTemp - 0x41 + 0x61); // To Lower Case;
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
				continue;
			} else if (cTemp == 0x002C || cTemp == 0x003B) {
				return (n1);
			} else if ((cTemp >= 0x0020 && cTemp <= 0x002F)
					|| (cTemp >= 0x003A && cTemp <= 0x0040)
					|| (cTemp >= 0x005B && cTemp <= 0x0060)
					|| (cTemp >= 0x007B && cTemp <= 0x007E)
					|| (cTemp >= 0xFF01 && cTemp <= 0xFF0F)
					|| (cTemp >= 0xFF1A && cTemp <= 0xFF20)
					|| (cTemp >= 0xFF3B && cTemp <= 0xFF40)
					|| (cTemp >= 0xFF5B && cTemp <= 0xFF5E)) {
				if (cTemp == 0x0020) {
					if (i == 0 || i == nLen - 2) {
						continue;
					} else {
						if (m_nSearchMode == 1 || m_nSpecMode != 3) {
							lpTempKey[n1] = lpKey[i];
							lpTempKey[n1 + 1] = lpKey[i + 1];
							n1 += 2;
						}
					}
				} else {
					if (cTemp == 0x003F && m_nSearchMode == 0) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else {
						if (cTemp == 0x0027 || cTemp == 0x0040) {
							lpTempKey[n1] = lpKey[i];
							lpTempKey[n1 + 1] = lpKey[i + 1];
							n1 += 2;
						} else if (cTemp == 0xFF04 || cTemp == 0xFF20) {
							lpTempKey[n1] = lpKey[i];
							lpTempKey[n1 + 1] = lpKey[i + 1];
							n1 += 2;
						}
					}
				}
			} else if (cTemp == 0x3008 || cTemp == 0x3009 || cTemp == 0x300A
					|| cTemp == 0x300B
					|| cTemp == 0x2019 || cTemp == 0x201D
					|| cTemp == 0x3000
			) // Unsupported signs
			{
				continue;
			}else if(m_nDictionary == 8)
			{
				// Dictionaries 8 and 10 lower-case the listed Latin-1 capitals by rewriting the
				// low byte, which also changes the caller's buffer; other characters are copied
				// unchanged.
				if(cTemp == 0x00C4)
				{
					lpKey[i]= (byte)0xe4;
				}
				else if(cTemp == 0x00D6)
				{
					lpKey[i]= (byte)0xf6;
				}
				else if(cTemp == 0x00DC)
				{
					lpKey[i]= (byte)0xfc;
				}
				lpTempKey[n1] = lpKey[i];
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
			}
			else if(m_nDictionary == 10)
			{
				if(cTemp == 0x00C0)
					lpKey[i]= (byte)0xe0;
				else if(cTemp ==0x00C2)
					lpKey[i]= (byte)0xe2;
				else if(cTemp ==0x00C7)
					lpKey[i]= (byte)0xe7;
				else if(cTemp ==0x00C8)
					lpKey[i]= (byte)0xe8;
				else if(cTemp ==0x00C9)
					lpKey[i]= (byte)0xe9;
				else if(cTemp ==0x00CA)
					lpKey[i]= (byte)0xea;
				else if(cTemp ==0x00CB)
					lpKey[i]= (byte)0xeb;
				else if(cTemp ==0x00CE)
					lpKey[i]= (byte)0xee;
				else if(cTemp ==0x00CF)
					lpKey[i]= (byte)0xef;
				else if(cTemp ==0x00D4)
					lpKey[i]= (byte)0xf4;
				else if(cTemp ==0x00D9)
					lpKey[i]= (byte)0xf9;
				else if(cTemp ==0x00DC)
					lpKey[i]= (byte)0xfc;

				lpTempKey[n1] = lpKey[i];
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
			}
			else if (m_nDictionary == 2) {
				// Cyrillic capitals to lower case
				if (cTemp == 0x0410)
				{
					lpKey[i] = 0x30;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0411)
				{
					lpKey[i] = 0x31;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0412)
				{
					lpKey[i] = 0x32;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0413)
				{
					lpKey[i] = 0x33;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0414)
				{
					lpKey[i] = 0x34;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0415)
				{
					lpKey[i] = 0x35;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0416)
				{
					lpKey[i] = 0x36;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0417)
				{
					lpKey[i] = 0x37;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0418)
				{
					lpKey[i] = 0x38;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0419)
				{
					lpKey[i] = 0x39;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041A)
				{
					lpKey[i] = 0x3A;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041B)
				{
					lpKey[i] = 0x3B;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041C)
				{
					lpKey[i] = 0x3C;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041D)
				{
					lpKey[i] = 0x3D;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041E)
				{
					lpKey[i] = 0x3E;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x041F)
				{
					lpKey[i] = 0x3F;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0420)
				{
					lpKey[i] = 0x40;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0421)
				{
					lpKey[i] = 0x41;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0422)
				{
					lpKey[i] = 0x42;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0423)
				{
					lpKey[i] = 0x43;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0424)
				{
					lpKey[i] = 0x44;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0425)
				{
					lpKey[i] = 0x45;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0426)
				{
					lpKey[i] = 0x46;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0427)
				{
					lpKey[i] = 0x47;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0428)
				{
					lpKey[i] = 0x48;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0429)
				{
					lpKey[i] = 0x49;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042A)
				{
					lpKey[i] = 0x4a;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042B)
				{
					lpKey[i] = 0x4b;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042C)
				{
					lpKey[i] = 0x4c;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042D)
				{
					lpKey[i] = 0x4d;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042E)
				{
					lpKey[i] = 0x4e;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x042F)
				{
					lpKey[i] = 0x4f;
					lpKey[i + 1] = 0x04;
				} else if (cTemp == 0x0401)
				{
					lpKey[i] = 0x51;
					lpKey[i + 1] = 0x04;
				}
				// Capitals U+0410 to U+042F become U+0430 to U+044F and U+0401 becomes U+0451,
				// written back into lpKey before copying.
				lpTempKey[n1] = lpKey[i];
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
			} else if (bHeader && nLen >= 8 && i == 2) {
				// On the first character after the mark, three specific leading characters are
				// replaced by three fixed codes from the F113 to F118 range and i moves past all
				// three; otherwise Hangul syllables, compatibility jamo and the F113 to F118 codes
				// are kept and anything else dropped.
				char cTemp1, cTemp2, cTemp3;
				cTemp1 = util.Byte2ToChar(lpKey, i);
				cTemp2 = util.Byte2ToChar(lpKey, i + 2);
				cTemp3 = util.Byte2ToChar(lpKey, i + 4);

				if (cTemp1 == 0xae40 && cTemp2 == 0xc77c
						&& cTemp3 == 0xc131)
				{
					lpTempKey[n1] = 0x13;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x14;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x15;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					i += 4;
				} else if (cTemp1 == 0xae40 && cTemp2 == 0xc815
						&& cTemp3 == 0xc77c)
				{
					lpTempKey[n1] = 0x13;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x17;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x14;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					i += 4;
				}

				else if (cTemp1 == 0xf116 && cTemp2 == 0xf117
						&& cTemp3 == 0xf118)
				{
					lpTempKey[n1] = 0x13;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x17;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					lpTempKey[n1] = 0x14;
					lpTempKey[n1 + 1] = (byte) 0xf1;
					n1 += 2;
					i += 4;
				} else if (cTemp == 0xf113 || cTemp == 0xf114
						|| cTemp == 0xf115 || cTemp == 0xf116
						|| cTemp == 0xf117 || cTemp == 0xf118
						|| cTemp == 0xf115 || cTemp == 0xf116) {
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				} else if (cTemp >= 0x3131 && cTemp <= 0x314e) {
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				} else if (cTemp >= 0x314f && cTemp <= 0x3163) {
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				} else if (cTemp >= 0xAC00 && cTemp <= 0xD7A3) {
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				}
			} else {
				// Without a header the same leading-sequence check runs at offset 0 and needs at
				// least three characters.
				if (nLen >= 6 && i == 0) {
					char cTemp1, cTemp2, cTemp3;
					cTemp1 = util.Byte2ToChar(lpKey, i);
					cTemp2 = util.Byte2ToChar(lpKey, i + 2);
					cTemp3 = util.Byte2ToChar(lpKey, i + 4);

					if (cTemp1 == 0xae40 && cTemp2 == 0xc77c
							&& cTemp3 == 0xc131)
					{
						lpTempKey[n1] = 0x13;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x14;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x15;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						i += 4;
					} else if (cTemp1 == 0xae40 && cTemp2 == 0xc815
							&& cTemp3 == 0xc77c)
					{
						lpTempKey[n1] = 0x13;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x17;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x14;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						i += 4;
					}

					else if (cTemp1 == 0xf116 && cTemp2 == 0xf117
							&& cTemp3 == 0xf118)
					{
						lpTempKey[n1] = 0x13;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x17;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						lpTempKey[n1] = 0x14;
						lpTempKey[n1 + 1] = (byte) 0xf1;
						n1 += 2;
						i += 4;
					} else if (cTemp == 0xf113 || cTemp == 0xf114
							|| cTemp == 0xf115 || cTemp == 0xf116
							|| cTemp == 0xf117 || cTemp == 0xf118
							|| cTemp == 0xf115 || cTemp == 0xf116) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0x3131 && cTemp <= 0x314e) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0x314f && cTemp <= 0x3163) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0xAC00 && cTemp <= 0xD7A3) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					}
				} else {
					if (cTemp == 0xf113 || cTemp == 0xf114
							|| cTemp == 0xf115 || cTemp == 0xf116
							|| cTemp == 0xf117 || cTemp == 0xf118
							|| cTemp == 0xf115 || cTemp == 0xf116) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0x3131 && cTemp <= 0x314e) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0x314f && cTemp <= 0x3163) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					} else if (cTemp >= 0xAC00 && cTemp <= 0xD7A3) {
						lpTempKey[n1] = lpKey[i];
						lpTempKey[n1 + 1] = lpKey[i + 1];
						n1 += 2;
					}
				}
			}
		}
		return n1;
	}

	/**
	 * Normalizes headword or line text for comparison: lower-cases ASCII and the same Latin-1 and
	 * Cyrillic capitals as ChangeEditTextToSearchText, drops '-', '.' and '·', and copies
	 * everything else, digits and Hangul included. With bJMode it also drops superscript digits
	 * and, in dictionaries 6 and 10, stops at '[' or '('. E.g. "Well-Known" gives "wellknown".
	 */
	public int ChangeEditTextToFindText(byte[] lpKey, int nLen,
			byte[] lpTempKey, int nDic, boolean bJMode) {
		char cTemp;
		int n1 = 0;
		int i = 0;
		for (; i < nLen; i += 2) {
			cTemp = util.Byte2ToChar(lpKey, i);
			if (cTemp >= 0x61 && cTemp <= 0x7A)
			{
				lpTempKey[n1] = lpKey[i];
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
				continue;
			} else if (cTemp >= 0x41 && cTemp <= 0x5A) { // Upper Case
				lpTempKey[n1] = (byte) (cTemp - 0x41 + 0x61); // To Lower Case;
				lpTempKey[n1 + 1] = lpKey[i + 1];
				n1 += 2;
			} else if (cTemp == 0x002D || cTemp == 0x002E || cTemp == 0x00B7) {
				continue;
			} else if ((cTemp == 0x005B || cTemp == 0x0028) && bJMode == true
					&& (nDic == 6 || nDic == 10)) {
				return n1;
			} else {
				// Superscript digits are skipped in key mode
				if ((cTemp == 0x2070 || cTemp == 0x00B9 || cTemp == 0x00B2
						|| cTemp == 0x00B3 || cTemp == 0x2074 || cTemp == 0x2075
						|| cTemp == 0x2076 || cTemp == 0x2077 || cTemp == 0x2078 || cTemp == 0x2079)
						&& bJMode == true) {
					continue;
				}

				if ((nDic == 8))
				{
					if(cTemp == 0x00C4)
					{
						lpKey[i]= (byte)0xe4;
					}
					else if(cTemp == 0x00D6)
					{
						lpKey[i]= (byte)0xf6;
					}
					else if(cTemp == 0x00DC)
					{
						lpKey[i]= (byte)0xfc;
					}
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				}
				else if ((nDic == 10))
				{
					if(cTemp == 0x00C0)
						lpKey[i]= (byte)0xe0;
					else if(cTemp ==0x00C2)
						lpKey[i]= (byte)0xe2;
					else if(cTemp ==0x00C7)
						lpKey[i]= (byte)0xe7;
					else if(cTemp ==0x00C8)
						lpKey[i]= (byte)0xe8;
					else if(cTemp ==0x00C9)
						lpKey[i]= (byte)0xe9;
					else if(cTemp ==0x00CA)
						lpKey[i]= (byte)0xea;
					else if(cTemp ==0x00CB)
						lpKey[i]= (byte)0xeb;
					else if(cTemp ==0x00CE)
						lpKey[i]= (byte)0xee;
					else if(cTemp ==0x00CF)
						lpKey[i]= (byte)0xef;
					else if(cTemp ==0x00D4)
						lpKey[i]= (byte)0xf4;
					else if(cTemp ==0x00D9)
						lpKey[i]= (byte)0xf9;
					else if(cTemp ==0x00DC)
						lpKey[i]= (byte)0xfc;

					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				}
				else if (nDic == 2) {
					// Cyrillic capitals to lower case
					if (cTemp == 0x0410)
					{
						lpKey[i] = 0x30;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0411)
					{
						lpKey[i] = 0x31;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0412)
					{
						lpKey[i] = 0x32;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0413)
					{
						lpKey[i] = 0x33;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0414)
					{
						lpKey[i] = 0x34;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0415)
					{
						lpKey[i] = 0x35;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0416)
					{
						lpKey[i] = 0x36;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0417)
					{
						lpKey[i] = 0x37;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0418)
					{
						lpKey[i] = 0x38;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0419)
					{
						lpKey[i] = 0x39;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041A)
					{
						lpKey[i] = 0x3A;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041B)
					{
						lpKey[i] = 0x3B;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041C)
					{
						lpKey[i] = 0x3C;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041D)
					{
						lpKey[i] = 0x3D;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041E)
					{
						lpKey[i] = 0x3E;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x041F)
					{
						lpKey[i] = 0x3F;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0420)
					{
						lpKey[i] = 0x40;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0421)
					{
						lpKey[i] = 0x41;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0422)
					{
						lpKey[i] = 0x42;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0423)
					{
						lpKey[i] = 0x43;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0424)
					{
						lpKey[i] = 0x44;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0425)
					{
						lpKey[i] = 0x45;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0426)
					{
						lpKey[i] = 0x46;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0427)
					{
						lpKey[i] = 0x47;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0428)
					{
						lpKey[i] = 0x48;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0429)
					{
						lpKey[i] = 0x49;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042A)
					{
						lpKey[i] = 0x4a;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042B)
					{
						lpKey[i] = 0x4b;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042C)
					{
						lpKey[i] = 0x4c;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042D)
					{
						lpKey[i] = 0x4d;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042E)
					{
						lpKey[i] = 0x4e;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x042F)
					{
						lpKey[i] = 0x4f;
						lpKey[i + 1] = 0x04;
					} else if (cTemp == 0x0401)
					{
						lpKey[i] = 0x51;
						lpKey[i + 1] = 0x04;
					}
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				} else {
					lpTempKey[n1] = lpKey[i];
					lpTempKey[n1 + 1] = lpKey[i + 1];
					n1 += 2;
				}
			}
		}
		return n1;
	}

	/**
	 * Copies the key behind a UTF-16LE byte order mark, cutting it off with
	 * "& " once it is wider than the list column.
	 */
    public int ConvertUniBuf(byte [] pbyBuf, int nCount, byte[] pbyResult) {
        int i;
        char wCode;
        int nKeyWid = 0;
        int nMaxwid = 0;
        pbyResult[0] = (byte) 0xff;
        pbyResult[1] = (byte) 0xfe;
        // Width limit for a list row by screen width and dictionary: 260 for dictionaries 0, 8 and
        // 10, otherwise 220 on screens of 1000 pixels or more and 150 or 160 on those of 700 or
        // more; below 700 it stays 0.
        if (m_nScreenWidth >= 1000) {
                if (m_nDictionary == 0
                        || m_nDictionary == 8
                        || m_nDictionary == 10) {
                        nMaxwid = 260;
                } else {
                        if (m_nDictionary == 2) {
                                nMaxwid = 220;
                        } else {
                                nMaxwid = 220;
                        }
                }

        }
        else if (m_nScreenWidth >= 700) {
            if (m_nDictionary == 0
                    || m_nDictionary == 8
                    || m_nDictionary == 10) {
                    nMaxwid = 260;
            } else {
                    if (m_nDictionary == 2) {
                            nMaxwid = 150;
                    } else {
                            nMaxwid = 160;
                    }
            }

        }

        // Adds each character's width from the tables built by CreateCharWidthTable: codes up to
        // 0x80 from the regular-face table, U+0401 to U+0451 from the Cyrillic one, anything else
        // the width measured for one Hangul syllable.
        for (i = 0; i < nCount;) {

                wCode = CommonFunc.MAKEWORD(pbyBuf[i], pbyBuf[i + 1]);
                if (wCode <= 0x80) {
                        nKeyWid += g_ENLetterSize[0][wCode];
                } else {
                        if (wCode >= 0x0401 && wCode <= 0x0451) {
                                nKeyWid += g_RULetterSize[wCode - 0x0401];
                        } else {
                                nKeyWid += m_nKoWidth;
                        }
                }

                // The character that overflows is replaced by the two-byte marker and copying
                // stops; one that lands exactly on the limit is copied and copying stops. E.g.
                // with limit 160 and 30 per character, five characters reach 150 and the sixth
                // would reach 180, so the result is the mark, five characters and the marker.
                if (nKeyWid > nMaxwid) {

                        pbyResult[i + 2] = 0x26;
                        i = i + 1;

                        pbyResult[i + 2] = 0x20;
                        i = i + 1;
					break;
                } else {

                        if (nKeyWid != nMaxwid) {
                                pbyResult[i + 2] = pbyBuf[i];
                                i = i + 1;
                                pbyResult[i + 2] = pbyBuf[i];
                                i = i + 1;
                        } else {

                                pbyResult[i + 2] = pbyBuf[i];
                                i = i + 1;
                                pbyResult[i + 2] = pbyBuf[i];
                                i = i + 1;
						break;
                        }
                }
        }

        // The returned length counts the two-byte mark, e.g. 2 + 12 = 14 bytes in the example
        // above.
        return i + 2;
}

	/**
	 * Rebuilds the width tables for the current font size; ConvertUniBuf reads them.
	 */
	public void ChangeFontSize() {
		m_FONTSIZE = Global.FONT_SIZE[m_FontSizeNumber];
		CreateCharWidthTable();
	}

	/**
	 * Measures character widths with a Paint: one Hangul syllable and the space at the base size,
	 * ASCII 32 to 127 in regular and bold at base + 3, and U+0401 to U+0451 at base + 4. ASCII
	 * codes below 32 keep a default width of 12.
	 */
	public void CreateCharWidthTable() {
		Paint paint;
		Typeface font;
		char i, j;
		char[] wCode = new char[2];
		String str;
		int nWid;
		wCode[1] = 0;

			m_strKoFont = "Series 60 Sans TitleSmBd";


		m_ENFONTSIZE = m_FONTSIZE + 3;
		m_RUFONTSIZE = m_FONTSIZE + 4;

		paint = new Paint();
		font = Typeface.create(m_strKoFont, Typeface.NORMAL);

		// Falls back to the default typeface if creation returns null.
		if (font == null)
			font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		paint.setTextSize(m_FONTSIZE);
		wCode[0] = 0xac00;
		str = new String(wCode);
		float[] widths = new float[2];
		paint.setTypeface(font);
		paint.getTextWidths(str, widths);
		nWid = (int) widths[0];
		m_nKoWidth = nWid;
		str = " ";
		paint.getTextWidths(str, widths);
		nWid = (int) widths[0];
		m_nKoSpaceWidth = nWid;

		for (i = 0; i < 2; i++) {
			for (j = 0; j < 0x80; j++) {
				g_ENLetterSize[i][j] = 12;
			}
		}
		paint.setTextSize(m_ENFONTSIZE);
		for (i = 0; i < 2; i++) {
			if (i == 0) {
				font = Typeface.create("Series 60 Sans TitleSmBd",
						Typeface.NORMAL);
			} else if (i == 1) {
				font = Typeface.create("Series 60 Sans TitleSmBd",
						Typeface.BOLD);
			}
			paint.setTypeface(font);
			for (j = 32; j < 0x80; j++) {
				wCode[0] = j;
				str = new String(wCode);
				paint.getTextWidths(str, widths);
				nWid = (int) widths[0];
				g_ENLetterSize[i][j] = nWid;
			}
		}
		font = Typeface.create("Series 60 Sans TitleSmBd", Typeface.NORMAL);
		paint.setTextSize(m_RUFONTSIZE);
		paint.setTypeface(font);
		for (i = 0x0401; i <= 0x0451; i++) {
			wCode[0] = i;
			str = new String(wCode);
			paint.getTextWidths(str, widths);
			nWid = (int) widths[0];
			g_RULetterSize[i - 0x0401] = nWid;
		}
		str = " ";
		paint.getTextWidths(str, widths);
		nWid = (int) widths[0];
		m_nRuSpaceWidth = nWid;
	}

	/**
	 * super.onBackPressed normally finishes the activity, which runs finish() below; history is
	 * then saved before exitProgram kills the process.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveHistory();
		releaseDB();
		unloadBmp();

		m_app = null;
		handler.removeMessages(0);
		exitProgram(this);

		System.gc();
	}

	private void releaseDB() {
		// Closes each database object that exists; finish, onBackPressed and onDestroy all call
		// it.
		for (int i = 0; i < 1; i++) {
			if (g_shSearch[i] != null) {
				g_shSearch[i].CloseDB();
			}
			if (g_shMSearch[i] != null) {
				g_shMSearch[i].CloseDB();

			}
			if (g_shBSearch[i] != null) {
				g_shBSearch[i].CloseDB();

			}
			if (g_shDataSearch[i] != null) {
				g_shDataSearch[i].CloseDB();

			}
		}
		if (g_shHelp != null) {
			g_shHelp.CloseDB();

		}

		System.gc();
	}

	/**
	 * Saves history and closes the databases, then stops the poll and marks the dictionary as not
	 * initialised.
	 */
	@Override
	public void finish() {
		super.finish();
		saveHistory();
		releaseDB();

		handler.removeMessages(0);
		m_bInit = false;

		System.gc();
	}

	/**
	 * Loads the help database entry at key index 12 into the alert view, always with the view flag
	 * true.
	 */
	private void drawHelpData() {
		byte[] lpRealKey = new byte[256];
		byte[] lpData = new byte[630 * 1000];

		if (g_shHelp != null) {
			g_shHelp.GetSHKeyFromIndex(12, lpRealKey);

			int nDataLen = g_shHelp.GetKeyData(lpRealKey, lpData, 630 * 1000);
			m_alertView.SetData(lpData, nDataLen, true);
		}
	}

	@Override
	protected void onPause() {
		System.gc();
		m_bPauseState = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops recording and signals RecogThread, then waits for it to leave its loop before
		// closing the databases and dropping the bitmaps.
		super.onDestroy();
		bRecord = false;
		if (recorderInstance != null) {
			recorderInstance.setRecording(false);
		}

		stopThreadFlag = true;
		speechSleep();
		releaseDB();
		unloadBmp();
		try {
			unregisterReceiver(mBroadCast);
		} catch (IllegalArgumentException e) {
			// not registered: the dictionary did not load
		}

		handler.removeMessages(0);
		Runtime.getRuntime().gc();
	}

	/**
	 * DIALOG_MESSAGE, shown by onCreate when the dictionary fails to load, has only an OK button
	 * that closes it.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
                    case DIALOG_MESSAGE :
                            dialog = new AlertDialog.Builder(this).setTitle(R.string.alert_error_readDic).setPositiveButton(R.string.alert_dialog_ok,
                                            new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                            }).create();
                            break;

                    default :
                            break;
            }
            return dialog;
    }

	/**
	 * Codes handled by micHandle, together with MY_MESSAGE.
	 */
	private final static int MY_PROGRESS = 0x01;
	private static final int MY_RECORDSTOP = 0x02;
	private static final int MY_PLAYSTOP = 0x03;


}
