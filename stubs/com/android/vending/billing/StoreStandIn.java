/*
 * Stand-in for the Play Store's billing service and its purchase screen: no store, no network and
 * no payment. It answers unpaid: nothing is owned, and the purchase screen reports that the user
 * cancelled. Only a test's own call to owns() or buys() changes that.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public class StoreStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final ArrayList<String> owned = new ArrayList<String>();
	private boolean buys;

	public StoreStandIn(Context context) {
		this.context = context;
	}

	/** For tests only: the store reports sku as owned. */
	public void owns(String sku) {
		owned.add(sku);
	}

	/** For tests only: the purchase screen completes the purchase. */
	public void buys() {
		buys = true;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (String sku : owned) {
			data.add(purchaseData(sku));
		}
		Bundle purchases = new Bundle();
		purchases.putInt("RESPONSE_CODE", 0);
		purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		purchases.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>(Collections.nCopies(owned.size(), "")));
		return purchases;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// RESPONSE_CODE 1 is the user's cancel.
		Intent answer = new Intent().putExtra("RESPONSE_CODE", buys ? 0 : 1);
		if (buys) {
			answer.putExtra("INAPP_PURCHASE_DATA", purchaseData(sku)).putExtra("INAPP_DATA_SIGNATURE", "");
		}
		Intent screen = new Intent(context, PurchaseScreen.class)
				.putExtra("resultCode", buys ? Activity.RESULT_OK : Activity.RESULT_CANCELED)
				.putExtra("answer", answer);
		Bundle buyIntent = new Bundle();
		buyIntent.putInt("RESPONSE_CODE", 0);
		buyIntent.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return buyIntent;
	}

	private static String purchaseData(String sku) {
		return "{\"productId\":\"" + sku + "\"}";
	}

	/** The purchase screen: it answers at once with the store's answer. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(getIntent().getIntExtra("resultCode", RESULT_CANCELED),
					(Intent) getIntent().getParcelableExtra("answer"));
			finish();
		}
	}
}
