/*
 * Connects the Amazon in-app purchasing service to the native engine. Requests go out through
 * static PurchasingService calls, and their answers come back asynchronously to the four listener
 * methods, which pass prices, purchases and errors to RazorNativeActivity. AddProduct builds up
 * the SKU set that GetPrices later sends in a single request. Purchases from Buy and from the
 * purchase-update query both go through ProcessReceipt, which reports each receipt to the engine
 * and then tells Amazon whether it was fulfilled. The user ID and marketplace fields are set only
 * by the user-data callback.
 */
package com.tordeno.dev.raz0r;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IAP_Amazon implements PurchasingListener {
    
    private String currentUserId = null;
    private String currentMarketplace = null;
    /**
     * Because this is a set, adding the same SKU twice keeps one entry, and GetPrices sends the
     * whole set on each call.
     */
    Set<String> productSkus = new HashSet<String>();
    
    public void AddProduct(String sku) {
        RazorNativeActivity.Debug("Adding product:" + sku);
        productSkus.add(sku);
    }
    
    /**
     * Returns true at once without knowing the outcome, and the purchase result arrives later in
     * onPurchaseResponse.
     */
    public boolean Buy(String sku) {
        RazorNativeActivity.Debug("Buying");
        PurchasingService.purchase(sku);
        return true;
    }

    public void GetPrices() {
        RazorNativeActivity.Debug("Getting prices...");
        PurchasingService.getProductData(productSkus);
    }

    public void ProcessOutstandingPurchases() {
        RazorNativeActivity.Debug("Processing outstanding purchases");
        // Passing false asks only for receipts not already delivered rather than the full history,
        // and the receipts arrive in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(false);
    }
    
    public void ProcessReceipt(Receipt receipt, PurchaseResponse.RequestStatus status) {
        String receiptId = receipt.getReceiptId();
        switch(status) {
        // ALREADY_PURCHASED is handled like SUCCESSFUL, so buying an owned item still reports
        // completion to the engine and confirms fulfilment; the data and signature arguments are
        // empty strings.
        case ALREADY_PURCHASED:
        case SUCCESSFUL:
            RazorNativeActivity.onIAP_PurchaseComplete(receipt.getSku(), "", "");
            // Fulfilment is confirmed only after the engine has been told of the purchase.
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
            RazorNativeActivity.Debug("Fulfilling:" + receiptId);
            break;
        case FAILED:
        case NOT_SUPPORTED:
        case INVALID_SKU:
            // Every failure status here maps to the same engine error code -1, and the receipt is
            // reported to Amazon as UNAVAILABLE.
            RazorNativeActivity.onIAP_BuyError(-1);
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.UNAVAILABLE);
            RazorNativeActivity.Debug("NOT Fulfilling:" + receiptId);
            break;
        }
    }
    
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        RazorNativeActivity.Debug("Product response");
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
        case SUCCESSFUL:
            Set<String> unavailableSkus = response.getUnavailableSkus();
            // Unavailable SKUs are only logged, so the engine gets no price for them.
            Iterator<String> it = unavailableSkus.iterator();
            while(it.hasNext()) RazorNativeActivity.Debug("Unavailable SKU:" + it.next());
            Map<String, Product> productData = response.getProductData();
            for (String key : productData.keySet()) {
                Product product = productData.get(key);
                String sku = product.getSku();
                String price = product.getPrice().toString();
                RazorNativeActivity.Debug("available SKU:" + sku + "Price:" + price);
                RazorNativeActivity.onIAP_NewPrice(sku, price);
            }
            // Fires only in the SUCCESSFUL branch, after every available price has been passed on.
            RazorNativeActivity.onIAP_FinishedFetchingPrices();
            break;
        case FAILED:
            RazorNativeActivity.Debug("ProductDataRequestStatus: FAILED");
            break;
        case NOT_SUPPORTED:
            break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String requestUserId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        // Only the receipt and status are used, and ProcessReceipt decides what each outcome does.
        ProcessReceipt(response.getReceipt(), status);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
        case SUCCESSFUL:
            RazorNativeActivity.Debug("Got purchase updates");
            for (Receipt item : response.getReceipts()) {
                // Update receipts carry no purchase status, so each one is handled as SUCCESSFUL:
                // it is reported to the engine and marked fulfilled.
                ProcessReceipt(item, PurchaseResponse.RequestStatus.SUCCESSFUL);
            }
            if (response.hasMore()) {
                // Asks for the next page, whose answer comes back to this same method, so paging
                // repeats until hasMore is false.
                PurchasingService.getPurchaseUpdates(false);
            }
            break;
        case FAILED:
        case NOT_SUPPORTED:
            RazorNativeActivity.Debug("Failed to get purchase updates.");
            break;
        }

    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
        case SUCCESSFUL:
            // Stored only on success, so on failure the previous values stay.
            currentUserId = response.getUserData().getUserId();
            currentMarketplace = response.getUserData().getMarketplace();
            RazorNativeActivity.Debug("[Got Amazon ID:" + currentUserId + "] [Market:" + currentMarketplace + "]");
            break;

        case FAILED:
        case NOT_SUPPORTED:
            RazorNativeActivity.Debug("Failed to get Amazon ID");
            break;
        }
    }
}
