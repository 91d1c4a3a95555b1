/*
 * Reports a failed purchase to native code through NativeFinishPurchase, passing false, the
 * product id, null, an empty string array and the exception message.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;

public final class PurchaseFailureListener implements OnFailureListener {
    public final ProductDetail product;
    public final InAppPurchaseManagerImpl manager;

    public PurchaseFailureListener(InAppPurchaseManagerImpl manager, ProductDetail product) {
        this.manager = manager;
        this.product = product;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        // The cast requires the failure to be an IapApiException; any other exception type throws
        // ClassCastException here.
        final String errorDescription = ((IapApiException) e).getMessage();
        InAppPurchaseManagerImpl.NativeFinishPurchase(
                this.manager.nativePtr, false, this.product.productId, null, new String[0], errorDescription);
    }
}
