/*
 * Shows a screen where the user enters a four-character send-out password twice, and sends a
 * SHA-512 hash of it to a server. All typing goes into one hidden EditText, et_dummy1.
 * PWEdDummy1Watcher spreads its first eight characters over eight disabled display boxes: four for
 * the password and four for the confirmation. It enables the set button once the boxes are filled.
 * Tapping set compares the two halves. On a match, requestSetSendoutPW posts the hashed value
 * together with the PinCode extra on a background thread. Results come back through two
 * main-thread Handlers: certi_handler handles parsed server codes, and mHandler shows the error
 * dialogs.
 */
package com.priralio.GCAClient.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.service.LogHelper;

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

public class GBClientSetSendoutPWActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GBClientSetSendoutPWActivity.class.getSimpleName();
    private EditText mPWEdittext1;
    private EditText mPWEdittext2;
    private EditText mPWEdittext3;
    private EditText mPWEdittext4;
    private EditText mEd_Dummy1;
    private Button mSetBtn;
    private EditText mConfirmPWEditText1;
    private EditText mConfirmPWEditText2;
    private EditText mConfirmPWEditText3;
    private EditText mConfirmPWEditText4;
    private ImageView mBackBtn;
    private Context mContext;
    /**
     * Message `what` codes that mHandler switches on. They are sent from the UI thread, from the
     * network thread and from certi_handler.
     */
    private final int DLG_ERR_PASSWORD_MISMATCH = 1;
    private final int SERVER_TIME_OUT_MESSAGE = 2;
    private final int SET_PW_ERROR_CODE_CLOSED_PW = 3;
    private final int SET_PW_ERROR_CODE_NOT_FACEBOOK_USER = 4;
    private final int SET_PW_ERROR_CODE_NOT_ABLE = 5;
    /**
     * The activity registers itself in onCreate and unregisters in onDestroy, so that
     * finishAllActivity after a successful save also closes this screen.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    private ContactsDataManager mDataMgr = null;
    /**
     * Read from the "PinCode" intent extra in onCreate and sent unchanged as the pincode
     * parameter. It stays null if the extra is absent.
     */
    private String mPinCode;
    /**
     * Built in onClick from the four password boxes. requestSetSendoutPW copies it into a local
     * before starting its thread, so a later tap cannot change a request already in flight.
     */
    private String mPassWord;
    private String mConfirmPassWord = "";
    /**
     * Created in initViews, shown in onClick just before the request starts, and dismissed by
     * certi_handler or by the SERVER_TIME_OUT_MESSAGE case.
     */
    private Dialog mProgressDialog = null;
    /**
     * Holds the text of the response's code and detailcode elements. parseSetPWResult fills it,
     * with the defaults "failure" and "" when an element is missing or parsing fails.
     */
    private class SetPWResult {
        String code;
        String detailcode;

        public SetPWResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it is bound to the main looper. The network thread can therefore send it messages
     * that end in dialogs. Codes other than the five constants are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reached when the two four-character halves differ. The OK button resets all input so
            // the user starts over from an empty hidden field.
            case DLG_ERR_PASSWORD_MISMATCH:
                AlertDialog.Builder dialog = new AlertDialog.Builder(GBClientSetSendoutPWActivity.this);
                dialog.setTitle(R.string.setting_notify);
                dialog.setIcon(R.drawable.ic_dialog_menu_generic);
                dialog.setMessage(R.string.signup_fail_code2);
                dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting Delay For show Keyboard
                        android.os.Handler handler = new android.os.Handler();
                        // Showing the soft keyboard right away can fail while the dialog still has
                        // focus. The 100 ms delay lets the dialog close first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager mgr_onCreate = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                final EditText editText = (EditText) findViewById(R.id.et_dummy1);
                                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 100);
                        // Clearing the hidden field makes PWEdDummy1Watcher blank all eight boxes
                        // and disable the set button. The explicit setText calls that follow
                        // repeat that reset directly.
                        mEd_Dummy1.setText("");
                        mPWEdittext1.setText("");
                        mPWEdittext2.setText("");
                        mPWEdittext3.setText("");
                        mPWEdittext4.setText("");
                        mConfirmPWEditText1.setText("");
                        mConfirmPWEditText2.setText("");
                        mConfirmPWEditText3.setText("");
                        mConfirmPWEditText4.setText("");
                        mEd_Dummy1.requestFocus();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            // Used for every network or parse failure and for any non-200 status. It dismisses the
            // progress wheel, because certi_handler is not reached on those paths.
            case SERVER_TIME_OUT_MESSAGE:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                AlertDialog.Builder server_timeout = new AlertDialog.Builder(GBClientSetSendoutPWActivity.this);
                server_timeout.setTitle(R.string.launcher_network_error);
                server_timeout.setIcon(R.drawable.ic_dialog_menu_generic);
                server_timeout.setMessage(R.string.login_server_no_response_summary);
                // Not cancelable, so only the OK button closes it.
                server_timeout.setCancelable(false);
                server_timeout.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                server_timeout.show();
                break;
            // Sent by certi_handler for detail code "4".
            case SET_PW_ERROR_CODE_CLOSED_PW:
                AlertDialog.Builder signup_fail_closed_pw = new AlertDialog.Builder(GBClientSetSendoutPWActivity.this);
                signup_fail_closed_pw.setTitle(R.string.setting_notify);
                signup_fail_closed_pw.setIcon(R.drawable.ic_dialog_menu_generic);
                signup_fail_closed_pw.setMessage(R.string.set_sendout_pw_closed);
                signup_fail_closed_pw.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                signup_fail_closed_pw.show();
                break;
            // Sent by certi_handler for detail code "5". It shows the same set_sendout_pw_closed
            // message as the detail code "4" case.
            case SET_PW_ERROR_CODE_NOT_FACEBOOK_USER:
                AlertDialog.Builder signup_fail_not_facebook = new AlertDialog.Builder(GBClientSetSendoutPWActivity.this);
                signup_fail_not_facebook.setTitle(R.string.setting_notify);
                signup_fail_not_facebook.setIcon(R.drawable.ic_dialog_menu_generic);
                signup_fail_not_facebook.setMessage(R.string.set_sendout_pw_closed);
                signup_fail_not_facebook.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                signup_fail_not_facebook.show();
                break;
            // Sent by certi_handler for detail code "3". Its message is a literal string rather
            // than a string resource, so it does not follow the app locale.
            case SET_PW_ERROR_CODE_NOT_ABLE:
                AlertDialog.Builder signup_fail_not_able = new AlertDialog.Builder(GBClientSetSendoutPWActivity.this);
                signup_fail_not_able.setTitle(R.string.setting_notify);
                signup_fail_not_able.setIcon(R.drawable.ic_dialog_menu_generic);
                signup_fail_not_able.setMessage("인증 시간 초과");
                signup_fail_not_able.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                signup_fail_not_able.show();
                break;
            default:
            }
        }
    };

    /**
     * Attached in initViews to the two box rows. Because the boxes are disabled, tapping them
     * brings back the keyboard for the hidden field instead.
     */
    View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Handler handler_setFoucs = new Handler();
            handler_setFoucs.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves the hidden field's cursor to the end, so further keystrokes append and
                    // the digits keep flowing left to right into the boxes.
                    String strPW = mEd_Dummy1.getText().toString();
                    mEd_Dummy1.setSelection(strPW.length());
                    InputMethodManager mgr_onCreate = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    final EditText editText = (EditText) findViewById(R.id.et_dummy1);
                    mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    };

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        logDebug(false, "dispatchKeyEvent!!!!!");
        // Only the key-down Enter event is consumed. It moves focus to the set button instead of
        // letting the hidden field handle it. Key-up and all other keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                mSetBtn.requestFocus();
                mPWEdittext1.clearFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the response stream with a pull parser and ignores where elements are nested. For
     * example, the body <r><code>success</code><detailcode>0</detailcode></r> yields ("success",
     * "0").
     */
    private SetPWResult parseSetPWResult(final InputStream in) {
        String code = "failure";
        String detailcode = "";
        // Created before the try block so that a parse exception still returns the "failure"/""
        // defaults. The caller then forwards that result to certi_handler, where an empty detail
        // code matches no branch.
        SetPWResult count = new SetPWResult(code, detailcode);
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStreamReader reader = new InputStreamReader(in);
            parser.setInput(reader);
            // getName is non-null only on tags. nextText is called on the start tag and leaves the
            // parser on the matching end tag, which the next call to next() then skips. If an
            // element appears more than once, its last value wins.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null) {
                    if (name.equals("code")) {
                        code = parser.nextText();
                        logDebug(true, "code :" + code);
                    } else if (name.equals("detailcode")) {
                        detailcode = parser.nextText();
                        logDebug(true, "detailcode :" + detailcode);
                    }
                }
            }
            count = new SetPWResult(code, detailcode);
        } catch (Exception e) {
            // Shows the timeout dialog from the network thread through the main-thread handler.
            // The method still returns a result.
            mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Drives the whole input display from the hidden field: each change rewrites all eight boxes.
     * The boxes' own watchers fire during those setText calls, but this watcher's afterTextChanged
     * runs last, so it decides the button state.
     */
    private class PWEdDummy1Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the character at each index below len into its box and leaves the rest as "".
            // For example, "123" fills password boxes 1 to 3 and clears box 4 and all confirm
            // boxes. A length above 8 matches no branch, so every box is cleared.
            int len = s.length();

            String str0 = "", str1 = "", str2 = "", str3 = "", str4 = "",
                    str5 = "", str6 = "", str7 = "";
            if (len != 0) {
                if (len == 1) {
                    str0 = s.toString().substring(0, 1);
                } else if (len == 2) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                } else if (len == 3) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                } else if (len == 4) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                    str3 = s.toString().substring(3, 4);
                } else if (len == 5) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                    str3 = s.toString().substring(3, 4);
                    str4 = s.toString().substring(4, 5);
                } else if (len == 6) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                    str3 = s.toString().substring(3, 4);
                    str4 = s.toString().substring(4, 5);
                    str5 = s.toString().substring(5, 6);
                } else if (len == 7) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                    str3 = s.toString().substring(3, 4);
                    str4 = s.toString().substring(4, 5);
                    str5 = s.toString().substring(5, 6);
                    str6 = s.toString().substring(6, 7);
                } else if (len == 8) {
                    str0 = s.toString().substring(0, 1);
                    str1 = s.toString().substring(1, 2);
                    str2 = s.toString().substring(2, 3);
                    str3 = s.toString().substring(3, 4);
                    str4 = s.toString().substring(4, 5);
                    str5 = s.toString().substring(5, 6);
                    str6 = s.toString().substring(6, 7);
                    str7 = s.toString().substring(7, 8);
                }
            }

            // Indices 0 to 3 go to the password boxes and indices 4 to 7 to the confirm boxes.
            // Typing "12345678" gives the password "1234" and the confirmation "5678".
            mPWEdittext1.setText(str0);
            mPWEdittext2.setText(str1);
            mPWEdittext3.setText(str2);
            mPWEdittext4.setText(str3);
            mConfirmPWEditText1.setText(str4);
            mConfirmPWEditText2.setText(str5);
            mConfirmPWEditText3.setText(str6);
            mConfirmPWEditText4.setText(str7);
        }

        @Override
        public void afterTextChanged(Editable s) {
            logDebug(true, "afterTextChanged :1");

            // The set button is enabled only when all eight boxes hold exactly one character, that
            // is, when the hidden field has exactly eight characters.
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext4.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }

            logDebug(true, "afterTextChanged :2");
        }
    }

    /**
     * The eight per-box watchers react when PWEdDummy1Watcher calls setText on their box. Each one
     * enables mSetBtn only when every box it checks holds exactly one character.
     */
    private class PWEdittext1Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }

        }
    }

    private class PWEdittext2Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWEdittext3Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWEdittext4Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWConfirmEdittext1Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override

        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWConfirmEdittext2Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWConfirmEdittext3Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    private class PWConfirmEdittext4Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (mConfirmPWEditText1.getText().length() == 1
                    && mConfirmPWEditText2.getText().length() == 1
                    && mConfirmPWEditText3.getText().length() == 1
                    && mConfirmPWEditText4.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1
                    && mPWEdittext2.getText().length() == 1
                    && mPWEdittext3.getText().length() == 1
                    && mPWEdittext1.getText().length() == 1) {
                mSetBtn.setEnabled(true);
            } else {
                mSetBtn.setEnabled(false);
            }
        }
    }

    /**
     * Must run after setContentView, since it looks up views by id. It wires the buttons, the
     * hidden input, the display boxes, the progress dialog and the tap targets.
     */
    private void initViews() {
        LinearLayout title_bg = (LinearLayout) findViewById(R.id.title_bar);
        // Tiles the top_bg image horizontally across the title bar.
        Bitmap mImageMap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bitmap = new BitmapDrawable(mImageMap);
        bitmap.setTileModeX(Shader.TileMode.REPEAT);
        title_bg.setBackgroundDrawable(bitmap);

        mSetBtn = (Button) findViewById(R.id.set_btn);
        mSetBtn.setOnClickListener(this);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mEd_Dummy1 = (EditText) findViewById(R.id.et_dummy1);
        // The hidden field shows no cursor and takes focus at once, so keystrokes land in it from
        // the start.
        mEd_Dummy1.setCursorVisible(false);
        mEd_Dummy1.addTextChangedListener(new PWEdDummy1Watcher());
        mEd_Dummy1.requestFocus();
        // Setting Delay For show Keyboard
        android.os.Handler handler = new android.os.Handler();
        // The same 100 ms delay as elsewhere: the keyboard is requested after the view is laid
        // out, not during onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr_onCreate = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                final EditText editText = (EditText) findViewById(R.id.et_dummy1);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        // The display boxes are disabled and have no cursor. The user cannot type into them, and
        // only PWEdDummy1Watcher changes their text.
        mPWEdittext1 = (EditText) findViewById(R.id.et_sendout_password1);
        mPWEdittext1.setCursorVisible(false);
        mPWEdittext1.addTextChangedListener(new PWEdittext1Watcher());
        mPWEdittext1.setEnabled(false);
        mPWEdittext2 = (EditText) findViewById(R.id.et_sendout_password2);
        mPWEdittext2.setCursorVisible(false);
        mPWEdittext2.addTextChangedListener(new PWEdittext2Watcher());
        mPWEdittext2.setEnabled(false);
        mPWEdittext3 = (EditText) findViewById(R.id.et_sendout_password3);
        mPWEdittext3.setCursorVisible(false);
        mPWEdittext3.addTextChangedListener(new PWEdittext3Watcher());
        mPWEdittext3.setEnabled(false);
        mPWEdittext4 = (EditText) findViewById(R.id.et_sendout_password4);
        mPWEdittext4.setCursorVisible(false);
        mPWEdittext4.addTextChangedListener(new PWEdittext4Watcher());
        mPWEdittext4.setEnabled(false);

        mConfirmPWEditText1 = (EditText) findViewById(R.id.et_sendout_confirm_pw1);
        mConfirmPWEditText1.setCursorVisible(false);
        mConfirmPWEditText1.addTextChangedListener(new PWConfirmEdittext1Watcher());
        mConfirmPWEditText1.setEnabled(false);
        mConfirmPWEditText2 = (EditText) findViewById(R.id.et_sendout_confirm_pw2);
        mConfirmPWEditText2.setCursorVisible(false);
        mConfirmPWEditText2.addTextChangedListener(new PWConfirmEdittext2Watcher());
        mConfirmPWEditText2.setEnabled(false);
        mConfirmPWEditText3 = (EditText) findViewById(R.id.et_sendout_confirm_pw3);
        mConfirmPWEditText3.setCursorVisible(false);
        mConfirmPWEditText3.addTextChangedListener(new PWConfirmEdittext3Watcher());
        mConfirmPWEditText3.setEnabled(false);
        mConfirmPWEditText4 = (EditText) findViewById(R.id.et_sendout_confirm_pw4);
        mConfirmPWEditText4.setCursorVisible(false);
        mConfirmPWEditText4.addTextChangedListener(new PWConfirmEdittext4Watcher());
        mConfirmPWEditText4.setEnabled(false);

        // A progress wheel with no other content. Because it is not cancelable, Back does not
        // close it while a request runs.
        mProgressDialog = new Dialog(GBClientSetSendoutPWActivity.this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(GBClientSetSendoutPWActivity.this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first press of the Search key so it cannot act on the dialog.
                // Returning false for every other key leaves them to default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        // Both rows share passwordClickListener, so tapping either the password row or the confirm
        // row reopens the keyboard for the hidden field.
        LinearLayout keyboard1 = (LinearLayout) findViewById(R.id.et_send_keyboard_1);
        keyboard1.setOnClickListener(passwordClickListener);
        LinearLayout keyboard2 = (LinearLayout) findViewById(R.id.et_send_keyboard_2);
        keyboard2.setOnClickListener(passwordClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_btn:
            // The four one-character boxes are joined in order. The set button is only enabled
            // when they are filled, so this normally gives a four-character string.
            mPassWord = mPWEdittext1.getText().toString()
                    + mPWEdittext2.getText().toString()
                    + mPWEdittext3.getText().toString()
                    + mPWEdittext4.getText().toString();
            logDebug(false, "PassWord : ****");
            mConfirmPassWord = mConfirmPWEditText1.getText().toString()
                    + mConfirmPWEditText2.getText().toString()
                    + mConfirmPWEditText3.getText().toString()
                    + mConfirmPWEditText4.getText().toString();
            logDebug(false, "ConfirmPassWord : ****");
            // Only the two four-character halves are compared. The progress wheel is shown on the
            // UI thread before the background request starts.
            if (mPassWord.equals(mConfirmPassWord)) {
                mProgressDialog.show();
                requestSetSendoutPW();
            } else {
                // Handled by mHandler's mismatch case, which resets all input.
                mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_MISMATCH);
            }
            break;
        // Closes only this screen. finishAllActivity is used only after a successful save.
        case R.id.back_btn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout's strings are resolved in
        // that locale.
        SettingUtil.applyLocale(this);
        Intent intent = getIntent();
        mContext = getBaseContext();
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_sendout_pw);
        initViews();
        mDataMgr = new ContactsDataManager(mContext);
        // PinCode is read after initViews, but before any tap can start a request that needs it.
        mPinCode = intent.getStringExtra("PinCode");
        logDebug(false, "PinCode : ****");
        mActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the addActivity call in onCreate.
        mActivityManager.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Routes every log line in this class through LogHelper under this class's TAG.
     */
    private static void logDebug(boolean isDebug, String message) {
        LogHelper.logMessage(isDebug, TAG, message);
    }

    /**
     * Must be called on the UI thread after mPassWord is set. It starts a new thread for each call
     * and reports back only through mHandler or certi_handler.
     */
    private void requestSetSendoutPW() {
        final String passWord = mPassWord;
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Only the SHA-512 result is sent. The hash is kept in a local, and onClick
                    // rebuilds the plain value from the boxes on the next tap.
                    Sha512Hasher p = new Sha512Hasher();
                    p.GetSha512(passWord);
                    String hashedPassWord = p.getResult();
                    // The default certificate is installed before the first connection. The server
                    // certificate is installed only if the first handshake fails.
                    SettingUtil.installDefaultCertificate(GBClientSetSendoutPWActivity.this);
                    conn = SettingUtil.openConnection("https://api.example/gc/app/GCMFbPwSet.pcms");
                    // Both connect and read waits are limited to 15000 ms. A timeout throws into
                    // the outer catch and shows the timeout dialog.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // The body is a form built from five fields: id, ctn, type fixed at "2",
                    // pincode from the intent extra, and the hash as password.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", SettingUtil.getUserId(mContext));
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    logDebug(false, "server_ctn: " + SettingUtil.getDecryptedCtnNumber(mContext));
                    params.put("type", "2");
                    params.put("pincode", mPinCode);
                    params.put("password", hashedPassWord);
                    logDebug(false, "Server_pincode : ****");
                    logDebug(false, "Server_password : ****");
                    logDebug(false, "Server_Id : " + SettingUtil.getUserId(mContext));
                    OutputStream os_url = null;
                    try {
                        os_url = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientSetSendoutPWActivity.this);
                        conn = SettingUtil.openConnection("https://api.example/gc/app/GCMFbPwSet.pcms");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os_url = conn.getOutputStream();
                    }
                    // The body is written as UTF-8 and the stream is closed before the response
                    // code is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os_url, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os_url.close();
                    // getOutputStream has already opened the connection by this point, and
                    // HttpURLConnection ignores connect on an open connection.
                    conn.connect();
                    int response = conn.getResponseCode();
                    // Only HTTP 200 reaches certi_handler. Any other status shows the timeout
                    // dialog through mHandler.
                    if (response == HttpURLConnection.HTTP_OK) {
                        // Parsing runs on this background thread. Only the two strings cross to
                        // the UI thread, in a Bundle under CODE and DETAIL_CODE.
                        SetPWResult statusCode = parseSetPWResult(conn.getInputStream());
                        Message message = certi_handler.obtainMessage();
                        Bundle bun = new Bundle();
                        bun.putString("CODE", statusCode.code);
                        bun.putString("DETAIL_CODE", statusCode.detailcode);
                        message.setData(bun);
                        certi_handler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }
                    // The connection is disconnected here on success, and again in finally on
                    // every path. A second disconnect on a closed connection has no effect.
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, including a bad certificate install or a failed write, ends in
                    // the same timeout dialog.
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Bound to the main looper like mHandler. It receives the parsed server result from the
     * network thread and decides between success and the error dialogs.
     */
    private final Handler certi_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress wheel is dismissed first on every result, so it never stays up after a
            // response has been parsed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String statusCode = msg.getData().getString("CODE");
            String detailCode = msg.getData().getString("DETAIL_CODE");

            // Only the exact code "success" counts as a successful save. Anything else, including
            // the "failure" default, falls to the detail-code checks.
            if (statusCode.equals("success")) {
                SettingUtil.setIsSetSendOutPW(mContext, "Y");
                Toast.makeText(GBClientSetSendoutPWActivity.this, R.string.set_sendout_pw_complete, Toast.LENGTH_SHORT).show();
                // Records the send-out password flag as "Y", then closes every activity registered
                // with AppActivityManager, including this one.
                mActivityManager.finishAllActivity();
            } else {
                // Detail codes "3", "4" and "5" each show a dialog through mHandler. "1", "2", the
                // empty default and any other value close the progress wheel and show nothing.
                if (detailCode.equals("1") || detailCode.equals("2")) {
                    // no dialog for these codes
                } else if (detailCode.equals("3")) {
                    // not able to set password.
                    mHandler.sendEmptyMessage(SET_PW_ERROR_CODE_NOT_ABLE);
                } else if (detailCode.equals("4")) {
                    // closed password
                    mHandler.sendEmptyMessage(SET_PW_ERROR_CODE_CLOSED_PW);
                } else if (detailCode.equals("5")) {
                    // not a facebook user
                    mHandler.sendEmptyMessage(SET_PW_ERROR_CODE_NOT_FACEBOOK_USER);
                }
            }
        }
    };
}
