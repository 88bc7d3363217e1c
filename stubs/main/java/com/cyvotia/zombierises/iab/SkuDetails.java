// Part of the stand-in for the store's in-app billing client (see IabHelper): a listed product.
package com.cyvotia.zombierises.iab;

public class SkuDetails {

	final String mPrice;

	/**
	 * Takes the price as given; the real SkuDetails parses it from the store's JSON.
	 */
	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
