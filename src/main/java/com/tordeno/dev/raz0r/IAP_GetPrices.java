/*
 * Fetches Google Play prices for a list of SKUs on a background thread and passes each price to
 * RazorNativeActivity.onIAP_NewPrice. Go allows one fetch at a time by keeping the running thread
 * in the static field me, which run clears when it ends. Whether the fetch succeeds, fails, or
 * cannot start because the service is null, the engine is told that prices are finished, and
 * outstanding purchases are processed next.
 */
package com.tordeno.dev.raz0r;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAP_GetPrices implements Runnable {

    /**
     * Non-null while a fetch thread runs; Go checks it, and the finally block in run clears it.
     */
    private static Thread me = null;

    private IInAppBillingService mService = null;
    private String packageName = null;
    private ArrayList<String> skuList = null;
	
	private IAP_GetPrices(IInAppBillingService iapService, String thePackageName, ArrayList<String> theSkuList) {
		skuList = theSkuList;
		mService = iapService;
		packageName = thePackageName;
        RazorNativeActivity.Debug("Fetching prices for sku's " + skuList);
	}
	
    public static void Go(IInAppBillingService iapService, String thePackageName, ArrayList<String> theSkuList) {
        // The first else belongs to the null-service check and the second to this check, so a call
        // made while a fetch is running only logs.
        if (me == null)
    		if (iapService == null) {
    			RazorNativeActivity.Debug("JAVA:Finished fetching prices");
    			RazorNativeActivity.onIAP_FinishedFetchingPrices();
    			RazorNativeActivity.iapPurchases.ProcessOutstandingPurchases();
    		} else {
                me = new Thread(new IAP_GetPrices(iapService, thePackageName, theSkuList));
                me.start();
            }
        else
            RazorNativeActivity.Debug("Already getting prices, not doing it again.");
	}
    

    @Override
    public void run() {
        final String ITEM_ID_LIST = "ITEM_ID_LIST";
        final String RESPONSE_CODE = "RESPONSE_CODE";
        final String DETAILS_LIST = "DETAILS_LIST";
        
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(ITEM_ID_LIST, skuList);
            // Asks for billing API version 3 and product type inapp; this remote call blocks until
            // the service answers, so it runs on the fetch thread.
            Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);

            int responseCode = skuDetails.getInt(RESPONSE_CODE);
            if (responseCode == 0) { // BILLING_RESPONSE_RESULT_OK = 0
                ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList(DETAILS_LIST);

                for (String skuDetailsJson : skuDetailsJsonList) {
                    JSONObject object = new JSONObject(skuDetailsJson);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    RazorNativeActivity.onIAP_NewPrice(sku, price);
                }
            }
        } catch (RemoteException e) {
        } catch (JSONException e) {
        } finally {
            // Runs on every outcome, including a non-zero response code or a swallowed exception,
            // so the engine gets the finished signal even when no price was found; me is cleared
            // first so that a new fetch may start from within these callbacks.
            try {
                me = null;
                RazorNativeActivity.onIAP_FinishedFetchingPrices();
                RazorNativeActivity.iapPurchases.ProcessOutstandingPurchases();
            } catch (Exception e) {RazorNativeActivity.Debug("Error when finished fetching prices." + e.getMessage());}
        }        
    }
}
