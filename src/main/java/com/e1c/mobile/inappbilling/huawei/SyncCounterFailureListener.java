/*
 * Handles a failed product-info query in the two-query sync by decrementing the shared countdown;
 * only when it reaches 0 is the sync reported finished to native code, so a first failure takes 2
 * to 1 and reports nothing.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class SyncCounterFailureListener implements OnFailureListener {
    public final InAppPurchaseManagerImpl manager;
    public final int[] counter;

    public SyncCounterFailureListener(InAppPurchaseManagerImpl manager, int[] counter) {
        this.manager = manager;
        this.counter = counter;
    }

    @Override
    public final void onFailure(Exception e) {
        counter[0] -= 1;
        if(counter[0] == 0) {
            InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativePtr, null);
        }
    }
}
