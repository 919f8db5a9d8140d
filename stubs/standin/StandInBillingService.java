// Stands in for the Play Store's billing service. It answers unpaid: billing is supported and SKU details
// come from a catalogue the run fills with addSku, but nothing can be bought (every buy is cancelled),
// nothing is owned and nothing can be consumed.
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StandInBillingService extends Service {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** sku -> price */
	private static final Map<String, String> sCatalogue = new ConcurrentHashMap<String, String>();

	/** Puts sku with its display price (e.g. "$4.99") in the catalogue getSkuDetails answers from. */
	public static void addSku(String sku, String price) {
		sCatalogue.put(sku, price);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return RESULT_OK;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					String price = sCatalogue.get(sku);
					if (price != null) {
						Map<String, String> item = new LinkedHashMap<String, String>();
						item.put("productId", sku);
						item.put("type", "inapp");
						item.put("price", price);
						item.put("title", sku);
						details.add(new JSONObject(item).toString());
					}
				}
				Bundle answer = response(RESULT_OK);
				answer.putStringArrayList("DETAILS_LIST", details);
				return answer;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				return response(RESULT_USER_CANCELED);
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle answer = response(RESULT_OK);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return answer;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return RESULT_ITEM_NOT_OWNED;
			}
		};
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
