/*
 * Drives Google Play in-app billing through its bound AIDL service for the engine. BindService
 * connects to the Play Store, and the connection callbacks keep iapService set only while the
 * service is bound; calls that talk to the service check for null and then report an error or do
 * nothing. Buy launches the Play purchase screen with request code 1001, and the activity must
 * pass its result to onActivityResult. Both onActivityResult and ProcessOutstandingPurchases feed
 * purchase data to PurchaseComplete, which asks the engine whether to consume; consumption runs on
 * its own thread.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAP_Purchases {

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, so it stays null until the
     * bind completes and calls made right after BindService still see no service.
     */
    private IInAppBillingService iapService = null;
    /**
     * Keeps insertion order and duplicates, and is handed as it is to IAP_GetPrices for the price
     * query.
     */
    ArrayList<String> skuList = new ArrayList<String>();
    
    ServiceConnection iapServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iapService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RazorNativeActivity.Debug("iapService disconnected " + name);
            iapService = null;
        }
    };
    
    /**
     * Keeps nothing from the activity; the service is bound separately through BindService.
     */
    public IAP_Purchases(RazorNativeActivity razorActivity) {}

    public void AddProduct(String sku) {
        RazorNativeActivity.Debug("AddProduct(%s)", sku);
        skuList.add(sku);
    }

    public void BindService(RazorNativeActivity razorActivity) {
        Intent serviceIntent;
        // Setting the package limits the intent to the Play Store's billing service, and
        // BIND_AUTO_CREATE starts that service if it is not running.
        serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        razorActivity.bindService(serviceIntent, iapServiceConn, Context.BIND_AUTO_CREATE);
    }

    public boolean Buy(String sku, RazorNativeActivity razorActivityTarget) {
        Bundle buyIntentBundle;
        final String RESPONSE_CODE = "RESPONSE_CODE";

        // Engine error codes: -4 for no service, -1 for a non-zero billing response other than 7,
        // -2 for a failed remote call and -3 for a failed launch; each of these also makes the
        // result false.
        boolean result = true;
        try {
            RazorNativeActivity.Debug("Trying buy %s", sku);
            if (iapService == null) {
                RazorNativeActivity.Debug("iapService is NULL");
                RazorNativeActivity.onIAP_BuyError(-4);
                result = false;
            } else {
                // Uses API version 3, product type inapp and an empty developer payload.
                buyIntentBundle = iapService.getBuyIntent(3, RazorNativeActivity.GetThePackageName(), sku, "inapp", "");

                int responseCode = buyIntentBundle.getInt(RESPONSE_CODE);
                
                if (responseCode == 0) {
                    Intent buyIntent = new Intent();
                    RazorNativeActivity.Debug("Starting intent");
                    // 1001 must match the request code that onActivityResult checks, because the
                    // purchase outcome arrives there and not in this method's return value.
                    razorActivityTarget.startIntentSenderForResult(((PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), 1001, buyIntent, 0, 0, 0);
                } else if (responseCode == 7) {
                    RazorNativeActivity.Debug("BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                    ProcessOutstandingPurchases();
                } else {
                    RazorNativeActivity.Debug("error %d", responseCode);
                    RazorNativeActivity.onIAP_BuyError(-1);
                    result = false;
                }
            }
        }
        catch (RemoteException e)
        {
            RazorNativeActivity.Debug("Buy -2 %s", e.getMessage());
            RazorNativeActivity.onIAP_BuyError(-2);
            result = false;
        }
        catch (IntentSender.SendIntentException e)
        {
            RazorNativeActivity.Debug("Buy -3 %s", e.getMessage());
            RazorNativeActivity.onIAP_BuyError(-3);
            result = false;
        }
        return result;
    }

    public boolean ConsumePurchase(String productId, String purchaseToken) {
        // Init carries the arguments into the anonymous Runnable. The method returns true before
        // the consume has run, and the outcome reaches the engine through onIAP_ConsumeResult on
        // the worker thread.
        new Thread(new Runnable() {
            private String ProductId;
            private String PurchaseToken;

            public Runnable Init(String theProductId, String thePurchaseToken) {
                ProductId = theProductId;
                PurchaseToken = thePurchaseToken;
                return this;
            }

            @Override
            public void run() {
                try {
                    if (iapService == null) {
                        // -2 means no service and -1 a failed remote call; otherwise the service's
                        // own response code is passed on unchanged.
                        RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, -2);
                    } else {
                        int resp = iapService.consumePurchase(3, RazorNativeActivity.GetThePackageName(), PurchaseToken);
                        RazorNativeActivity.Debug("Package consumed %s %d TOKEN:>%s<", ProductId, resp, PurchaseToken);
                        RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, resp);
                    }
                } catch (RemoteException e1) {
                    RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, -1);
                }
            }
        }.Init(productId, purchaseToken)).start();
        return true;
    }

    public void GetPrices() {
        // Passes the current service, which may be null; in that case Go skips the query but still
        // signals that price fetching is finished.
        IAP_GetPrices.Go(iapService, RazorNativeActivity.GetThePackageName(), skuList);
    }

    public boolean IsNowConnected() {
        return iapService != null;
    }

    public void ProcessOutstandingPurchases() {
        final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
        final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
        final String RESPONSE_CODE = "RESPONSE_CODE";

        try {
            if (iapService == null) {
                RazorNativeActivity.Debug("Can not update outstanding purchases, not connected.");
            } else {
                // A null continuation token asks for the first page of owned inapp purchases.
                Bundle purchases = iapService.getPurchases(3, RazorNativeActivity.GetThePackageName(), "inapp", null);
                if (purchases.getInt(RESPONSE_CODE) == 0) {
                    ArrayList<String> purchaseData = purchases.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatures = purchases.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                    // Bounded by both lists so that a length mismatch cannot index past either
                    // one; data and signature at the same index belong together.
                    for (int i = 0; i < purchaseData.size() && i < signatures.size(); i++) {
                        PurchaseComplete(purchaseData.get(i), signatures.get(i));
                    }
                }
            }
        }
        catch (RemoteException e) {
        }
    }

    public void PurchaseComplete(String inapp_purchase_data, String signature) {
        try {
            JSONObject jsonObj = new JSONObject(inapp_purchase_data);
            // Reads token, and falls back to purchaseToken when token is absent.
            String purchaseToken = jsonObj.optString("token", jsonObj.optString("purchaseToken"));
            // The engine's return value decides consumption: true consumes the purchase so it can
            // be bought again, while false leaves it owned, and getPurchases returns it again on
            // the next ProcessOutstandingPurchases.
            if (RazorNativeActivity.onIAP_PurchaseComplete(jsonObj.getString("productId"), inapp_purchase_data, signature)) {
                RazorNativeActivity.Debug("Consuming!");
                ConsumePurchase(jsonObj.getString("productId"), purchaseToken);
            } else
                RazorNativeActivity.Debug("NOT Consuming!");
            
            RazorNativeActivity.Debug("PurchaseComplete All good!");
        }
        catch (JSONException e)
        {
            // -7 marks purchase data that is not valid JSON or has no productId.
            RazorNativeActivity.Debug("PurchaseComplete -7 %s", e.getMessage());
            RazorNativeActivity.onIAP_BuyError(-7);
        }
    }

    public void onActivityResult(RazorNativeActivity razorActivityTarget, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; 1001 is the code Buy used.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                PurchaseComplete(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } else {
                RazorNativeActivity.Debug("onActivityResult: IAP failed, %d", resultCode);
                // A cancelled or failed purchase screen reports -4, the same code Buy uses when
                // there is no service.
                RazorNativeActivity.onIAP_BuyError(-4);
            }
        }
    }

    public void onDestroy(RazorNativeActivity razorActivity) {
        // Clearing the connection makes a second onDestroy skip the unbind.
        if (iapServiceConn != null) {
            razorActivity.unbindService(iapServiceConn);
            iapServiceConn = null;
        }
    }
}
