// Billing stand-in (the app's Play billing helper package, com.priralio.GCAClient.billing.util):
// the purchases owned when the inventory was queried, by product id.
package com.priralio.GCAClient.billing.util;

import java.util.HashMap;
import java.util.Map;

public class PurchaseInventory {
    private final Map<String, Purchase> mPurchases;

    PurchaseInventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<String, Purchase>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
