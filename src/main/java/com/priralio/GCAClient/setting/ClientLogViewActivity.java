/*
 * Shows the strings returned by CallServiceProxy.getParticipantList in a text view, one per line.
 * While resumed, the activity registers itself with ClientPhoneApp so that other code can call
 * update, and it unregisters on pause.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.util.ArrayList;

public class ClientLogViewActivity extends Activity {
	private TextView mLogView;

	private ArrayList<String> mErrorHistory = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logviewlayout);
		
		mLogView = (TextView) findViewById(R.id.tv_logview);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ClientPhoneApp.getInstance().setLogViewActivity(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		ClientPhoneApp.getInstance().setLogViewActivity(this);
		update();
	}
	
	/**
	 * The list is cleared and refilled on every call so repeated updates never pile up entries. An
	 * empty list sets the view to an empty string.
	 */
	public void update() {
		mErrorHistory.clear();
		mErrorHistory.addAll(CallServiceProxy.getParticipantList());
		
		String logContent = "";

		for( int i = 0 ; i < mErrorHistory.size() ; i ++ ) {
			logContent += (String)mErrorHistory.get(i)+"\n";
		}

		mLogView.setText(logContent);
	}
}
