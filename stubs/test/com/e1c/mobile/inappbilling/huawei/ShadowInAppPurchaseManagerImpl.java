// Stand-in for the host platform's native side, which is not served anywhere: a Robolectric shadow of
// InAppPurchaseManagerImpl that receives each Native* callback and records its name and arguments in order.
package com.e1c.mobile.inappbilling.huawei;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppPurchaseManagerImpl.class)
public class ShadowInAppPurchaseManagerImpl {
    /** Each callback as it arrived: its name, then its arguments. */
    public static final List<Object[]> calls = new ArrayList<>();

    private static void record(Object... call) {
        calls.add(call);
    }

    @Implementation
    protected static void NativeOnBillingSetupFinished(long nativePtr) {
        // The shadow methods only record the call and return, so no native code runs and nothing
        // calls back into Java.
        record("NativeOnBillingSetupFinished", nativePtr);
    }

    @Implementation
    protected static void NativeOnSyncPurchasesFinished(long nativePtr, String[] errMessage) {
        record("NativeOnSyncPurchasesFinished", nativePtr, errMessage);
    }

    @Implementation
    protected static void NativeQueryPurchases(long nativePtr, Object[] purchases) {
        record("NativeQueryPurchases", nativePtr, purchases);
    }

    @Implementation
    protected static void NativeFinishPurchase(long nativePtr, boolean success, String productId,
                                               String purchaseJsonData, String[] purchaseMetaData, String errorDescription) {
        record("NativeFinishPurchase", nativePtr, success, productId, purchaseJsonData, purchaseMetaData, errorDescription);
    }

    @Implementation
    protected static void NativeFinishConsume(long nativePtr, boolean success) {
        record("NativeFinishConsume", nativePtr, success);
    }

    @Implementation
    protected static void NativeReceiptValidationFinish(long nativePtr, boolean isValidate) {
        record("NativeReceiptValidationFinish", nativePtr, isValidate);
    }

    @Implementation
    protected static void NativeFinishAcknowledge(long nativePtr, boolean success) {
        record("NativeFinishAcknowledge", nativePtr, success);
    }
}
