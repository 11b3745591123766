// Billing stand-in (the app's Play billing helper package, com.priralio.GCAClient.billing.util):
// an owned in-app product with its signed receipt. Only a test makes one (see IabHelper.addPurchase).
package com.priralio.GCAClient.billing.util;

public class Purchase {
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String sku, String originalJson, String signature) {
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
