/*
 * Reports a failed consume request to native code by calling NativeFinishConsume with the
 * manager's native pointer and false, ignoring the exception itself.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ConsumeFailureListener implements OnFailureListener {
    public final InAppPurchaseManagerImpl manager;

    public ConsumeFailureListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        InAppPurchaseManagerImpl.NativeFinishConsume(this.manager.nativePtr, false);
    }
}
