// Stand-in for Huawei's in-app purchase SDK (not served by any registry here): only what this library calls.
package com.huawei.hms.iap.entity;

import java.util.List;

/** The purchases' data and, at the same index, each one's signature. */
public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    /**
     * Unlike the SDK's result, there is no continuation token, so this is always the last page.
     */
    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
