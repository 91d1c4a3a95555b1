// Stand-in for Huawei's in-app purchase SDK (not served by any registry here): only what this library calls.
// A plain billing stand-in: one in-memory store for the whole process, answering each request when it is
// made. Its purchase screen answers unpaid (cancelled) unless a test's own call makes the buyer pay.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class IapClient {
    /** The store's signing key (PKCS#8, base64); the app holds its public half as huawei_inapps_key. */
    private static final String STORE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQC6jOEkM5//EuOGX593tXw//3auAs+Z8xT9/Ymoz7GWWCm4LCEdk0WbrUMcToqFwVOqPxSv+H1ru81/G0zc5yfhoZAEpa6TxB+eo/pNoPnqRBAUEZlHMaXRkHV1RJ2ruYKwBXexsm33CMTe+ywKNdarptyzitVTVWsF+dmm49AVPEVu+Ah6+0xLsPUAc7VMsXQjniLxCg9MZzXUd5FcijfTJlL790W2btucAr2GkY3T8rUeGwgTgvr9Np+HG//CHxIO8Fv5C11ml6p5LmYoBamSQpHcuFX25R26ABmCfSXgldZmOKCRHv0JTti0K8jw/KDF2OIko2WkGCgirY3F7xuoSqYVNOCAikEREBfYPjrpvD0ykjTmqvJYDDRBvGR1BUNiSypNgGqkjSOAFcmxpj9W75sX71uYgIcHorxySySdpzCUgbjtTwsaD+MWiR55r6rnMV9aWHgXTraiCRm+0KBkJYrJBjJ2kidnCOXhVaTWntxlijmYDZMmDEcMtAUCW0QTyYj5grPmUCOAOa7AXS7NiQZicAE157WdoFrPhSSEd7/gU32KoG+kvmes4Zm0lXHK50gIq31A2TBvB+L2XLx5kuTx8dsO8PzaePPf5wV+6aD6taFPPfU/jnUT4Os0A5i1DdFmg7R7i4q2yQf9ut0y4pJiumOcuNrU0TxlGc7is4qG3ZVR560UvEGCoKLwM4aTdKI2r6KeQ/DbSAhX4O9Ox1PRdwUO5Jnt4aH0lTTHxWTSOM+R5jxivb5iw1ODr3//uC/fy0Z3MoF8HU4U9suxUeSrWskUP+1ufxSPkDAUnj7A5i0yz0R7D0MkWEs/xDcRfjAYz/256aVg9nisvcTt61DDCV8zvEB7Syj14DRMdFMCmAcOgGCKqDxykYtEZ+u2L7ivlE/7JJtacFKmeFXUOjTS0Qu+2A0ppCRD+FKZv7yUUpcul7mIBBhpJLq7PagxTajZRVTOpr3lEaPgO+Tf7vFFaWlitiMRkWXGXs6rkN/lajRLOldteGP9FJI1kU58cX/MQyUWwKI7O4SQ5+LAssCDrNBpQDLfnYTME98m7q1xFT0bhVvqz81jFUsv//B79e4Sz+m7d19XP83oaMI7gMYxboTEiIiQ+g80CTkG4qs2zUhAknfpjmoO/j13H8ph0UllwL8AYqTtCb4S7U9RAmuP2S/VPXskO+hxHEXlUJRdNQR6KKayuxOXVS2rbB0+KslXTqUFMlHzuzeN6PV2RleiMVuW223eYY/hXDdLgx7030Q/+3+6/50iHuD6ssjxDFSAP0j/XM85zbVkM1VaU02MMHOybg9wPLK7emv+BDxx6GIkFMGpGqm0CvQol4Cj8kw/gTF4H3X/ih5/K4nCAtDGEL+eGzN/hs8ugL8ZvKt7T3UPnV8CbUZrmXCXROOQZiUwjmgGJ2dsmrOgHqKdCqQj1cRsDsppei+S6900BMRgCLyf5WgU7xW24RIziwf5Mqtads0429JvUCcXep9s45YKPetHNGDHEDQTIh/0inmsPiAUQo7IhafC31f4i5/tJOBH5xWRlDV6wVLO/VcufBK0NeABs+xw6J==";
    private static final String PURCHASE_SCREEN = "com.huawei.hms.iap.PURCHASE";
    private static final String RETURN_CODE = "returnCode";
    private static final String DATA = "inAppPurchaseData";
    private static final String SIGNATURE = "inAppDataSignature";
    private static final String ERR_MSG = "errMsg";

    private static final List<ProductInfo> catalog = new ArrayList<>();
    /** Every purchase made, in order, each with its price type ("kind") and whether it is consumed. */
    private static final List<Map<String, Object>> purchases = new ArrayList<>();
    private static boolean buyerPays;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        // Checks only the services package; the SDK also fails when no HUAWEI ID is signed in or
        // the region lacks in-app purchases.
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity) != 0)
            return failed("HMS Core is not installed");
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : catalog) {
            if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId()))
                found.add(product);
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        for (ProductInfo product : catalog) {
            if (product.getPriceType() == req.getPriceType() && product.getProductId().equals(req.getProductId())) {
                Intent screen = new Intent(PURCHASE_SCREEN)
                        .putExtra("productId", product.getProductId())
                        .putExtra("priceType", product.getPriceType())
                        .putExtra("packageName", activity.getPackageName());
                return new Task<>(new PurchaseIntentResult(new Status(screen)), null);
            }
        }
        return failed("No such product: " + req.getProductId());
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(RETURN_CODE, -1), data.getStringExtra(DATA),
                data.getStringExtra(SIGNATURE), data.getStringExtra(ERR_MSG));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (Map<String, Object> purchase : purchases) {
            if (purchase.get("purchaseToken").equals(req.getPurchaseToken()) && !purchase.containsKey("consumed")) {
                purchase.put("consumed", true);
                return new Task<>(new ConsumeOwnedPurchaseResult(), null);
            }
        }
        return failed("No owned purchase has this token");
    }

    /** The owned purchases of the request's price type: not consumed. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // Ignores continuation: every match comes in one result, where the SDK pages long lists
        // with a continuation token.
        return purchasesOf(req.getPriceType(), false);
    }

    /** Every purchase of the request's price type, consumed ones too. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        return purchasesOf(req.getPriceType(), true);
    }

    private static Task<OwnedPurchasesResult> purchasesOf(int priceType, boolean withConsumed) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Map<String, Object> purchase : purchases) {
            if (purchase.get("kind").equals(priceType) && (withConsumed || !purchase.containsKey("consumed"))) {
                Map<String, Object> fields = new LinkedHashMap<>(purchase);
                fields.remove("consumed");
                String text = new JSONObject(fields).toString();
                data.add(text);
                signatures.add(sign(text));
            }
        }
        return new Task<>(new OwnedPurchasesResult(data, signatures), null);
    }

    private static <T> Task<T> failed(String message) {
        return new Task<>(null, new IapApiException(message));
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(STORE_KEY))));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Stand-in only: the calls below set the store up; only tests and the example make them.

    /** Empties the catalog and the purchases; the buyer does not pay. */
    public static void reset() {
        catalog.clear();
        purchases.clear();
        buyerPays = false;
    }

    /** The app's maker sets a product up in the store. */
    public static void addProduct(ProductInfo product) {
        catalog.add(product);
    }

    /** Only a test's own call makes the buyer pay on the purchase screen. */
    public static void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    /** The store refunds the product's purchases: their purchase state becomes 2. */
    public static void refund(String productId) {
        for (Map<String, Object> purchase : purchases) {
            if (purchase.get("productId").equals(productId))
                purchase.put("purchaseState", 2);
        }
    }

    /**
     * The result the store's purchase screen, started with this Intent, returns: cancelled (60000) while the buyer
     * does not pay; else 0 with the new purchase, now owned, and its signature.
     */
    public static Intent purchaseScreenResult(Intent started) {
        if (!buyerPays)
            return new Intent().putExtra(RETURN_CODE, 60000).putExtra(ERR_MSG, "The buyer cancelled the payment");
        int priceType = started.getIntExtra("priceType", 0);
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("productId", started.getStringExtra("productId"));
        purchase.put("orderId", "order" + (purchases.size() + 1));
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("packageName", started.getStringExtra("packageName"));
        purchase.put("kind", priceType);
        purchase.put("autoRenewing", priceType == 2);
        purchases.add(purchase);
        String data = new JSONObject(purchase).toString();
        return new Intent().putExtra(RETURN_CODE, 0).putExtra(DATA, data).putExtra(SIGNATURE, sign(data));
    }
}
