/*
 * Starts the purchase UI once a purchase-intent request succeeds. onSuccess delegates to
 * handlePurchaseIntentResult, which checks whether the returned status has a resolution. If it
 * does, it stores the manager in the static instance field and launches the resolution on the
 * manager's activity with request code 15001.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.content.IntentSender;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

public final class PurchaseIntentListener implements OnSuccessListener<PurchaseIntentResult> {
    public final InAppPurchaseManagerImpl manager;

    public PurchaseIntentListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    public final void handlePurchaseIntentResult(PurchaseIntentResult result) {
        final Status status = result.getStatus();
        // Without a resolution nothing is launched and no result is sent to native code.
        if (status.hasResolution()) {
            try {
                InAppPurchaseManagerImpl.instance = manager;
                status.startResolutionForResult(this.manager.activity, 15001);
            } catch (IntentSender.SendIntentException exp) {
                // A failed send is only logged, and nothing is reported to native code.
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(PurchaseIntentResult result) {
        this.handlePurchaseIntentResult(result);
    }
}
