package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priralio.GCAClient.R;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Recharge screen. The payment method chosen in the dialog decides which input areas are visible
 * and whether the set button is enabled.
 */
public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {

    private Button mPaymentMethodBtn;
    private RelativeLayout mNextBtnArea, mSendBtnArea;
    private LinearLayout mTransferArea, mCouponPaymentArea, mCouponPaymentArea2, mGooglePaymentArea, mPayMentInfoArea, mCouponNumberArea, mCouponEmailArea;
    private TextView mRechargeCouponTxt, mNonPaymentTxt, mCallTxt, mEamilTxt, mAgentDescription, mBuyCuponTxt, mIntCreditcardTxt;
    private EditText mCouponNum1, mCouponNum2, mCouponNum3;
    private Button mSetBtn;

    private LinearLayout mSenderInfoArea;
    private Context mContext;
    private boolean mIsKor;

    /**
     * Compared against "success" when the calling card method is chosen, to decide whether the
     * coupon purchase info is shown.
     */
    private String mCouponCode = "";
    /**
     * An empty call number or email hides its area in the calling card view. When both are empty,
     * all of the coupon purchase info is hidden.
     */
    private String mcallnum = "";
    private String memail = "";

    private ArrayList<String> mTransferValue = new ArrayList<String>();

    AlertDialog mPaymentMethodDialog;

    /**
     * The adapter rows are built from this list, but a click reads mpaymentMethodDisplay at the
     * same position. The paired arrays loaded below must therefore list their entries in the same
     * order.
     */
    private ArrayList<String> mpaymentMethod = new ArrayList<String>();
    private ArrayList<String> mpaymentMethodDisplay = new ArrayList<String>();

    /**
     * Reset to 0 on every selection, before the preview is refreshed.
     */
    private int mCreditIndex = 0;

    private LinearLayout mTransferList, mTaiwanSmartpitArea, mSmartpit_barcode;

    /**
     * Display text of the last selected method. It stays empty until something is picked, and is
     * compared against string resources to choose the follow-up dialog.
     */
    private String mSelectPayment = "";

    /**
     * Rebuilds both method lists on every call, then creates the dialog without showing it. The
     * choice of lists depends on four inputs in this order: the stored coupon check result,
     * mIsKor, SmartPit support and coupon availability.
     */
    private void showPaymentMethodDialog() {

        mpaymentMethod.clear();
        mpaymentMethodDisplay.clear();
        String CouponCheckResult = SettingUtil.getCouponCheckResult(mContext);

        // Only the exact string "success" takes this branch. Any other value, including an empty
        // one, falls through to the lists that leave out transfer.
        if (CouponCheckResult.equals("success")) {
            if (mIsKor) {
                if ( SettingUtil.isSmartPitSupported( mContext ) ) {
                    if ( SettingUtil.isCouponAvailable(mContext) ) {
                        // Arrays.asList returns a fixed-size list, so it is wrapped in an
                        // ArrayList. Otherwise addSmartfitPaymentMethod could not add to it
                        // without an UnsupportedOperationException.
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_smart_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }else {
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }
            }else {
                if ( SettingUtil.isSmartPitSupported( mContext ) ) {    // Smart Pit enabled
                    if ( SettingUtil.isCouponAvailable(mContext) ) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_list_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_2)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_2)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                } else {                                                // Smart Pit Disabled
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_3)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_3)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }

            }
        } else {			// Coupon check did not succeed: transfer is not offered
            if (mIsKor) {
                if ( SettingUtil.isSmartPitSupported( mContext ) ) {
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_smart_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_display_4)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }else {
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_4)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }
            } else {
                if ( SettingUtil.isSmartPitSupported( mContext ) ) {    // Smart Pit enabled
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_number_yes_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_number_yes_list_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_5)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_5)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }

                }else {
                    if (SettingUtil.isCouponAvailable(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_display)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        // Reuses the same "_4" arrays as the Korean branch with no SmartPit and no
                        // coupon, so editing those arrays changes both cases.
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_4)));

                        if( SettingUtil.isSmartfitAvailable(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }


            }
        }
        // The adapter is given mpaymentMethod, not the display list. Each row's position is what
        // the click handler uses as its index.
        PaymentMethodAdapter adb = new PaymentMethodAdapter(this, R.layout.select_payment_credit_radio_item, mpaymentMethod);

        mPaymentMethodDialog = new AlertDialog.Builder(this).setTitle(R.string.recharge_payment_choose)
                .setSingleChoiceItems(adb, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is the adapter position. It must be a valid index into the
                        // display list, or get() throws.
                        String selectpayment = mpaymentMethodDisplay.get(which);

                        log(false, "selectpayment : " + selectpayment);

                        mPaymentMethodBtn.setText(selectpayment);

                        // Each branch matches the display text against a string resource. A
                        // display entry that matches none of them skips every visibility change
                        // and only runs the shared steps after the branches.
                        if (selectpayment.equals(getResources().getString(R.string.payment_calling_card))) {
                            // The set button stays disabled for calling cards. Only the other
                            // methods enable it.
                            mSetBtn.setEnabled(false);

                            if( SettingUtil.isSmartfitAvailable(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mGooglePaymentArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            // Compares the field against "success", not the coupon check result
                            // read when the lists were built.
                            if (mCouponCode.equals("success")) {
                                mCouponPaymentArea2.setVisibility(View.VISIBLE);
                                mBuyCuponTxt.setVisibility(View.VISIBLE);
                                mAgentDescription.setVisibility(View.VISIBLE);
                            } else {
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                            }

                            // These areas are only hidden here, never made visible again in this
                            // handler.
                            if (mcallnum.equals("")) {
                                mCouponNumberArea.setVisibility(View.GONE);
                            }

                            if (memail.equals("")) {
                                mCouponEmailArea.setVisibility(View.GONE);
                            }

                            mCallTxt.setText(mcallnum);
                            mEamilTxt.setText(memail);

                            mRechargeCouponTxt.setVisibility(View.VISIBLE);
                            mCouponPaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);

                            // Runs after the mCouponCode check on purpose. With neither a call
                            // number nor an email, the purchase info is hidden even when
                            // mCouponCode is "success".
                            if (mcallnum.equals("") && memail.equals("")) {
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                            }

                            // Puts focus on the first coupon field so input can start right away.
                            mCouponNum1.requestFocus();

                        } else if (selectpayment.equals(getResources().getString(R.string.payment_transfer))) {
                            // Clears rows left by an earlier selection. Without this, choosing
                            // transfer again would append a duplicate set of amount rows.
                            mTransferList.removeAllViews();

                            mSetBtn.setEnabled(true);

                            if( SettingUtil.isSmartfitAvailable(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mGooglePaymentArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mSendBtnArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mTransferArea.setVisibility(View.VISIBLE);
                            mNextBtnArea.setVisibility(View.VISIBLE);

                            // Adds one row per stored transfer amount. With an empty list the
                            // transfer area is shown with no rows.
                            for (int i = 0; i < mTransferValue.size(); i++) {
                                // Inflated with a null parent, so the row's root layout parameters
                                // are dropped and the list's defaults apply once it is added.
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.recharge_transfer_amount_item, null);
                                TextView amount = (TextView) ll.findViewById(R.id.transer_amount_value);

                                mTransferList.addView(ll);
                                amount.setText(mTransferValue.get(i));
                            }
                            mNextBtnArea.requestFocus();
                        } else if (selectpayment.equals(getResources().getString(R.string.payment_paypal))) {
                            mSetBtn.setEnabled(true);

                            if( SettingUtil.isSmartfitAvailable(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mGooglePaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);

                        } else if (selectpayment.equals(getResources().getString(R.string.payment_google))) {
                            mSetBtn.setEnabled(true);

                            if( SettingUtil.isSmartfitAvailable(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mGooglePaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);
                         } else if (selectpayment.equals(getResources().getString(R.string.payment_smartfit))) {

                             // Disabled first. It is turned back on only in the Smartfit-available
                             // branch, so the barcode branch leaves it disabled.
                             mSetBtn.setEnabled(false);

                            // Smartfit available shows the Taiwan SmartPit area. Otherwise the
                            // barcode area is shown and the barcodes are generated.
                            if ( SettingUtil.isSmartfitAvailable( mContext ) ) {

                                mTaiwanSmartpitArea.setVisibility(View.VISIBLE);

                                mSenderInfoArea.setVisibility(View.GONE);
                                mPayMentInfoArea.setVisibility(View.GONE);
                                mCouponPaymentArea.setVisibility(View.GONE);
                                mNonPaymentTxt.setVisibility(View.GONE);
                                mNextBtnArea.setVisibility(View.GONE);
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mRechargeCouponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                                mGooglePaymentArea.setVisibility(View.GONE);
                                mSmartpit_barcode.setVisibility(View.GONE);


                                mSendBtnArea.setVisibility(View.VISIBLE);
                                mSetBtn.setEnabled(true);

                            }
                            else {
                                mTransferArea.setVisibility(View.GONE);
                                mSenderInfoArea.setVisibility(View.GONE);
                                mPayMentInfoArea.setVisibility(View.GONE);
                                mCouponPaymentArea.setVisibility(View.GONE);
                                mNonPaymentTxt.setVisibility(View.GONE);
                                mNextBtnArea.setVisibility(View.GONE);
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mRechargeCouponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                                mGooglePaymentArea.setVisibility(View.GONE);
                                mSmartpit_barcode.setVisibility(View.VISIBLE);

                                mSendBtnArea.setVisibility(View.VISIBLE);

                                generateBarcodes();

                            }
                        }

                        // Stored only after the branches, so the views above have already been
                        // updated for the new method.
                        mSelectPayment = selectpayment;

                        // Transfer gets its own credit dialog. Every other method, including an
                        // unmatched one, gets the general credit dialog.
                        if (mSelectPayment.equals(getResources().getString(R.string.payment_transfer))) {
                            makeTransferCreditDialog();
                        } else {
                            makeCreditDialog();
                        }

                        // Coupon digits are kept only when the calling card is picked again. Any
                        // other choice clears them, so stale digits never carry over to a later
                        // calling card entry.
                        if (!mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))) {
                            mCouponNum1.setText("");
                            mCouponNum2.setText("");
                            mCouponNum3.setText("");
                        }

                        // Resets the credit position before the preview refresh, so the preview
                        // starts from the first entry after every change of method.
                        mCreditIndex = 0;
                        mNonPaymentTxt.setVisibility(View.GONE);
                        mIntCreditcardTxt.setVisibility(View.GONE);
                        updateCreditPreview();

                        // Switches the button text to the post-selection color, telling it apart
                        // from the placeholder shown before any choice.
                        mPaymentMethodBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));

                        // Closes the dialog on the first tap; there is no confirm button.
                        dialog.dismiss();
                    }
                }).create();

            // From Lollipop on, a custom title view replaces the title set on the builder. Older
            // versions keep the builder's plain title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextView title = new TextView(this);
                title.setText(R.string.recharge_payment_choose);
                title.setBackgroundColor(Color.DKGRAY);
                // Padding values are raw pixels and are not scaled for screen density.
                title.setPadding(40, 20, 20, 20);
                title.setGravity(Gravity.LEFT);
                title.setTextColor(Color.WHITE);
                // setTextSize(float) takes scaled pixels, so the title follows the user's font
                // size setting.
                title.setTextSize(20);

                mPaymentMethodDialog.setCustomTitle(title);
            }
    }

}
