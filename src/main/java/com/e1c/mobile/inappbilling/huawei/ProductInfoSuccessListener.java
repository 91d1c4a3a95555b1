/*
 * First step of a fast sync. It caches each returned product as a ProductDetail in the manager and
 * removes any stored receipt for it, then requests the owned purchase records for price type 2.
 * ProductSyncOwnedSuccessListener rewrites receipts from those records and reports the sync
 * finished; ObtainOwnedFailureListener reports finished on failure; both reach the manager through
 * this listener.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.content.SharedPreferences;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.List;

public final class ProductInfoSuccessListener implements OnSuccessListener<ProductInfoResult> {
    public final InAppPurchaseManagerImpl manager;

    public ProductInfoSuccessListener(InAppPurchaseManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(ProductInfoResult result) {
        // Store the productInfoList to obtain product details.
        List<ProductInfo> list = result.getProductInfoList();
        SharedPreferences.Editor editor = manager.purchasePrefs.edit();
        for (ProductInfo productInfo : list) {
            ProductDetail pd = new ProductDetail(productInfo);
            // After this removal, a product has a stored receipt again only if the following
            // record query returns it in the purchased state.
            editor.remove(pd.productId);
            manager.products.put(pd.productId, pd);
        }
        editor.commit();

        // Clearing the cache makes the next validatePurchaseReceiptOld fetch fresh records.
        manager.ownedPurchases.clear();
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(2);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(manager.activity).obtainOwnedPurchaseRecord(ownedPurchasesReq);
        task.addOnSuccessListener(new ProductSyncOwnedSuccessListener(this))
            .addOnFailureListener(new ObtainOwnedFailureListener(this));
    }
}
