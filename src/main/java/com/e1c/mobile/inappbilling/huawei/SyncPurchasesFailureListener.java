/*
 * Ends a fast sync when its product-info query fails, reporting completion to native code with no
 * error messages; cached products and stored receipts stay unchanged.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class SyncPurchasesFailureListener implements OnFailureListener {
    public final InAppPurchaseManagerImpl manager;

    public SyncPurchasesFailureListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailure(Exception e) {
        InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativePtr, null);
    }
}
