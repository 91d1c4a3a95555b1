/*
 * Holds the product id, purchase token and purchase time read from an InAppPurchaseData once, at
 * construction.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

public final class PurchaseData {
    public final String productId;
    public final String purchaseToken;
    public final long purchaseTime;

    public PurchaseData(InAppPurchaseData data) {
        this.productId = data.getProductId();
        this.purchaseToken = data.getPurchaseToken();
        this.purchaseTime = data.getPurchaseTime();
    }
}
