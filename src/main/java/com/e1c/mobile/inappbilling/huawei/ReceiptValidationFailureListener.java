/*
 * Reports a receipt as invalid when the owned purchase query started by validatePurchaseReceiptOld
 * fails; ownedPurchases stays empty, so the next validation queries again.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ReceiptValidationFailureListener implements OnFailureListener {
    public final InAppPurchaseManagerImpl manager;

    public ReceiptValidationFailureListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailure(Exception e) {
        InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePtr, false);
    }
}
