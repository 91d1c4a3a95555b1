/*
 * Completes the environment check started in the manager's constructor. While the activity is
 * still set, it marks the manager ready, opens the private preferences file that holds
 * owned-purchase receipts, and notifies native code; otherwise it disposes the manager.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.content.Context;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

public final class EnvReadySuccessListener implements OnSuccessListener<IsEnvReadyResult> {
    public final InAppPurchaseManagerImpl manager;

    public EnvReadySuccessListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(IsEnvReadyResult result) {
        //Confirm that login is successful and the service can be used.
        if(manager.activity != null) {
            manager.ready = true;
            // The file name is the package name plus a fixed suffix; every manager method that
            // reads purchasePrefs needs this assignment to have happened first.
            manager.purchasePrefs = manager.activity.getSharedPreferences(manager.activity.getApplicationContext()
                    .getPackageName()+"_ownedPurchasesInfo",
                    Context.MODE_PRIVATE);
            InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePtr);
        } else {
            manager.dispose();
        }
    }
}
