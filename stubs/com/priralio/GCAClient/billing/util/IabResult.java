// Billing stand-in (the app's Play billing helper package, com.priralio.GCAClient.billing.util):
// the outcome of a billing operation, response 0 meaning success.
package com.priralio.GCAClient.billing.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
