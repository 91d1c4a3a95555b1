/*
 * Finishes a fast sync. Each owned record in the purchased state is stored under its product id as
 * the purchase JSON followed by its signature; the preferences are committed and then native code
 * is told the sync finished. The manager is reached through the ProductInfoSuccessListener that
 * created this listener.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.content.SharedPreferences;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.List;

public final class ProductSyncOwnedSuccessListener implements OnSuccessListener<OwnedPurchasesResult> {
    public final ProductInfoSuccessListener syncListener;

    public ProductSyncOwnedSuccessListener(ProductInfoSuccessListener syncListener) {
        this.syncListener = syncListener;
    }

    @Override
    public final void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
        List<String> ownedData = ownedPurchasesResult.getInAppPurchaseDataList();
        // Signatures are paired with data entries by index, so both lists must share one order and
        // the signature list must be at least as long.
        List<String> ownedSignatures = ownedPurchasesResult.getInAppSignature();

        SharedPreferences.Editor editor = syncListener.manager.purchasePrefs.edit();
        for (int i = 0; i < ownedData.size(); ++i) {
            String purchaseJson = ownedData.get(i);
            InAppPurchaseData inAppPurchaseData = InAppPurchaseManagerImpl.parseReceipt(purchaseJson);
            assert inAppPurchaseData != null;
            if (inAppPurchaseData.getPurchaseState() != 0) //skip purchases that are not in the purchased state
                continue;
            String signature = ownedSignatures.get(i);
            // A later record for the same product id overwrites an earlier one.
            editor.putString(inAppPurchaseData.getProductId(), purchaseJson + signature);
        }
        editor.commit();

        InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(syncListener.manager.nativePtr, null);
    }
}
