/*
 * Plays the host's side against the in-memory store in one Robolectric run, printing each call's
 * return value and then the callbacks logged for it in ShadowInAppPurchaseManagerImpl.calls. The
 * calls go in the order a host needs: check services, construct, sync, list products, open the
 * purchase screen and route its result through onActivityResult, then read the purchase state and
 * the key.
 */
package com.e1c.mobile.inappbilling.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host platform's part: creates the manager on its activity, calls it as the platform does,
 * routes the purchase screen's result back, and prints each call's return and each callback.
 * Run with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // The services count as present only while their package is installed; without it
        // checkServices and the constructor's setup report not ready.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo services = new PackageInfo();
        services.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(services);
        // The in-memory store is static for the whole process, so it is emptied first.
        IapClient.reset();
        IapClient.addProduct(new ProductInfo("coins100", 0, "100 coins", "A pile of coins", "0.99 EUR", 990000, "EUR"));
        IapClient.addProduct(new ProductInfo("premium", 1, "Premium", "No more ads", "4.99 EUR", 4990000, "EUR"));
        IapClient.addProduct(new ProductInfo("monthly", 2, "Monthly pass", "A month of extras", "1.99 EUR", 1990000, "EUR"));
        String[] ids = {"coins100", "premium", "monthly"};

        show("checkServices", InAppPurchaseManagerImpl.checkServices(activity));
        InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(1, activity);
        show("new InAppPurchaseManagerImpl", null);
        show("purchasesSupported", manager.purchasesSupported());
        show("connectedToInternet", manager.connectedToInternet());
        // Both syncs run: in the tests the full one loads premium but not monthly, and the fast
        // one loads monthly.
        show("syncPurchases (full)", manager.syncPurchases(ids, false, false, false));
        show("syncPurchases (fast)", manager.syncPurchases(ids, true, false, true));
        manager.getPurchasesList(false, ids);
        // Read before show clears the log; the callback's third element is the product-details
        // array.
        Object[] details = (Object[]) ShadowInAppPurchaseManagerImpl.calls.get(0)[2];
        show("getPurchasesList", null);
        for (Object pd : details) {
            System.out.println("   " + InAppPurchaseManagerImpl.getProductDetailsId(pd) + ": "
                    + InAppPurchaseManagerImpl.getProductDetailsTitle(pd) + ", "
                    + InAppPurchaseManagerImpl.getProductDetailsDescription(pd) + ", "
                    + InAppPurchaseManagerImpl.getProductDetailsPriceAmountMicros(pd) + " "
                    + InAppPurchaseManagerImpl.getProductDetailsPriceCurrencyCode(pd));
        }
        show("queryPurchaseProcess premium", manager.queryPurchaseProcess("premium"));
        // setBuyerPays is never called, so IapClient.purchaseScreenResult answers cancelled
        // (60000) and the purchase stays unowned.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        show("onActivityResult", InAppPurchaseManagerImpl.onActivityResult(screen.requestCode,
                IapClient.purchaseScreenResult(screen.intent)));
        show("purchaseIsPurchased premium", manager.purchaseIsPurchased("premium"));
        show("getPubKeyFromRes", manager.getPubKeyFromRes());
    }

    /**
     * A null result prints nothing after the call name; clearing the log keeps these callbacks out
     * of the next call's block.
     */
    private static void show(String call, Object result) {
        System.out.println("-> " + call + (result == null ? "" : " = " + result));
        for (Object[] callback : ShadowInAppPurchaseManagerImpl.calls)
            System.out.println("<- " + callback[0] + Arrays.deepToString(Arrays.copyOfRange(callback, 1, callback.length)));
        ShadowInAppPurchaseManagerImpl.calls.clear();
    }
}
