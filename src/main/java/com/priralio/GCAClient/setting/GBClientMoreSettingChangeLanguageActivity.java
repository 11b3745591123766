/*
 * Lets the user pick an app language from a single-choice list, confirm it in a dialog, and send
 * the choice to a server on a background thread. The XML reply is parsed into a LanguageResult and
 * passed back to the UI thread through change_handler. On "success" that handler saves the new
 * locale index, raises the restart and sync flags, and finishes with FLAG_FINISH. Connection
 * errors and non-200 replies go to mHandler instead, which shows a network error dialog, or holds
 * it in mMissedDialog until onResume if the screen is paused. mNewLangIndex is set by list taps
 * and read by the dialog, the request thread and the result handler.
 */
package com.priralio.GCAClient.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreSettingChangeLanguageActivity extends ListActivity
		implements View.OnClickListener 
{
	private static final String TAG = GBClientMoreSettingChangeLanguageActivity.class.getSimpleName();

	/**
	 * FLAG_FINISH serves both as the result code passed to setResult on a successful change and as
	 * the loop-exit marker in parseResponse.
	 */
	private static final byte FLAG_FINISH = 1;
	private static final byte FLAG_NOT_FINISH = 0;

	private Context mContext;
	/**
	 * List position of the saved language from SettingUtil, used to pre-check a row and to tell
	 * whether a tap picked something different.
	 */
	private int mCurrentLangIndex;
	/**
	 * Stays 0 until a row is tapped, but the set button stays disabled until a tap picks a row
	 * other than the current one, so the dialog only reads it after a tap.
	 */
	private int mNewLangIndex;
	
	/**
	 * Filled from the settings provider on the request thread and left as "" when the user-info
	 * table has no row.
	 */
	private String mUserId = "";
	
	/**
	 * Holds the list labels; the four alert arrays below are indexed by the same positions, so
	 * each needs an entry for every language or the dialog lookup throws.
	 */
	private String[] mLanguages;
	private String[] mAlertMessagesTitle;
	private String[] mAlertMessages;
	private String[] mAlertMessagesOk;
	private String[] mAlertMessagesCancel;
	Dialog mProgressDialog;
	
	private ListView mListView;
	
	private ImageView mBackBtn;
	private Button mSetBtn;
	
	/**
	 * Time of the last accepted set-button click in milliseconds; 0 means none yet, so the first
	 * click always passes the one-second check.
	 */
	private long mSetBtnClickTime = 0;
	/**
	 * Separate timestamp for the dialog's OK button, so the confirm step is debounced on its own.
	 */
	private long mSetBtnClickTime2 = 0;
	
	final String[] infoProjection = new String[]
	{
			"user_id",
	};
	/**
	 * Column 0 of the one-element infoProjection, so it reads user_id.
	 */
	final int USER_ID_INDEX = 0;
	
	/**
	 * Uses findViewById, so it must run after setContentView, and it needs mContext already set
	 * because the saved locale index is read through it.
	 */
	private void initViews()
	{
		LinearLayout titleBarLayout = (LinearLayout)findViewById(R.id.title_bar);
		Bitmap bg_titlebar = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable bgDrawable_titlebar = new BitmapDrawable(bg_titlebar);
		bgDrawable_titlebar.setTileModeX( Shader.TileMode.REPEAT);
		titleBarLayout.setBackgroundDrawable(bgDrawable_titlebar);
		

		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		Bitmap tempBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable mBackground = new BitmapDrawable(tempBitmap);
		mBackground.setTileModeX( Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(mBackground);
		
		
		
		// Restoring the saved index as the checked row makes the list open on the language now in
		// use.
		mCurrentLangIndex = SettingUtil.getLocaleSet(mContext);
		mLanguages = getResources().getStringArray(R.array.locale_name);
		mAlertMessagesTitle = getResources().getStringArray(R.array.confirm_change_language_title);
		mAlertMessages = getResources().getStringArray(R.array.confirm_change_language);
		mAlertMessagesOk = getResources().getStringArray(R.array.confirm_change_language_ok);
		mAlertMessagesCancel = getResources().getStringArray(R.array.confirm_change_language_cancel);
		
		mListView = getListView();
		mListView.setAdapter(new LanguageListAdapter(this, R.id.language, mLanguages));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setItemChecked(mCurrentLangIndex, true);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mSetBtn = (Button) findViewById(R.id.set_btn);
		mSetBtn.setOnClickListener(this);
		// Enabled only by onListItemClick when a language other than the current one is chosen.
		mSetBtn.setEnabled(false);
		
		//로딩바를 추가합니다.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);	//취소 불가능하게 막습니다.
		
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{

				// This consumes the KEYCODE_SEARCH so it can't bubble up to
				// siblings or parents.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0))
				{
					return true;
				}
				return false;
			}
		});
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout and string arrays are loaded in the saved
		// locale.
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();
		
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.more_setting_change_language);
		
		initViews();
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		// While false, an error reaching mHandler is stored in mMissedDialog instead of being
		// shown.
		isForeground = false;
	}

	@Override
	protected void onResume()
	{
		// Re-sends a network error that arrived while paused, so its dialog appears now; the
		// handler then resets mMissedDialog to 0.
		super.onResume();
		// 화면 포커스를 가지고 있는 상태입니다.
		isForeground = true;

		// 보이지 않았던 Dialog를 보여줍니다.
		if (mMissedDialog != 0)
			mHandler.sendEmptyMessage(mMissedDialog);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Closes the progress dialog if a request was still running, so its window does not stay
		// attached after the activity is gone.
		if(mProgressDialog != null)
			if(mProgressDialog.isShowing())
				mProgressDialog.dismiss();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// Example: with current index 2, tapping row 2 disables the button and tapping row 4
		// enables it, and mNewLangIndex is 4 either way.
		mNewLangIndex = position;
		if(position != mCurrentLangIndex)
		{
			mSetBtn.setEnabled(true);
		}
		else
		{
			mSetBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		long clickTime;
		long intervalTime;
		switch(v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
				
			case R.id.set_btn:

				// The interval is measured against the last accepted click; with no earlier click
				// the time is 0, giving a huge interval that passes.
				clickTime = System.currentTimeMillis();
				intervalTime = Math.abs(clickTime-mSetBtnClickTime);
				
				log(false, "ClickTime : " + clickTime );
				log(false, "ClickTime_intervalTime  : " + intervalTime );
				
				//클릭 이벤트가 1초 이내에 연속으로 발생하지 않게 막기
				if(intervalTime < 1000)
				{
					log(false, "클릭 이벤트 강제 막음!!");
					break;
				}
				
				// Only accepted clicks update the timestamp, so ignored taps do not extend the
				// blocked window.
				mSetBtnClickTime = clickTime;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Title, message and button texts are picked by the chosen index rather than by
				// the current language.
				builder.setTitle(mAlertMessagesTitle[mNewLangIndex]);
				builder.setMessage(mAlertMessages[mNewLangIndex]);
				
				builder.setPositiveButton(mAlertMessagesOk[mNewLangIndex], new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
						long clickTime2 = System.currentTimeMillis();
						long intervalTime2 = Math.abs(clickTime2-mSetBtnClickTime2);
						
						log(false, "ClickTime : " + clickTime2 );
						log(false, "ClickTime_intervalTime  : " + intervalTime2 );
						
						//클릭 이벤트가 1초 이내에 연속으로 발생하지 않게 막기
						if(intervalTime2 < 1000)
						{
							log(false, "클릭 이벤트 강제 막음!!");
							return;
						}
						
						mSetBtnClickTime2 = clickTime2;
						
						// The progress dialog is shown before the thread starts and is closed by
						// whichever handler receives the outcome.
						mProgressDialog.show();
						requestLanguageChange();
						dialog.dismiss();
					}
				});
				
				builder.setNegativeButton(mAlertMessagesCancel[mNewLangIndex], new DialogInterface.OnClickListener() 
				{
 					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});

				builder.create().show();
				break;
		}
	}

	// Handler인 mHandler가 SERVER_TIME_OUT_MESSAGE를 받으면 해당 Dialog를 보여줌
	private final int SERVER_TIME_OUT_MESSAGE = 4000;
	/**
	 * Set in onResume and onPause and read by mHandler on the UI thread.
	 */
	private boolean isForeground = false;
	/**
	 * 0 means no deferred dialog; otherwise it holds the message code to send again on resume.
	 */
	private int mMissedDialog = 0;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when the
	 * request thread posts to it.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 네트웍 접속 에러 팝업 메시지
			case SERVER_TIME_OUT_MESSAGE:
				// 에러가 나면, Progress를 종료한다.
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						GBClientMoreSettingChangeLanguageActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});

				// 현재의 Activity가 Foreground 상태이면 Dialog를 보여주고, 그렇지 않다면
				// Dialog를 보여주지 않도록 한다.
				if (isForeground)
				{
					builder.show();
					// The pending marker is cleared once the dialog is actually shown, so onResume
					// does not show it again.
					mMissedDialog = 0;
				} else
				{
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				break;

			}
		}
	};

	/**
	 * Network work runs on a new thread because Android does not allow it on the main thread.
	 * Every outcome reaches the UI only through change_handler or mHandler, and any exception ends
	 * up as SERVER_TIME_OUT_MESSAGE.
	 */
	private void requestLanguageChange()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				HttpURLConnection conn = null;
				try
				{
						//DB에서 사용자 ID를 가져옵니다.
					Cursor cursor = getContentResolver().query(
							GBClientSettingDBProvider.CONTENT_URI_USERINFO,
							infoProjection, null, null, null);

					// moveToFirst already fails on an empty cursor, so the count check adds
					// nothing; with no row, the earlier or empty mUserId is sent.
					if (cursor != null)
					{
						if (cursor.moveToFirst() && cursor.getCount() > 0)
						{
							mUserId = cursor.getString(USER_ID_INDEX);
						}
						cursor.close();
					}
					
					// The default certificate is installed before the first attempt; the server
					// certificate is installed only if that handshake fails.
					SettingUtil.installDefaultCertificate(GBClientMoreSettingChangeLanguageActivity.this);

					conn = SettingUtil.openConnection("https://pcms.carrier.example/gc/app/GCMLangEdit.pcms");

					// Both timeouts are 15 seconds; a timeout throws and is handled by the outer
					// catch as a network error.
					conn.setReadTimeout(15000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					String lang = "";
					
				    // Maps the list position to the code the server expects; a position outside
				    // 0–5 leaves lang empty and sends it as such.
				    switch(mNewLangIndex)
				    {
				        case 0:   /* 한국어  */
				            lang = "kr" ;
				            break;
				        case 1:
				            lang = "un" ;
				            break;
				        case 2:   /* 일본어  */
				            lang = "jp" ;
				            break;
				        case 3:   /* 중국어  */
				            lang = "cn" ;
				            break;
				        case 4:   /* 베트남어  */
				            lang = "vt" ;
				            break;
				        case 5:   /* 인도네시아  */
				            lang = "id" ;
				            break;
				    }
					
					HashMap<String, String> params = new HashMap<String, String>() ;
					// The form body is id, ctn and lang, built as a query string by SettingUtil.
					params.put("id",  mUserId ) ;
					
					params.put("ctn",  SettingUtil.getDecryptedCtnNumber(mContext)) ;
					log(false, "getCtn_20 : " + SettingUtil.getDecryptedCtnNumber(mContext));
					
					params.put("lang",  lang ) ;
					
					OutputStream os;
					
					// getOutputStream opens the connection, so a handshake failure shows up here.
					// It triggers a single retry on a fresh connection; a second failure goes to
					// the outer catch.
					try{
						os = conn.getOutputStream();
					}catch (SSLHandshakeException err){
						SettingUtil.installServerCertificate(GBClientMoreSettingChangeLanguageActivity.this);
						conn = SettingUtil.openConnection("https://pcms.carrier.example/gc/app/GCMLangEdit.pcms");

						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000 /* milliseconds */);
						conn.setConnectTimeout(15000 /* milliseconds */);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}
					// The body is written as UTF-8 and the streams are closed before the response
					// is read.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params) );
					writer.flush();
					writer.close();
					os.close();

					// getOutputStream has already opened the connection, so connect() here does
					// nothing more.
					conn.connect();
					
					int response = conn.getResponseCode();

					// Any status other than 200 is treated like a timeout and shows the network
					// error dialog.
					if (response == HttpURLConnection.HTTP_OK)
					{
						InputStream instream = conn.getInputStream();
						//Parsing 할 시간
						LanguageResult language_result = parseResponse(instream);

						//Handler에게 메세지를 보냅니다.
						Message message = change_handler.obtainMessage();
						Bundle bundle = new Bundle();
						// The keys here must match the ones change_handler reads; AGENT_CODE
						// carries the lang value from the reply.
						bundle.putString("CODE", language_result.code);
						bundle.putString("AGENT_CODE",language_result.lang);
						bundle.putString("DETAIL_CODE",language_result.detail_code);
						message.setData(bundle);

						change_handler.sendMessage(message);
					}
					else
					{
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}

					conn.disconnect();
				} catch (Exception e)
				{
					e.printStackTrace();
					// conn is null only if the failure came before a connection was opened.
					if (conn != null)
						conn.disconnect();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
				return;
			}
		}.start();
	}

	// 언어 변경 요청에 대한 서버 응답 결과
	private class LanguageResult
	{
		/**
		 * Each field is "" or "failure" when the reply lacks the element, never null as built by
		 * parseResponse.
		 */
		String code;
		String detail_code;
		String lang;
		
		public LanguageResult(String code, String detail_code, String lang)
		{
			this.code = code;
			this.detail_code = detail_code;
			this.lang = lang;
		}
	}
	
	/**
	 * Passes the error flag and the class tag to LogUtil.
	 */
	private static void log(boolean error, String msg)
	{
		LogUtil.logMessage(error, TAG, msg);
	}

	
	/**
	 * Runs on the main thread because it is created with the activity. code and detail_code are
	 * never null here, since parseResponse falls back to "failure" and "".
	 */
	private final Handler change_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			String code = msg.getData().getString("CODE");
			String lang = msg.getData().getString("AGENT_CODE");
			String detail_code = msg.getData().getString("DETAIL_CODE");

			if (code.equals("success"))
			{

				// 값을 성공적으로 받으면...
				if(mNewLangIndex != mCurrentLangIndex)
				{
					// FLAG_FINISH (1) becomes the result code the calling activity receives.
					setResult(FLAG_FINISH);
					
					//이전 언어를 새로운 언어로 바꾸며 화면을 다시 그리기 명령과 Sync정보도 다시 받도록
					//전역변수를 변경해줍니다.
					SettingUtil.setLocaleSet(mContext, mNewLangIndex);
					SettingUtil.setIsFoceRestart(mContext, true);
					SettingUtil.setNeedSync(mContext, true);
					
					finish();
				}
			} 
			else
			{
				// Any code other than "success", including the "failure" default from a parse
				// error, shows a toast and closes without changing the saved language.
				Toast.makeText(GBClientMoreSettingChangeLanguageActivity.this, "fail", Toast.LENGTH_SHORT).show();
				if (detail_code.equals("1"))
				{
				}
				finish();
			}
		}
	};
	
	/**
	 * Rows come from the radio-item layout, and the single-choice mode of the list tracks which
	 * one is checked.
	 */
	private class LanguageListAdapter extends ArrayAdapter<String>
	{
		private Context mContext;
		private String mlanguage;
		private String[] mlanguages;
		
		public LanguageListAdapter(Context context, int resource, String[] languages)
		{
			super(context, resource, languages);
			mContext = context;
			mlanguages = languages;
		}

		@Override
		public int getCount()
		{
			return mlanguages.length;
		}

		@Override
		public String getItem(int position)
		{
			return mlanguages[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Reuses recycled rows and inflates a new one only when none is supplied.
			if (convertView == null)
			{
				LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.more_setting_language_radio_item, parent, false);
			}
			
			mlanguage = mLanguages[position];
			
			TextView languageView = (TextView)convertView.findViewById(R.id.language);
			languageView.setText(mlanguage);
			
			return convertView;
		}
	}
	


/*
*************************************************
* 수신 데이터를 파싱하는 부분.
* 
*************************************************
 */

	
	private LanguageResult parseResponse(InputStream inStream)
	{
		// These defaults stay in place for any element missing from the reply.
		String code = "failure";
		String detail_code = "";
		String lang = "";
 

		/* 서버 응답 Parsing : code, detailcode, lang */
		LanguageResult language_result = new LanguageResult("failure", "", ""); 
		// If the stream or parser throws, the catch returns the preset failure result and discards
		// any values already read.
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(inStream));

			byte isFinish = FLAG_NOT_FINISH;
			// Reads events until END_DOCUMENT; every other event falls to default.
			while (isFinish == FLAG_NOT_FINISH)
			{
				int eventType = parser.next();
				switch (eventType)
				{
				case XmlPullParser.END_DOCUMENT:
					isFinish = FLAG_FINISH;
					break;

				default:
					// Text and end-document events have no name, hence the null checks before
					// comparing.
					String name = parser.getName();

					// 정상 코드가 왔을 때...!
					if (name != null && name.equals("code") == true)
					{
						// nextText reads the element's text and moves past it; if a tag appears
						// twice, the later value overwrites the earlier one.
						code = parser.nextText();
						log(true, "code :" + code);
					} 
					else if(name != null && name.equals("detailcode") == true)
					{
						detail_code = parser.nextText();
						log(true, "detail_code :" + detail_code);
					}
					else if(name != null && name.equals("lang") == true)
					{
						lang = parser.nextText();
						log(true, "lang :" + lang);
					}
					break;
				}
			}  
			
			// Reached only after the whole document is read, so a partly read reply never replaces
			// the default result.
			language_result = new LanguageResult(code, detail_code, lang);
			
		} catch (Exception e)
		{
				e.printStackTrace();
		}

		return language_result;
	}
}
