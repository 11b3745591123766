// Billing stand-in for the app's Play in-app billing helper (com.priralio.GCAClient.billing.util).
// There is no Play store here, and it answers unpaid: setup succeeds, the inventory holds only the
// purchases a test put there with addPurchase, every purchase flow ends without payment, and
// consuming succeeds only for an owned purchase. No billing activity is started, so
// handleActivityResult takes no result. Listeners are called before each method returns.
package com.priralio.GCAClient.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase, String sku, String itemcnt);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** The stand-in writes no billing log. */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        PurchaseInventory inventory;
        synchronized (sOwned) {
            inventory = new PurchaseInventory(sOwned);
        }
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refreshed."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Not paid."), null, sku, null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (sOwned) {
            owned = sOwned.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, owned ? new IabResult(RESPONSE_OK, "Consumed.")
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned."));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests only: the stand-in's store owns this purchase until it is consumed. */
    public static void addPurchase(Purchase purchase) {
        synchronized (sOwned) {
            sOwned.put(purchase.getSku(), purchase);
        }
    }
}
