/*
 * Ends a fast sync when the owned purchase record query fails, reporting completion to native code
 * with no error messages; receipts already removed by ProductInfoSuccessListener stay removed.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ObtainOwnedFailureListener implements OnFailureListener {
    public final ProductInfoSuccessListener syncListener;
    public ObtainOwnedFailureListener(ProductInfoSuccessListener syncListener) {
        this.syncListener = syncListener;
    }

    @Override
    public final void onFailure(Exception e) {
        InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(syncListener.manager.nativePtr, null);
    }
}
