// Stand-in for the Play Store's billing service, which is not here: the host serves it to the
// app's bind. It sells the products it holds and takes no payment, so only a purchase that a
// test's own addPurchase call made is ever owned.
package standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> prices = new LinkedHashMap<String, String>();
    /** purchase token to purchase data */
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private int purchasesMade = 0;

    public synchronized void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Only for a test's own call: the player owns sku, bought outside the app. */
    public synchronized void addPurchase(String packageName, String sku) throws JSONException {
        String token = "token-" + (++purchasesMade);
        owned.put(token, new JSONObject().put("orderId", "order-" + purchasesMade).put("packageName", packageName)
                .put("productId", sku).put("purchaseState", 0).put("purchaseToken", token));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (prices.containsKey(sku)) {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** No payment can be made here: an item not already owned ends as if the player cancelled. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!prices.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return response(RESULT_ITEM_ALREADY_OWNED);
            }
        }
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(RESULT_OK);
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add(""); // nothing here holds a signing key
        }
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
