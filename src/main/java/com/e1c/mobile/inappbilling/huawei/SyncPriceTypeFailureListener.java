/*
 * Counts a failed step of the two-query sync as finished. It decrements the countdown held by the
 * ProductInfoLoadListener it came from, and reports the sync finished to native code once the
 * count reaches 0.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class SyncPriceTypeFailureListener implements OnFailureListener {
    public final ProductInfoLoadListener syncListener;

    public SyncPriceTypeFailureListener(ProductInfoLoadListener syncListener) {
        this.syncListener = syncListener;
    }

    @Override
    public final void onFailure(Exception e) {
        syncListener.counter[0] -= 1;
        if(syncListener.counter[0] == 0) {
            InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(syncListener.manager.nativePtr, null);
        }
    }
}
