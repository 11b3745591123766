// Stand-in for ZXing's Android client (com.google.zxing.client.android.FinishListener), not served
// by Maven: closes the activity when its dialog is answered or cancelled.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private final Activity mActivity;

    public FinishListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mActivity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.finish();
    }
}
