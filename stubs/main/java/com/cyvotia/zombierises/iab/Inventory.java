// Part of the stand-in for the store's in-app billing client (see IabHelper): what a query found.
package com.cyvotia.zombierises.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}
}
