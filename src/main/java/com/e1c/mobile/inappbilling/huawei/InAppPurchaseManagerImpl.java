/*
 * Bridges native code to the Huawei IAP client. Native code constructs the manager, calls its
 * @Keep methods and gets results back through the static native callbacks, which always carry
 * nativePtr. Construction starts an environment check whose listeners set ready and purchasePrefs,
 * so most other methods need that check to have succeeded. purchasePrefs maps each owned product
 * id to its purchase JSON with the signature appended; products caches ProductDetail by id after a
 * sync; ownedPurchases and lastReceipt serve receipt validation. Every request is asynchronous: it
 * attaches listener classes that update this shared state and report through the matching native
 * callback.
 */
package com.e1c.mobile.inappbilling.huawei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.annotation.Keep;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManagerImpl {
    /**
     * Set true only by EnvReadySuccessListener and false by dispose; it gates purchasesSupported,
     * syncPurchases and queryPurchaseProcess.
     */
    public boolean ready;
    public IapClient iapClient;
    /**
     * Handle passed back in every native callback; dispose sets it to 0, so listeners that fire
     * afterwards report with 0.
     */
    public long nativePtr;
    /**
     * Filled by ProductInfoSuccessListener during a fast sync, keyed by product id; before that,
     * purchase and listing lookups find nothing.
     */
    public final HashMap<String, ProductDetail> products = new HashMap<>();
    /**
     * Owned purchase records fetched for receipt validation. While it is non-empty,
     * validatePurchaseReceiptOld reuses it instead of querying again; a purchase result with
     * return code 0 and the start of a fast sync clear it.
     */
    public final ArrayList<PurchaseData> ownedPurchases = new ArrayList<>();
    /**
     * onActivityResult does nothing while this is null, and sets it back to null after handling a
     * result.
     */
    public static InAppPurchaseManagerImpl instance;
    public Activity activity;
    /**
     * Assigned only when the environment check succeeds, so methods that read it require that
     * check to have completed.
     */
    public SharedPreferences purchasePrefs;
    /**
     * Receipt parsed by the last validatePurchaseReceiptOld call that found no cached owned
     * purchases; matchesLastReceipt compares against it.
     */
    public InAppPurchaseData lastReceipt;

    @Keep
    public InAppPurchaseManagerImpl(long nativePtr, Activity activity) {
        this.nativePtr = nativePtr;
        this.activity = activity;
        iapClient = Iap.getIapClient(activity);
        // Nothing waits here; the result arrives later on one of the two listeners.
        Task<IsEnvReadyResult> task = iapClient.isEnvReady();
        task.addOnSuccessListener(new EnvReadySuccessListener(this));
        task.addOnFailureListener(new EnvReadyFailureListener(this));
    }

    @Keep
    public static boolean checkServices(Activity activity)
    {
        // True only when the availability check returns 0.
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity) == 0;
    }

    @Keep
    public void dispose()
    {
        // Listeners that are still pending keep their reference and read these fields later, so
        // their callbacks go out with a nativePtr of 0.
        ready = false;
        iapClient = null;
        nativePtr = 0;
        activity = null;
        instance = null;
    }

    @Keep
    public boolean connectedToInternet(){
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network at all.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Keep
    public boolean purchasesSupported()
    {
        return ready;
    }

    @Keep
    public boolean purchaseIsPurchased(String sku)
    {
        // True whenever a receipt is stored for the id, whether a purchase or a sync wrote it.
        return purchasePrefs.contains(sku);
    }

    @Keep
    public void getPurchasesList(boolean onlyNotPurchased, String[] products)
    {
        ArrayList<ProductDetail> purchaseDetails = new ArrayList<>();

        for(String sku: products)
        {
            // With onlyNotPurchased set, ids that have a stored receipt are skipped; ids missing
            // from the products cache are always skipped silently, so the array can be shorter
            // than the input, or empty.
            if(onlyNotPurchased && purchasePrefs.contains(sku))
                continue;
            ProductDetail pd = this.products.get(sku);
            if(pd != null)
                purchaseDetails.add(pd);
        }
        ProductDetail[] details = purchaseDetails.toArray(new ProductDetail[purchaseDetails.size()]);
        // The result goes back only through this native callback, not as a return value.
        NativeQueryPurchases(nativePtr, details);
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean syncPurchases(final String[] products, boolean fastSync, boolean fastSyncConsumable, boolean fastSyncSubscription) {
        // Returns false with no callback when the environment is not ready.
        if(!ready)
            return false;
        ProductInfoReq req = new ProductInfoReq();

        List<String> prodIds = Arrays.asList(products);

        // Fast path: one product-info query for price type 2. Its success listener fetches owned
        // records and rewrites stored receipts; a failure at either step reports the sync
        // finished.
        if(fastSync) {
            req.setPriceType(2);
            req.setProductIds(prodIds);

            Task<ProductInfoResult> task = iapClient.obtainProductInfo(req);
            task.addOnSuccessListener(new ProductInfoSuccessListener(this))
                    .addOnFailureListener(new SyncPurchasesFailureListener(this));
        } else {
            // Both queries share this one-element array as a countdown. Each branch that finishes
            // decrements it, and the one that brings it to 0 reports the sync finished: the first
            // finisher takes it from 2 to 1, the second from 1 to 0.
            int[] counter = {2};
            for(int i = 0; i < 2; ++i) {        //query only consumable and non-consumable and ignore subscriptions
                req.setPriceType(i);
                req.setProductIds(prodIds);

                Task<ProductInfoResult> task = iapClient.obtainProductInfo(req);
                task.addOnSuccessListener(new ProductInfoLoadListener(this, counter))
                        .addOnFailureListener(new SyncCounterFailureListener(this, counter));
            }
        }
        return true;
    }

    @Keep
    public boolean queryPurchaseProcess(String productId)
    {
        if(!ready) {
            // Each failure is reported through NativeFinishPurchase as well as by the false
            // return.
            NativeFinishPurchase(nativePtr, false, productId, null, new String[0], "Iap environment is not ready.");
            return false;
        }

        // Only ids cached by an earlier sync can be bought, since the request's price type comes
        // from the cached ProductDetail.
        ProductDetail pd = products.get(productId);
        if(pd == null){
            NativeFinishPurchase(nativePtr, false, productId, null, new String[0], "Unknown product id");
            return false;
        }

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(pd.productId);
        req.setPriceType(pd.priceType);

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new PurchaseIntentListener(this))
            .addOnFailureListener(new PurchaseFailureListener(this, pd));
        // True means only that the request was sent; the outcome is reported later.
        return true;
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryConsumeProcess(String productId)
    {
        // Only products with a stored receipt can be consumed; otherwise it returns false with no
        // native callback.
        if(!purchasePrefs.contains(productId))
            return false;
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The stored value is the purchase JSON followed by its signature, as written on purchase
        // and on sync.
        InAppPurchaseData receipt = parseReceipt(purchasePrefs.getString(productId, null));
        assert receipt != null;
        req.setPurchaseToken(receipt.getPurchaseToken());
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new ConsumeSuccessListener(this, productId))
                .addOnFailureListener(new ConsumeFailureListener(this));
        return true;
    }

    @Keep
    public boolean checkAcknowledged(String productId) {
        return true;                    //always acknowledged
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryAcknowledgeProcess(String productId) {
        if(!purchasePrefs.contains(productId))
            return false;

        // Reports success at once for any product with a stored receipt; no request goes to the
        // IAP service.
        NativeFinishAcknowledge(nativePtr, true);
        return true;
    }

    @Keep
    public String getPurchaseReceipt(String productId)
    {
        // Returns an empty string when nothing is stored for the id.
        return purchasePrefs.getString(productId, "");
    }

    @Keep
    public Object getReceiptData(String receipt) {
        // Returns the parsed InAppPurchaseData as an Object for the static purchase accessors
        // below, or null when parsing fails.
        return parseReceipt(receipt);
    }

    @Keep
    public String getPubKeyFromRes() {
        String result = null;
        Resources resources = activity.getResources();

        // Looks up a string resource by name at run time; getIdentifier returns 0 when it is
        // absent, and the result then stays null.
        int resId = resources.getIdentifier("huawei_inapps_key",
                "string", activity.getPackageName());

        if (resId != 0) {
            try {
                result = resources.getString(resId);
            }
            catch (Resources.NotFoundException e) {
            }
        }
        return result;
    }

    @Keep
    public void validatePurchaseReceiptOld(String receipt) {
        // With no cached owned purchases, this branch parses the receipt, keeps it in lastReceipt
        // and fetches owned purchases for the product's price type; OwnedPurchasesSuccessListener
        // then fills the cache and reports the match. When a cache is present, the receipt
        // argument is not parsed, and the result compares the cached list with lastReceipt.
        if(ownedPurchases.isEmpty()) {
            //do not query owned items multiple times for the same receipt
            InAppPurchaseData inAppPurchaseData = parseReceipt(receipt);
            lastReceipt = inAppPurchaseData;
            if(inAppPurchaseData != null) {
                ProductDetail pd = products.get(inAppPurchaseData.getProductId());
                if (pd != null) {
                    OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
                    int purchasePriceType = pd.priceType;
                    ownedPurchasesReq.setPriceType(purchasePriceType);
                    Task<OwnedPurchasesResult> task;

                    if(purchasePriceType == 0 || purchasePriceType == 1) {  //consumable or non-consumable
                        task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
                    } else {
                        task = Iap.getIapClient(activity).obtainOwnedPurchaseRecord(ownedPurchasesReq);
                    }
                    task.addOnSuccessListener(new OwnedPurchasesSuccessListener(this))
                        .addOnFailureListener(new ReceiptValidationFailureListener(this));
                } else {
                    // An unknown product or an unparsable receipt is reported invalid without any
                    // request.
                    NativeReceiptValidationFinish(nativePtr, false);
                }
            } else {
                NativeReceiptValidationFinish(nativePtr, false);
            }
        } else {
            NativeReceiptValidationFinish(nativePtr, matchesLastReceipt());
        }
    }

    /**
     * A receipt matches when some owned purchase has the same product id, purchase token and
     * purchase time; the result is false when either the list or lastReceipt is missing.
     */
    public final boolean matchesLastReceipt() {
        if(ownedPurchases.isEmpty() || lastReceipt == null) {
            return false;
        }
        for (PurchaseData purchaseData: ownedPurchases) {
            if( purchaseData.productId.compareTo(lastReceipt.getProductId()) == 0 &&
                    purchaseData.purchaseToken.compareTo(lastReceipt.getPurchaseToken()) == 0 &&
                    purchaseData.purchaseTime == lastReceipt.getPurchaseTime() ) {
                return true;
            }
        }
        return false;
    }

    @Keep
    public boolean validatePurchaseReceipt(String signedData, String signature)
    {
        try {
            JSONObject signedDataJson = new JSONObject(signedData);
            // Stored receipts are JSON with the signature appended, so the text past the length of
            // the re-serialized JSON is taken as the signature: for {"a":1}XYZ, toString has
            // length 7 and substring(7) gives XYZ. The method's second argument is passed on as
            // the Base64 public key.
            String signatureStr = signedData.substring(signedDataJson.toString().length());
            return verifySignature(signedDataJson.toString(), signatureStr, signature);
        }
        catch (JSONException e){
            // Malformed JSON counts as an invalid receipt.
            e.printStackTrace();
            return false;
        }
    }

    //Native callbacks
    public native static void NativeOnBillingSetupFinished(long nativePtr);
    /**
     * Every caller shown passes null for errMessage.
     */
    public native static void NativeOnSyncPurchasesFinished(long nativePtr, String[] errMessage);
    public native static void NativeQueryPurchases(long nativePtr, Object[] purchases);
    public native static void NativeFinishPurchase(long nativePtr, boolean success, String productId,
                                    String purchaseJsonData, String[] purchaseMetaData, String errorDescription);
    public native static void NativeFinishConsume(long nativePtr, boolean success);
    public native static void NativeReceiptValidationFinish(long nativePtr, boolean isValidate);
    public native static void NativeFinishAcknowledge(long nativePtr, boolean success);

    //Resolve activity result
    @Keep
    public static boolean onActivityResult(int requestCode, Intent data)
    {
        // Returns false, leaving the result to other handlers, when instance is null or the
        // request code differs.
        if(instance == null)
            return false;
        if (requestCode != 15001)
            return false;

        String[] metadata = new String[0];

        // Every path below calls NativeFinishPurchase exactly once; instance is then cleared, so a
        // repeated result is ignored.
        if (data != null) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(instance.activity)
                    .parsePurchaseResultInfoFromIntent(data);
            if(purchaseResultInfo.getInAppPurchaseData() != null) {
                try {
                    JSONObject inAppPurchaseData = new JSONObject(purchaseResultInfo.getInAppPurchaseData());
                    String orderID = inAppPurchaseData.get("orderId").toString();
                    String productId = inAppPurchaseData.get("productId").toString();
                    // A missing field or a non-numeric state throws here and ends in the catch
                    // below.
                    int purchaseState = Integer.parseInt(inAppPurchaseData.get("purchaseState").toString());
                    switch (purchaseResultInfo.getReturnCode()) {
                        case 0:
                            // Any result with return code 0 clears the cached owned purchases, so
                            // the next validatePurchaseReceiptOld fetches them again, this
                            // purchase included.
                            instance.ownedPurchases.clear();
                            // Only purchaseState 0 counts as success; any other state reports
                            // failure with empty metadata.
                            boolean success = purchaseState == 0;
                            if(success) {
                                SharedPreferences.Editor editor = instance.purchasePrefs.edit();
                                String signature = purchaseResultInfo.getInAppDataSignature();
                                // Stored as the JSON immediately followed by the signature, the
                                // layout that validatePurchaseReceipt splits again.
                                editor.putString(productId, purchaseResultInfo.getInAppPurchaseData() + signature);
                                editor.commit();
                                // The product has to be in the products cache, as
                                // queryPurchaseProcess already required.
                                ProductDetail pd = instance.products.get(productId);
                                assert pd != null;
                                // Metadata is a flat list of alternating keys and values;
                                // PaymentQuantity is sent empty.
                                ArrayList<String> metadataList = new ArrayList<>();
                                metadataList.add("TransactionId");
                                metadataList.add(orderID);
                                metadataList.add("ProductId");
                                metadataList.add(productId);
                                metadataList.add("LocalizedTitle");
                                metadataList.add(pd.title);
                                metadataList.add("CurrencyCode");
                                metadataList.add(pd.priceCurrencyCode);
                                metadataList.add("ProductPrice");
                                metadataList.add(pd.price);
                                metadataList.add("PaymentQuantity");
                                metadataList.add("");

                                // toArray allocates a new array here, because the zero-length
                                // metadata array is too small to hold the list.
                                metadata = metadataList.toArray(metadata);
                            }
                            NativeFinishPurchase(instance.nativePtr, success, productId,
                                    purchaseResultInfo.getInAppPurchaseData() + purchaseResultInfo.getInAppDataSignature(),
                                    metadata, null);
                            break;
                        default:
                            NativeFinishPurchase(instance.nativePtr, false, productId, null, metadata, purchaseResultInfo.getErrMsg());
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // JSON errors, a missing product or any other throw end here with an empty
                    // product id and the exception message.
                    NativeFinishPurchase(instance.nativePtr, false, "", null, metadata, e.getMessage());
                }
            } else {
                NativeFinishPurchase(instance.nativePtr, false, "", null, metadata, purchaseResultInfo.getErrMsg());
            }
        } else {
            // No intent data is reported as a failure with no message.
            NativeFinishPurchase(instance.nativePtr, false, "", null, metadata, null);
        }
        instance = null;
        return true;
    }

    /**
     * Returns null instead of throwing when the InAppPurchaseData constructor rejects the text.
     */
    public static InAppPurchaseData parseReceipt(String receipt)
    {
        InAppPurchaseData inAppPurchaseData = null;
        try {
            inAppPurchaseData = new InAppPurchaseData(receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inAppPurchaseData;
    }

    //Product details
    @Keep
    public static String getProductDetailsId(Object details)
    {
        // These accessors cast back the Object handed to native code through NativeQueryPurchases;
        // an object of any other type throws ClassCastException.
        return ((ProductDetail) details).productId;
    }
    @Keep
    public static String getProductDetailsTitle(Object details)
    {
        return ((ProductDetail) details).title;
    }
    @Keep
    public static String getProductDetailsDescription(Object details)
    {
        return ((ProductDetail) details).description;
    }
    @Keep
    public static long getProductDetailsPriceAmountMicros(Object details)
    {
        return ((ProductDetail) details).priceAmountMicros;
    }
    @Keep
    public static String getProductDetailsPriceCurrencyCode(Object details)
    {
        return ((ProductDetail) details).priceCurrencyCode;
    }
    //Purchase
    @Keep
    public static boolean isPurchaseAutoRenewing(Object purchase)
    {
        // The purchase accessors expect the object returned by getReceiptData; a null from a
        // failed parse throws NullPointerException.
        return ((InAppPurchaseData)purchase).isAutoRenewing();
    }
    @Keep
    public static String getPurchaseOrderId(Object purchase)
    {
        return ((InAppPurchaseData)purchase).getOrderID();
    }
    @Keep
    public static String getPurchasePackageName(Object purchase)
    {
        return ((InAppPurchaseData)purchase).getPackageName();
    }
    @Keep
    public static String[] getPurchaseProductIds(Object purchase)
    {
        // Wraps the single product id in a one-element array.
        return new String[]{((InAppPurchaseData)purchase).getProductId()};
    }
    @Keep
    public static long getPurchaseTime(Object purchase)
    {
        return ((InAppPurchaseData)purchase).getPurchaseTime();
    }
    @Keep
    public static int getPurchaseState(Object purchase)
    {
        return ((InAppPurchaseData)purchase).getPurchaseState();
    }
    @Keep
    public static String getPurchaseToken(Object purchase)
    {
        return ((InAppPurchaseData)purchase).getPurchaseToken();
    }

    /**
     * Decodes the Base64 X.509 public key, then checks a SHA256withRSA signature over the UTF-8
     * bytes of purchaseData. Any exception, such as bad Base64 or key data, yields false.
     */
    public static boolean verifySignature(String purchaseData, String signature, String base64PublicKey)
    {
        PublicKey publicKey;
        try {
            final String keyAlgorithm = "RSA";
            final KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            final byte[] publicKeyData = Base64.decode(base64PublicKey, Base64.DEFAULT);
            final X509EncodedKeySpec x509PublicKey = new X509EncodedKeySpec(publicKeyData);
            publicKey = keyFactory.generatePublic(x509PublicKey);

            final Signature sig = Signature.getInstance("SHA256WithRSA");
            sig.initVerify(publicKey);
            sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return sig.verify( Base64.decode(signature, Base64.DEFAULT) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
