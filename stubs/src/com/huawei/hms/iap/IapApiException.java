// Stand-in for Huawei's in-app purchase SDK (not served by any registry here): only what this library calls.
package com.huawei.hms.iap;

/** Every failure of the store's requests. */
public class IapApiException extends Exception {
    /**
     * Message only; the SDK's exception also gives a status code through getStatusCode.
     */
    public IapApiException(String message) {
        super(message);
    }
}
