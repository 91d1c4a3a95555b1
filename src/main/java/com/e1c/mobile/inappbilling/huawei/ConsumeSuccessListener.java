/*
 * Handles a successful consume started by queryConsumeProcess. It deletes the stored receipt for
 * the product from the manager's purchase preferences, then reports success to native code.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

public final class ConsumeSuccessListener implements OnSuccessListener<ConsumeOwnedPurchaseResult> {
    public final InAppPurchaseManagerImpl manager;
    public final String productId;

    public ConsumeSuccessListener(InAppPurchaseManagerImpl manager, String productId) {
        this.manager = manager;
        this.productId = productId;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public final void onSuccess(ConsumeOwnedPurchaseResult result) {
        SharedPreferences.Editor editor = manager.purchasePrefs.edit();
        editor.remove(productId);
        // commit writes synchronously, so purchaseIsPurchased already returns false for this
        // product when native code hears of the consume.
        editor.commit();
        InAppPurchaseManagerImpl.NativeFinishConsume(manager.nativePtr, true);
    }
}
