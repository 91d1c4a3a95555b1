/*
 * Completes validatePurchaseReceiptOld. It parses every owned purchase the query returned into
 * PurchaseData, appends them to the manager's ownedPurchases cache, and reports whether any of
 * them matches lastReceipt; later validations reuse this cache.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.List;

public final class OwnedPurchasesSuccessListener implements OnSuccessListener<OwnedPurchasesResult> {
    public final InAppPurchaseManagerImpl manager;

    public OwnedPurchasesSuccessListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
        List<String> ownedData = ownedPurchasesResult.getInAppPurchaseDataList();
        // An empty list leaves the cache empty, and the report is then false.
        for (String data: ownedData) {
            InAppPurchaseData inAppPurchaseData = InAppPurchaseManagerImpl.parseReceipt(data);
            assert inAppPurchaseData != null;
            PurchaseData purchaseData = new PurchaseData(inAppPurchaseData);
            manager.ownedPurchases.add(purchaseData);
        }

        InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePtr, manager.matchesLastReceipt());
    }
}
