/*
 * Runs the manager under Robolectric against the in-memory store and checks it two ways: by return
 * values, and by the callbacks logged in ShadowInAppPurchaseManagerImpl.calls, each an Object[]
 * with the callback name first and its arguments after it. Most tests run sync() first to load
 * product details, then buy() to own a product, then drive the call under test. Results that
 * arrive by callback are read from the log right after the call.
 */
package com.e1c.mobile.inappbilling.huawei;

import static com.e1c.mobile.inappbilling.huawei.ShadowInAppPurchaseManagerImpl.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerImplTest {
    private static final String[] IDS = {"coins", "premium", "monthly"};
    private Activity activity;
    private InAppPurchaseManagerImpl manager;

    @Before
    public void setUp() {
        // The store and the callback log are static, so both are emptied before every test;
        // otherwise purchases and callbacks from earlier tests would leak in.
        IapClient.reset();
        calls.clear();
        IapClient.addProduct(new ProductInfo("coins", 0, "Coins", "A pile", "0.99 EUR", 990000, "EUR"));
        IapClient.addProduct(new ProductInfo("premium", 1, "Premium", "No ads", "4.99 EUR", 4990000, "EUR"));
        IapClient.addProduct(new ProductInfo("monthly", 2, "Monthly", "Extras", "1.99 EUR", 1990000, "EUR"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo services = new PackageInfo();
        services.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
        // Installed before the manager is built, since construction sets billing up and reports
        // NativeOnBillingSetupFinished; withoutServicesNothingIsReady removes the package and
        // builds a fresh manager to see the other outcome.
        shadowOf(activity.getPackageManager()).installPackage(services);
        manager = new InAppPurchaseManagerImpl(1, activity);
    }

    /**
     * Entries for one callback name, in the order they were logged.
     */
    private static List<Object[]> callsOf(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name))
                found.add(call);
        }
        return found;
    }

    /**
     * The most recent entry of that name; with none logged, get(-1) throws
     * IndexOutOfBoundsException, which fails the test.
     */
    private static Object[] last(String name) {
        List<Object[]> found = callsOf(name);
        return found.get(found.size() - 1);
    }

    /**
     * A full sync and then a fast one: after the full one, products holds premium but not monthly,
     * and the fast one adds monthly, so together they load every product's details.
     */
    private void sync() {
        manager.syncPurchases(IDS, false, false, false);
        manager.syncPurchases(IDS, true, false, true);
    }

    /** Opens the purchase screen for the product and routes its answer back as the host does. */
    private void purchase(String productId) {
        assertTrue(manager.queryPurchaseProcess(productId));
        // Takes the screen intent that queryPurchaseProcess started;
        // IapClient.purchaseScreenResult answers it cancelled unless buy set the buyer paying.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(InAppPurchaseManagerImpl.onActivityResult(screen.requestCode, IapClient.purchaseScreenResult(screen.intent)));
    }

    private void buy(String productId) {
        // Stays set until setUp's next reset, so later purchases in the same test are paid too.
        IapClient.setBuyerPays(true);
        purchase(productId);
    }

    @Test
    public void setUpWithServicesMakesItReadyUntilDisposed() {
        assertTrue(InAppPurchaseManagerImpl.checkServices(activity));
        assertTrue(manager.purchasesSupported());
        // The constructor reports setup once.
        assertEquals(1, callsOf("NativeOnBillingSetupFinished").size());
        manager.dispose();
        assertFalse(manager.purchasesSupported());
    }

    @Test
    public void withoutServicesNothingIsReady() {
        shadowOf(activity.getPackageManager()).removePackage(HuaweiApiAvailability.SERVICES_PACKAGE);
        assertFalse(InAppPurchaseManagerImpl.checkServices(activity));
        // Cleared so last() sees only the new manager's setup callback, whose second element
        // echoes its first constructor argument, 2 here.
        calls.clear();
        manager = new InAppPurchaseManagerImpl(2, activity);
        assertEquals(2L, last("NativeOnBillingSetupFinished")[1]);
        assertFalse(manager.purchasesSupported());
        assertFalse(manager.syncPurchases(IDS, false, false, false));
        assertFalse(manager.queryPurchaseProcess("premium"));
        // A refused purchase still reports through NativeFinishPurchase, with the error text as
        // its seventh element.
        assertEquals("Iap environment is not ready.", last("NativeFinishPurchase")[6]);
    }

    @Test
    public void connectedToInternetFollowsActiveNetwork() {
        assertTrue(manager.connectedToInternet());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the manager's check turns false; Robolectric's default
        // network counts as connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(manager.connectedToInternet());
    }

    @Test
    public void fullSyncKeepsDetailsAndStoresOwnedPurchases() {
        assertTrue(manager.syncPurchases(IDS, false, false, false));
        assertEquals(1, callsOf("NativeOnSyncPurchasesFinished").size());
        assertEquals(4990000, manager.products.get("premium").priceAmountMicros);
        assertFalse(manager.products.containsKey("monthly"));
        buy("premium");
        String receipt = manager.getPurchaseReceipt("premium");
        // Wiping the stored receipts shows that a full sync rebuilds them from the store's owned
        // purchases; the strings match because the store writes the same fields in the same order
        // at purchase and at listing.
        manager.purchasePrefs.edit().clear().commit();
        manager.syncPurchases(IDS, false, false, false);
        assertEquals(receipt, manager.getPurchaseReceipt("premium"));
    }

    @Test
    public void fastSyncStoresOwnedSubscriptionsInPurchasedStateOnly() {
        assertTrue(manager.syncPurchases(IDS, true, false, true));
        assertEquals(1, callsOf("NativeOnSyncPurchasesFinished").size());
        assertEquals("Monthly", manager.products.get("monthly").title);
        buy("monthly");
        manager.purchasePrefs.edit().clear().commit();
        manager.syncPurchases(IDS, true, false, true);
        assertTrue(manager.purchaseIsPurchased("monthly"));
        // The refund sets the purchase state to 2, and the next fast sync no longer keeps it as
        // purchased.
        IapClient.refund("monthly");
        manager.syncPurchases(IDS, true, false, true);
        assertFalse(manager.purchaseIsPurchased("monthly"));
    }

    @Test
    public void purchasesListLeavesOwnedOutWhenAsked() {
        sync();
        buy("premium");
        manager.getPurchasesList(false, IDS);
        assertEquals(3, ((Object[]) last("NativeQueryPurchases")[2]).length);
        // With true, premium, owned after buy, is left out, and the other two come in order, coins
        // then monthly.
        manager.getPurchasesList(true, IDS);
        Object[] details = (Object[]) last("NativeQueryPurchases")[2];
        assertEquals(2, details.length);
        assertEquals("coins", InAppPurchaseManagerImpl.getProductDetailsId(details[0]));
        assertEquals("monthly", InAppPurchaseManagerImpl.getProductDetailsId(details[1]));
    }

    @Test
    public void paidPurchaseIsStoredAndReported() {
        sync();
        assertFalse(manager.purchaseIsPurchased("premium"));
        buy("premium");
        assertTrue(manager.purchaseIsPurchased("premium"));
        Object[] finish = last("NativeFinishPurchase");
        // In a NativeFinishPurchase entry, index 2 is success, 3 the product id, 4 the receipt, 5
        // flat key-value pairs and 6 the error text.
        assertEquals(true, finish[2]);
        assertEquals("premium", finish[3]);
        assertEquals(manager.getPurchaseReceipt("premium"), finish[4]);
        String orderId = InAppPurchaseManagerImpl.getPurchaseOrderId(manager.getReceiptData((String) finish[4]));
        // After reset and no earlier buys the order id is order1, so the pairs start
        // TransactionId, order1; PaymentQuantity is empty.
        assertArrayEquals(new String[]{"TransactionId", orderId, "ProductId", "premium", "LocalizedTitle", "Premium",
                "CurrencyCode", "EUR", "ProductPrice", "4.99 EUR", "PaymentQuantity", ""}, (String[]) finish[5]);
    }

    @Test
    public void purchaseFailuresAreReported() {
        sync();
        // The id is not in the loaded details, so the manager refuses before asking the store and
        // returns false.
        assertFalse(manager.queryPurchaseProcess("unknown"));
        assertEquals("Unknown product id", last("NativeFinishPurchase")[6]);

        purchase("premium");
        assertEquals(false, last("NativeFinishPurchase")[2]);
        assertEquals("The buyer cancelled the payment", last("NativeFinishPurchase")[6]);
        assertFalse(manager.purchaseIsPurchased("premium"));

        // Emptying the store keeps the manager's loaded details, so the request is still made and
        // returns true; the store's refusal comes back only through the callback.
        IapClient.reset();
        assertTrue(manager.queryPurchaseProcess("premium"));
        assertEquals(false, last("NativeFinishPurchase")[2]);
        assertEquals("No such product: premium", last("NativeFinishPurchase")[6]);
    }

    @Test
    public void consumeRemovesThePurchase() {
        sync();
        buy("coins");
        assertTrue(manager.queryConsumeProcess("coins"));
        assertEquals(true, last("NativeFinishConsume")[2]);
        assertFalse(manager.purchaseIsPurchased("coins"));
    }

    @Test
    public void consumeFailures() {
        sync();
        // Nothing is owned yet, so there is nothing to consume.
        assertFalse(manager.queryConsumeProcess("coins"));
        buy("coins");
        // The store forgets the purchase, so consuming fails there, and the local record is kept
        // as still purchased.
        IapClient.reset();
        assertTrue(manager.queryConsumeProcess("coins"));
        assertEquals(false, last("NativeFinishConsume")[2]);
        assertTrue(manager.purchaseIsPurchased("coins"));
    }

    @Test
    public void acknowledgeOnlyOwnedProducts() {
        sync();
        // Before any purchase, premium already counts as acknowledged, and acknowledging it
        // returns false without any callback.
        assertTrue(manager.checkAcknowledged("premium"));
        assertFalse(manager.queryAcknowledgeProcess("premium"));
        assertTrue(callsOf("NativeFinishAcknowledge").isEmpty());
        buy("premium");
        assertTrue(manager.queryAcknowledgeProcess("premium"));
        assertEquals(true, last("NativeFinishAcknowledge")[2]);
    }

    @Test
    public void receiptReads() {
        sync();
        buy("monthly");
        Object purchase = manager.getReceiptData(manager.getPurchaseReceipt("monthly"));
        assertEquals(((String[]) last("NativeFinishPurchase")[5])[1], InAppPurchaseManagerImpl.getPurchaseOrderId(purchase));
        assertArrayEquals(new String[]{"monthly"}, InAppPurchaseManagerImpl.getPurchaseProductIds(purchase));
        // The store copies the activity's package name into the screen intent and from there into
        // the purchase.
        assertEquals(activity.getPackageName(), InAppPurchaseManagerImpl.getPurchasePackageName(purchase));
        assertEquals(0, InAppPurchaseManagerImpl.getPurchaseState(purchase));
        // True because monthly has price type 2, and the store sets autoRenewing only for that
        // type.
        assertTrue(InAppPurchaseManagerImpl.isPurchaseAutoRenewing(purchase));
        assertTrue(InAppPurchaseManagerImpl.getPurchaseTime(purchase) > 0);
        assertNotNull(InAppPurchaseManagerImpl.getPurchaseToken(purchase));
    }

    @Test
    public void appKeyVerifiesOnlyUnchangedStoreReceipts() {
        sync();
        buy("premium");
        String key = manager.getPubKeyFromRes();
        String receipt = manager.getPurchaseReceipt("premium");
        assertTrue(manager.validatePurchaseReceipt(receipt, key));
        // Changing one letter of the signed text breaks the signature, and text that is not JSON
        // gives false instead of an exception.
        assertFalse(manager.validatePurchaseReceipt(receipt.replace("premium", "premiun"), key));
        assertFalse(manager.validatePurchaseReceipt("not json", key));
    }

    @Test
    public void receiptValidatedAgainstOwnedPurchases() {
        sync();
        buy("premium");
        manager.validatePurchaseReceiptOld(manager.getPurchaseReceipt("premium"));
        // The old path answers through NativeReceiptValidationFinish rather than through a return
        // value.
        assertEquals(true, last("NativeReceiptValidationFinish")[2]);
    }

    @Test
    public void receiptsTheStoreDoesNotHoldAreRejected() {
        sync();
        buy("premium");
        String receipt = manager.getPurchaseReceipt("premium");
        String token = InAppPurchaseManagerImpl.getPurchaseToken(manager.getReceiptData(receipt));
        // A non-JSON text, a receipt naming a product the store lacks, and one whose token the
        // store never issued; each pass clears the log so last() reads that receipt's own result.
        for (String other : new String[]{"not json", receipt.replace("premium", "unknown"), receipt.replace(token, "forged")}) {
            calls.clear();
            manager.validatePurchaseReceiptOld(other);
            assertEquals(false, last("NativeReceiptValidationFinish")[2]);
        }
    }
}
