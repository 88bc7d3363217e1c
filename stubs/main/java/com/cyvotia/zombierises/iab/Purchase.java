// Part of the stand-in for the store's in-app billing client (see IabHelper): an owned product.
package com.cyvotia.zombierises.iab;

public class Purchase {

	final String mSku;

	/**
	 * Only the product id; the real Purchase parses it from the store's JSON data.
	 */
	Purchase(String sku) {
		mSku = sku;
	}
}
