/*
 * Handles a successful product-info query by caching a ProductDetail for each returned product in
 * the manager's products map and deleting that product's entry from purchasePrefs. It then empties
 * ownedPurchases and asks the IAP client for owned purchases, passing itself to the success and
 * failure listeners so they can reach the manager and the counter.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.content.SharedPreferences;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

public final class ProductInfoLoadListener implements OnSuccessListener<ProductInfoResult> {
    public final int[] counter;
    public final InAppPurchaseManagerImpl manager;

    public ProductInfoLoadListener(InAppPurchaseManagerImpl manager, int[] counter) {
        this.manager = manager;
        this.counter = counter;
    }

    @Override
    public void onSuccess(ProductInfoResult result) {
        SharedPreferences.Editor purchasePrefsEditor = this.manager.purchasePrefs.edit();
        // Ends up holding the price type of the last product in the list, or 0 if the list is
        // empty, and that single value is used for the owned-purchases request.
        int priceType = 0;

        // keep product details in memory and drop their stored entries
        for (ProductInfo product : result.getProductInfoList()) {
            ProductDetail detail = new ProductDetail(product);
            priceType = product.getPriceType();
            purchasePrefsEditor.remove(detail.productId);
            manager.products.put(detail.productId, detail);
        }

        // Written synchronously, so the removed entries are gone before owned purchases are
        // requested.
        purchasePrefsEditor.commit();
        manager.ownedPurchases.clear();
        OwnedPurchasesReq request = new OwnedPurchasesReq();
        request.setPriceType(priceType);
        Iap.getIapClient(manager.activity)
                .obtainOwnedPurchases(request)
                .addOnSuccessListener(new SyncOwnedPurchasesSuccessListener(this))
                .addOnFailureListener(new SyncPriceTypeFailureListener(this));
    }
}
