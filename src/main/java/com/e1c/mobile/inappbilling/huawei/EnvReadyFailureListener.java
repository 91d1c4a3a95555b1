/*
 * Handles a failed IAP environment check by still telling native code that billing setup finished;
 * ready stays false, so purchasesSupported reports false.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

public final class EnvReadyFailureListener implements OnFailureListener {
    public final InAppPurchaseManagerImpl manager;

    public EnvReadyFailureListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailure(Exception e) {
        InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePtr);
    }
}
