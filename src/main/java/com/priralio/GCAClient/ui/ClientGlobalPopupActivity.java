/*
 * Shows one alert dialog in a small activity, with the dialog picked by an integer popup type in
 * the launching intent. The static start helpers pack the type, title, message and an optional
 * error code into intent extras and launch with the new-task and multiple-task flags. onCreate
 * dismisses any dialog still held in the static mPopup, then createPopup picks a build method that
 * adds buttons to the shared base from createBasePopup. The static mPopup and sAction are shared
 * by every instance: sAction, set in createPopup, lets onPause and onClick leave the call-forward
 * popup open while every other type closes with the activity.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;

public class ClientGlobalPopupActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag passed to LogHelper by log().
     */
    private static final String TAG = ClientGlobalPopupActivity.class.getSimpleName();

    /**
     * Implicit action put on every launch intent built by the static start helpers.
     */
    private static final String ACTION = "com.priralio.GCAClient.ui.GlobalPopUp";

    /**
     * Extra keys written by the start helpers and read back by the build methods and createPopup,
     * so both sides must use the same constants.
     */
    private static final String POPUP_TYPE = "client_popup_type";
    private static final String TITLE_KEY = "title";
    private static final String INFO_KEY = "info";
    private static final String ERROR_CODE_KEY = "error_no";

    /**
     * Static so getPopup and dismissPopup can reach the dialog without an instance, and so a new
     * onCreate can close a dialog left by an earlier instance; it holds at most one dialog
     * reference at a time.
     */
    private static Dialog mPopup = null;

    /**
     * Values passed as popUpType and matched in createPopup's switch; any other value, including
     * the 0 default used when the extra is absent, produces no dialog and the activity finishes at
     * once.
     */
    public static final int _SERVICE_RETRY_POPUP = 100;
    public static final int _SERVICE_ERROR_POPUP = 200;
    public static final int _SERVICE_INDI_POPUP = 300;
    public static final int _SERVICE_WLAN_POPUP = 400;
    public static final int _CALL_FORWORD_POPUP = 500;
    public static final int _SERVICE_RETRY_ERROR_POPUP = 600;
    public static final int _SERVICE_TRACE_ROUTER_REQUEST_POPUP = 700;
    public static final int _SERVICE_TRACE_ROUTER_REQUEST_RESULT_POPUP = 800;

    // popup type currently shown; the call-forward popup survives onPause and clicks
    private static int sAction;

    /**
     * OK dismisses, clears mPopup and finishes; since onPause and onClick skip this type, this
     * button or a cancel is what closes the call-forward popup.
     */
    private AlertDialog.Builder buildCallForwardPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mPopup.dismiss();
                mPopup = null;
                finish();
            }
        });

        return builder;
    }

    /**
     * OK calls CallServiceProxy.traceRoute() before dismissing, and the dismiss listener from
     * createPopup then finishes the activity as well.
     */
    private AlertDialog.Builder buildTraceRouterRequestPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CallServiceProxy.traceRoute();
                mPopup.dismiss();
                finish();
            }
        });

        return builder;
    }

    /**
     * OK only closes the dialog and the activity.
     */
    private AlertDialog.Builder buildTraceRouterResultPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mPopup.dismiss();
                finish();
            }
        });

        return builder;
    }

    /**
     * Yes and No both just log and close; the answer is not passed anywhere else.
     */
    private AlertDialog.Builder buildWlanPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                log(false, "doServiceWlanPopup - yes");
                mPopup.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                log(false, "doServiceWlanPopup - no");
                mPopup.dismiss();
                finish();

            }
        });

        return builder;
    }

    /**
     * OK only closes the dialog and the activity.
     */
    private AlertDialog.Builder buildIndiPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mPopup.dismiss();
                finish();
            }
        });

        return builder;
    }

    /**
     * errorCode is final so the click handler can read it; OK broadcasts the call-log action only
     * when it equals "ZRE_480", and the constant-first equals keeps a null code from throwing.
     */
    private AlertDialog.Builder buildErrorPopup(Intent intent) {

        final String title = intent.getStringExtra(TITLE_KEY);
        final String info = intent.getStringExtra(INFO_KEY);
        final String errorCode = intent.getStringExtra(ERROR_CODE_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if ("ZRE_480".equals(errorCode)) {
                    Intent toContacts = new Intent();
                    toContacts.setAction("com.priralio.GCAClient.contacts.action.STARTCALLLOG");
                    sendBroadcast(toContacts);
                }
                mPopup.dismiss();
                finish();
            }
        });

        return builder;
    }

    /**
     * The info extra is read but not displayed; Yes closes silently and No logs before closing.
     */
    private AlertDialog.Builder buildRetryErrorPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);
        String errorCode = intent.getStringExtra(ERROR_CODE_KEY);

        // the error code text is shown as the message
        AlertDialog.Builder builder = createBasePopup(title, errorCode);

        builder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mPopup.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                log(false, "doServiceRetryErrorPopup - no");
                mPopup.dismiss();
                finish();

            }
        });

        return builder;
    }

    /**
     * Behaves the same as the WLAN popup, including its log texts.
     */
    private AlertDialog.Builder buildRetryPopup(Intent intent) {

        String title = intent.getStringExtra(TITLE_KEY);
        String info = intent.getStringExtra(INFO_KEY);

        AlertDialog.Builder builder = createBasePopup(title, info);

        builder.setPositiveButton(R.string.string_popup_btn_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                log(false, "doServiceWlanPopup - yes");
                mPopup.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.string_popup_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                log(false, "doServiceWlanPopup - no");
                mPopup.dismiss();
                finish();

            }
        });

        return builder;
    }

    /**
     * Builds the part every popup shares: the title, a custom view inflated from the layout with
     * the message in its TextView, the forced inverse background and the generic icon; callers add
     * only the buttons.
     */
    private AlertDialog.Builder createBasePopup(String title, String info) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        LayoutInflater li = getLayoutInflater();
        // Inflated with no parent because the builder, not a view group, hosts the view.
        View text_view = li.inflate(R.layout.uioutgoingcallpopup, null);
        TextView msg_tv = (TextView) text_view.findViewById(R.id.client_popup_message_tv);

        msg_tv.setText(info);
        builder.setView(text_view);

        builder.setInverseBackgroundForced(true);
        builder.setIcon(R.drawable.ic_dialog_menu_generic);

        return builder;
    }

    /**
     * Reads the type with a 0 default and stores it in sAction before the switch, so even an
     * unknown type overwrites the previous value. For example, type 500 builds the call-forward
     * popup and sets sAction to 500, so a later onPause leaves that dialog shown.
     */
    private AlertDialog createPopup(Intent intent) {

        int type = intent.getIntExtra(POPUP_TYPE, 0);
        sAction = type;
        AlertDialog.Builder builder = null;
        switch (type) {

        case _SERVICE_RETRY_POPUP: {
            builder = buildRetryPopup(intent);

        }
            break;
        case _SERVICE_ERROR_POPUP: {
            builder = buildErrorPopup(intent);
        }
            break;
        case _SERVICE_INDI_POPUP: {
            builder = buildIndiPopup(intent);
        }
            break;
        case _SERVICE_WLAN_POPUP: {
            builder = buildWlanPopup(intent);
        }
            break;
        case _CALL_FORWORD_POPUP: {
            builder = buildCallForwardPopup(intent);
        }
            break;

        case _SERVICE_RETRY_ERROR_POPUP: {
            builder = buildRetryErrorPopup(intent);
        }
            break;
        case _SERVICE_TRACE_ROUTER_REQUEST_POPUP: {
            builder = buildTraceRouterRequestPopup(intent);
        }
            break;
        case _SERVICE_TRACE_ROUTER_REQUEST_RESULT_POPUP: {
            builder = buildTraceRouterResultPopup(intent);
        }
            break;
        }

        AlertDialog popup = null;
        if (builder != null) {
            popup = builder.create();

        }

        // Both listeners finish the activity, so a dialog closed by a button, dismissPopup, the
        // back key or an outside touch also ends the activity that shows it.
        if (popup != null) {
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();

                }
            });

            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();

                }
            });
        }

        return popup;

    }

    /**
     * For any type but call-forward, dismisses and clears the static dialog and finishes; for
     * call-forward it does nothing beyond logging.
     */
    @Override
    public void onClick(View v) {

        log(false, "onClick start");

        if (sAction != _CALL_FORWORD_POPUP) {
            if (mPopup != null) {
                mPopup.dismiss();
                mPopup = null;
            }

            finish();
        }
    }

    /**
     * Pausing closes every popup except call-forward, which stays shown while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        log(false, "Jaehan onPause");
        if (sAction != _CALL_FORWORD_POPUP) {
            if (mPopup != null) {
                mPopup.dismiss();
                mPopup = null;
            }

            finish();
        }
    }

    /**
     * The dismiss-before-create step matters because mPopup is static: with multiple-task launches
     * a second instance can start while the first dialog is up, and the newest launch replaces it.
     * A null result from createPopup ends the activity with nothing shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        log(false, "onCreate start");

        super.onCreate(savedInstanceState);

        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }

        mPopup = createPopup(getIntent());
        if (mPopup != null) {
            mPopup.show();
        } else {
            finish();
        }

        log(false, "onCreate End");

    }

    /**
     * Returns the current dialog, or null when none is held.
     */
    public static Dialog getPopup() {
        return mPopup;
    }

    /**
     * Lets other code close the popup; the dismiss listener then finishes the activity that showed
     * it.
     */
    public static void dismissPopup() {

        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, and combined with
     * FLAG_ACTIVITY_MULTIPLE_TASK it asks for a new task on each call.
     */
    public static void startPopupText(Context context, int popUpType, String title, String info) {

        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(POPUP_TYPE, popUpType);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(INFO_KEY, info);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Resolves both string resources in the caller's context first, so the activity receives plain
     * text just as with startPopupText.
     */
    public static void startPopupRes(Context context, int popUpType, int title, int info) {

        String strtitle = context.getString(title);
        String strinfo = context.getString(info);

        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(POPUP_TYPE, popUpType);
        intent.putExtra(TITLE_KEY, strtitle);
        intent.putExtra(INFO_KEY, strinfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The type is fixed to the retry-error popup; errorNo becomes the displayed message, while
     * info is sent but not shown.
     */
    public static void startRetryErrorPopup(Context context, int title, int info, String errorNo) {
        String strtitle = context.getString(title);
        String strinfo = context.getString(info);

        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(POPUP_TYPE, _SERVICE_RETRY_ERROR_POPUP);
        intent.putExtra(TITLE_KEY, strtitle);
        intent.putExtra(INFO_KEY, strinfo);
        intent.putExtra(ERROR_CODE_KEY, errorNo);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * The message is passed as text rather than a resource; errorNo is not displayed and only
     * decides whether OK sends the broadcast.
     */
    public static void startErrorPopup(Context context, int title, String info, String errorNo) {
        String strtitle = context.getString(title);

        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(POPUP_TYPE, _SERVICE_ERROR_POPUP);
        intent.putExtra(TITLE_KEY, strtitle);
        intent.putExtra(INFO_KEY, info);
        intent.putExtra(ERROR_CODE_KEY, errorNo);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Forwards to LogHelper with this class's tag; every call in this class passes false for
     * isError.
     */
    private static void log(boolean isError, String msg) {

        LogHelper.logMessage(isError, TAG, msg);
    }
}
