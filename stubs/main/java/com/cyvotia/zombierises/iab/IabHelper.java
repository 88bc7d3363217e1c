// Stand-in for the client of the store's in-app billing service, which is not rebuilt here.
// It keeps the store's side: the products it lists with their localized prices and what the
// player owns. Each call is answered later on the main looper, through its listener.
// It answers unpaid: a purchase fails and nothing is bought, unless a test sets sPaid.
package com.cyvotia.zombierises.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	// The store: listed products with their localized price, and the products the player owns
	static final Map<String, String> sPrices = new HashMap<String, String>();
	static final Set<String> sOwned = new HashSet<String>();
	static boolean sPaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	final Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	String mAsyncOperation = null;

	/**
	 * Both arguments are ignored in this stub, unlike the real helper, which keeps the key to
	 * verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Setup always succeeds here without binding any billing service, whereas the real helper
	 * reports failure when billing is unavailable.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		mHandler.post(() -> listener.onIabSetupFinished(result(true, "Setup successful.")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	// Details are given for the owned products and moreSkus, where the store lists them
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		answer("refresh inventory", () -> {
			Inventory inv = new Inventory();
			for (String sku : sOwned)
				inv.mPurchaseMap.put(sku, new Purchase(sku));
			if (querySkuDetails)
				for (Map.Entry<String, String> listed : sPrices.entrySet())
					if (sOwned.contains(listed.getKey()) || moreSkus != null && moreSkus.contains(listed.getKey()))
						inv.mSkuMap.put(listed.getKey(), new SkuDetails(listed.getValue()));
			listener.onQueryInventoryFinished(result(true, "Inventory refresh successful."), inv);
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// Answered on its own here, with no purchase screen, whereas the real helper reports only
		// once handleActivityResult is passed the result.
		answer("launchPurchaseFlow", () -> {
			if (sOwned.contains(sku)) {
				listener.onIabPurchaseFinished(result(false, "Item already owned: " + sku), null);
			} else if (!sPaid) {
				listener.onIabPurchaseFinished(result(false, "Payment declined: " + sku), null);
			} else {
				sOwned.add(sku);
				listener.onIabPurchaseFinished(result(true, "Purchased: " + sku), new Purchase(sku));
			}
		});
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		answer("consume", () -> listener.onConsumeFinished(purchase, sOwned.remove(purchase.mSku)
				? result(true, "Consumed: " + purchase.mSku)
				: result(false, "Item not owned: " + purchase.mSku)));
	}

	public void flagEndAsync() {
		mAsyncOperation = null;
	}

	// Drops the answers still to come
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
		mAsyncOperation = null;
	}

	// One operation at a time, answered later on the main looper
	private void answer(String operation, Runnable reply) {
		if (mAsyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mHandler.post(() -> {
			mAsyncOperation = null;
			reply.run();
		});
	}

	private IabResult result(boolean success, String message) {
		if (mDebugLog) {
			Log.d("IabHelper", message);
		}
		return new IabResult(success);
	}
}
