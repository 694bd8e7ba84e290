/*
 * Launches the activity against a PlayStoreBilling that holds two products. It drives
 * IAP_Purchases and IAP_Amazon as the engine would and checks, in order, the callbacks the engine
 * receives. Play results are awaited by name with Engine.await. Amazon results are read by calls()
 * after draining the main looper. Error codes are compared only as the raw numbers the engine
 * gets.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Engine;
import standin.PlayStoreBilling;

/** Google Play in-app billing and Amazon in-app purchasing, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The products are added in launch before AndroidHost.launch, so the store already holds them
     * when onCreate binds billing.
     */
    private final PlayStoreBilling store = new PlayStoreBilling();
    private RazorNativeActivity activity;
    private IAP_Purchases play;

    @Before
    public void launch() {
        store.addProduct("gems", "$1.00");
        store.addProduct("coins", "$2.00");
        activity = AndroidHost.launch(store).get();
        play = RazorNativeActivity.iapPurchases;
    }

    /**
     * Drains the main looper, then joins the recorded calls for each given name in the order
     * given. Two names give "[...][...]".
     */
    private static String calls(String... names) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder found = new StringBuilder();
        for (String name : names) {
            found.append(Engine.named(name));
        }
        return found.toString();
    }

    @Test
    public void pricesComeForEachProductTheStoreHolds() throws Exception {
        // The billing service was bound during launch, so it counts as connected before any
        // request.
        assertTrue(play.IsNowConnected());
        play.AddProduct("gems");
        play.AddProduct("coins");
        // "unknown" is not in the store, so only two prices arrive before the finished callback.
        play.AddProduct("unknown");
        play.GetPrices();
        Engine.await("onIAP_FinishedFetchingPrices");
        assertEquals("[onIAP_NewPrice(gems, $1.00), onIAP_NewPrice(coins, $2.00), onIAP_FinishedFetchingPrices()]", Engine.calls.toString());
    }

    @Test
    public void buyIsRefusedUnpaidAndAnOwnedItemIsCompletedAndConsumed() throws Exception {
        // A product the store holds and a product it lacks are both refused when nothing is owned,
        // and each refusal reports the same error.
        assertFalse(play.Buy("gems", activity));
        assertFalse(play.Buy("unknown", activity));
        assertEquals("[onIAP_BuyError(-1), onIAP_BuyError(-1)]", Engine.calls.toString());

        Engine.calls.clear();
        // Once the store has a purchase of gems for this package, Buy succeeds. The completion
        // carries the purchase JSON with token-1, and a consume result for that token follows it.
        store.addPurchase(activity.getPackageName(), "gems");
        assertTrue(play.Buy("gems", activity));
        Engine.Call complete = Engine.await("onIAP_PurchaseComplete");
        assertEquals("gems", complete.args[0]);
        assertTrue(((String) complete.args[1]).contains("\"purchaseToken\":\"token-1\""));
        assertEquals("onIAP_ConsumeResult(gems, token-1, 0)", Engine.await("onIAP_ConsumeResult").toString());

        Engine.calls.clear();
        // Buying gems again gives the error once more, since the earlier purchase was consumed.
        play.Buy("gems", activity);
        assertEquals("[onIAP_BuyError(-1)]", Engine.calls.toString());
    }

    @Test
    public void billingErrorsAreReportedByTheirCause() throws Exception {
        // This instance is never bound. Buy still reports an error, the price fetch still finishes
        // with no prices, and consume still reports a result.
        IAP_Purchases unbound = new IAP_Purchases(activity);
        assertFalse(unbound.Buy("gems", activity));
        unbound.GetPrices();
        unbound.ConsumePurchase("gems", "token-x");
        // The consume result is awaited separately, so only the first two calls are compared here.
        assertEquals("[onIAP_BuyError(-4), onIAP_FinishedFetchingPrices()]", Engine.calls.subList(0, 2).toString());
        assertEquals("onIAP_ConsumeResult(gems, token-x, -2)", Engine.await("onIAP_ConsumeResult").toString());

        Engine.calls.clear();
        // Activity results with code 1001 reach IAP_Purchases. A cancel and data that is not JSON
        // report different errors.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertEquals("[onIAP_BuyError(-4), onIAP_BuyError(-7)]", Engine.calls.toString());

        Engine.calls.clear();
        // Valid data with a signature is completed with both passed through unchanged, then
        // consumed by its token.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"purchaseToken\":\"token-y\"}").putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertEquals("onIAP_ConsumeResult(coins, token-y, 8)", Engine.await("onIAP_ConsumeResult").toString());
        assertEquals("[onIAP_PurchaseComplete(coins, {\"productId\":\"coins\",\"purchaseToken\":\"token-y\"}, sig)]", Engine.named("onIAP_PurchaseComplete").toString());
    }

    @Test
    public void amazonGivesPricesAndCompletesOnlyPaidPurchases() {
        IAP_Amazon amazon = RazorNativeActivity.iapAmazon;
        // Products and purchases for Amazon are set up through static PurchasingService calls
        // before the queries.
        PurchasingService.addProduct("amazon-gems", "$0.99");
        amazon.AddProduct("amazon-gems");
        amazon.AddProduct("amazon-unknown");
        amazon.GetPrices();
        // Only the product the store knows is priced, followed by a single finished callback.
        assertEquals("[onIAP_NewPrice(amazon-gems, $0.99)][onIAP_FinishedFetchingPrices()]", calls("onIAP_NewPrice", "onIAP_FinishedFetchingPrices"));

        Engine.calls.clear();
        // With nothing purchased, both buys report an error, for the known product as well as the
        // unknown one.
        amazon.Buy("amazon-gems");
        amazon.Buy("amazon-unknown");
        assertEquals("[onIAP_BuyError(-1), onIAP_BuyError(-1)]", calls("onIAP_BuyError"));

        Engine.calls.clear();
        PurchasingService.addPurchase("amazon-gems");
        amazon.Buy("amazon-gems");
        assertEquals("[onIAP_PurchaseComplete(amazon-gems, , )]", calls("onIAP_PurchaseComplete"));
        // A purchase already completed by Buy is not completed again, so the list, which was not
        // cleared, still holds one completion.
        amazon.ProcessOutstandingPurchases();
        assertEquals("[onIAP_PurchaseComplete(amazon-gems, , )]", calls("onIAP_PurchaseComplete"));

        Engine.calls.clear();
        PurchasingService.addPurchase("amazon-gems");
        // A purchase made outside Buy is completed by processing the outstanding purchases, and
        // only once across two calls.
        amazon.ProcessOutstandingPurchases();
        assertEquals("[onIAP_PurchaseComplete(amazon-gems, , )]", calls("onIAP_PurchaseComplete"));
        amazon.ProcessOutstandingPurchases();
        assertEquals("[onIAP_PurchaseComplete(amazon-gems, , )]", calls("onIAP_PurchaseComplete"));
    }
}
