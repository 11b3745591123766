/*
 * Lets the user pick a barcode format from a spinner, type content and press a button so that a
 * QRCodeEncoder renders it into an image on screen. onCreate wires the views and both listeners.
 * Choosing a spinner item sets mBarcodeFormat, and onClick later passes that format to the encoder
 * with a size taken from the display. Results come back through the handler: one message code
 * shows the bitmap and echoes the input, and another drops the encoder reference. An
 * IllegalArgumentException while encoding opens a dialog whose button and cancel both use
 * FinishListener.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.priralio.GCAClient.R;

public class BarcodeMakerActivity extends Activity implements View.OnClickListener {
	
	private Context mContext;
	
	private EditText mEdtInputBarcode;
	private TextView mTxvViewCode;
	private TextView mTxvBarcodeInfo;
	private Button mBtnMakeBarcode;
	private Spinner mSpnSelBarcode;
	
	/**
	 * Null until the spinner listener assigns it; onClick passes whatever value it holds at the
	 * moment of the press.
	 */
	private BarcodeFormat mBarcodeFormat;
	/**
	 * Replaced with a new encoder on each valid button press and set back to null by the handler
	 * on its auto_retry_enabled message code.
	 */
	private QRCodeEncoder qrCodeEncoder;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
	 * thread, so handleMessage may touch views directly.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.bool.auto_retry_enabled:
				qrCodeEncoder = null;
				break;

			// msg.obj is cast to the rendered Bitmap. The text view echoes the field's current
			// text, which can differ from the encoded text if the user edited it after pressing
			// the button.
			case R.bool.config_allow_export_to_sdcard:
				Bitmap bitmap = (Bitmap) msg.obj;
				ImageView mImageView = (ImageView) findViewById(2131296286);
				mImageView.setImageBitmap(bitmap);
				mTxvViewCode.setText(mEdtInputBarcode.getText());
				break;
			}
		}
	};
	
	/**
	 * The OK button and cancelling the dialog both get their own FinishListener built with this
	 * activity.
	 */
	private void showErrorMessage(int message) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton(R.string.ok,
				new FinishListener(this));
		mBuilder.setOnCancelListener(new FinishListener(this));
		mBuilder.show();
	}

	@Override
	public void onClick(View v) {
		// Any view other than a Button is ignored, and of buttons only mBtnMakeBarcode triggers
		// encoding.
		if (!(v instanceof Button)) { return; }
		
		if (v == mBtnMakeBarcode) {
			
			// An empty field fails this check, so empty input never reaches the encoder.
			if (mEdtInputBarcode.getText() != null && mEdtInputBarcode.getText().length() > 0) {
				
				WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				// The requested barcode size is half the screen width by a fifth of its height, so
				// an 800x480 display asks for 400x96.
				int width = display.getWidth() / 2;
				int height = display.getHeight() / 5;
				
				try {
					// A new encoder is made for every press; if requestBarcode throws
					// IllegalArgumentException, the error dialog is shown instead.
					qrCodeEncoder = new QRCodeEncoder(this);
					qrCodeEncoder.requestBarcode(handler, width , height, mBarcodeFormat, mEdtInputBarcode.getText().toString());
				} catch (IllegalArgumentException iae) {
					showErrorMessage(R.string.barcode_encode_failed);
				}
				
			} else {
				Toast.makeText(this, "\ufffd\u0537\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u06b5\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u00f9\u0678\ufffd\ufffd\ufffd \ufffd\u02bd\ufffd\ufffd\u03f4\ufffd. 13\ufffd\u06b8\ufffd \ufffd\ufffd\ufffd\u06b8\ufffd \ufffd\u0537\ufffd\ufffd\u03fc\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view looked up below must exist in this layout, because each result is cast and
        // used without a null check.
        setContentView(R.layout.change_sendout_pw);
        
        mContext = this;
        
        mEdtInputBarcode = (EditText) findViewById(R.id.edtInputBarcode);
        mTxvViewCode = (TextView) findViewById(R.id.txtViewCode);
        mTxvBarcodeInfo = (TextView) findViewById(R.id.txtBarcodeInfo);
        mBtnMakeBarcode = (Button) findViewById(R.id.btnMakeBarcode);
        mBtnMakeBarcode.setOnClickListener(this);
        
        mSpnSelBarcode = (Spinner) findViewById(R.id.spnSelBarcode);
        // The order of the entries in R.array.barcode_formats must match the switch positions in
        // onItemSelected: 0 Code 39, 1 Code 128, 2 EAN-8, 3 EAN-13.
        ArrayAdapter<CharSequence> spnAdapter = ArrayAdapter.createFromResource(this, R.array.barcode_formats, android.R.layout.simple_spinner_item);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        mSpnSelBarcode.setAdapter(spnAdapter);
        mSpnSelBarcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each case sets the hint, clears the field so that text typed for one format is
				// not carried over to another, shows the rules for the format and records it. A
				// position above 3 changes nothing.
				switch (position) {
				
				case 0:
					mEdtInputBarcode.setHint("Code 39 \ufffd\ufffd\ufffd\u06b5\u5e26 \ufffd\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.");
					mEdtInputBarcode.setText("");
					mTxvBarcodeInfo.setText("\ufffd\ube6e\ufffd\ufffd (A~Z), \ufffd\ufffd\ufffd\ufffd(0~9), \u01af\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(-, ., $, /, +, % and Space) \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 43\ufffd\u06b8\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ubc21\ufffd\ufffd");
					mBarcodeFormat = BarcodeFormat.CODE_39;
					break;
					
				case 1:
					mEdtInputBarcode.setHint("Code 128 \ufffd\ufffd\ufffd\u06b5\u5e26 \ufffd\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.");
					mEdtInputBarcode.setText("");
					mTxvBarcodeInfo.setText("\ufffd\ube6e\ufffd\ufffd (A~Z), \ufffd\u04b9\ufffd\ufffd\ufffd (A~Z), \ufffd\ufffd\ufffd\ufffd(0~9), \u01af\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(-, ., $, /, +, % and Space) \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd 80\ufffd\u06b8\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ubc21\ufffd\ufffd");
					mBarcodeFormat = BarcodeFormat.CODE_128;
					break;
					
				case 2:
					mEdtInputBarcode.setHint("EAN 8  \ufffd\ufffd\ufffd\u06b5\u5e26 \ufffd\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.");
					mEdtInputBarcode.setText("");
					mTxvBarcodeInfo.setText("\ufffd\ufffd\ufffd\ufffd!!! 8\ufffd\u06b8\ufffd \ufffd\ufffd\ufffd\ufffd(0~9)\ufffd\ufffd \u01e5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					mBarcodeFormat = BarcodeFormat.EAN_8;
					break;
					
				case 3:
					mEdtInputBarcode.setHint("EAN 13  \ufffd\ufffd\ufffd\u06b5\u5e26 \ufffd\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.");
					mEdtInputBarcode.setText("");
					mTxvBarcodeInfo.setText("\ufffd\ufffd\ufffd\ufffd!!! 13\ufffd\u06b8\ufffd \ufffd\ufffd\ufffd\ufffd(0~9)\ufffd\ufffd \u01e5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					mBarcodeFormat = BarcodeFormat.EAN_13;
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Only a toast is shown here; mBarcodeFormat keeps its previous value.
				Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u06b5\u5e26 \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02be\u04bd\ufffd\ufffd\u03f4\ufffd.", Toast.LENGTH_SHORT).show();
			}
        	
        });
        
    }
    
}
