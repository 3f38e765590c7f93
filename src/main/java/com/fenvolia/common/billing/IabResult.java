package com.fenvolia.common.billing;

/**
 * The outcome of an in-app billing operation: a response code (see IabHelper) and a message for
 * the user. Code 0 is success; every other code is a failure.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * An empty or null message is replaced by the description of the response code.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0)
            mMessage = IabHelper.getResponseDesc(response);
        else
            mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
