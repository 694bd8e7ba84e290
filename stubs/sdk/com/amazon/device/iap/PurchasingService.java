// Stand-in for Amazon In-App Purchasing, a billing service not served here: a store that answers on the main thread from the products it holds. It takes no payment:
// a purchase succeeds only when a test's own addPurchase call has paid for it.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers each request on the main thread from static maps: getProductData splits skus into priced
 * and unavailable, purchase returns the latest paid receipt for a sku (INVALID_SKU for an unpriced
 * sku, FAILED with an unpaid receipt when none is paid), and FULFILLED removes a receipt. The user
 * is a fixed value, unlike Amazon's service, which reports the signed-in customer;
 * getPurchaseUpdates ignores its reset argument and returns every unfulfilled receipt with hasMore
 * false.
 */
public final class PurchasingService {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private static final UserData user = new UserData("local-user", Locale.getDefault().getCountry());
    private static final Map<String, String> prices = new HashMap<String, String>();
    private static final Map<String, Receipt> paid = new LinkedHashMap<String, Receipt>();
    private static PurchasingListener listener = null;
    private static int requests = 0;
    private static int purchasesMade = 0;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** The store's catalogue: a product and its price. */
    public static synchronized void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Only for a test's own call: a purchase of sku, paid and not yet fulfilled. */
    public static synchronized void addPurchase(String sku) {
        String receiptId = "receipt-" + (++purchasesMade) + "-" + sku;
        paid.put(receiptId, new Receipt(receiptId, sku));
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId(++requests);
        final Map<String, Product> products = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                products.put(sku, new Product(sku, prices.get(sku)));
            } else {
                unavailable.add(sku);
            }
        }
        mainThread.post(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable)));
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId requestId = new RequestId(++requests);
        Receipt receipt = null;
        for (Receipt r : paid.values()) {
            if (r.getSku().equals(sku)) {
                receipt = r;
            }
        }
        PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        if (!prices.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (receipt == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, user, status, receipt != null ? receipt : new Receipt("unpaid-" + requestId, sku));
        mainThread.post(() -> listener.onPurchaseResponse(response));
        return requestId;
    }

    /** The purchases paid for and not yet fulfilled. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId(++requests);
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(paid.values()), false);
        mainThread.post(() -> listener.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            paid.remove(receiptId);
        }
    }
}
