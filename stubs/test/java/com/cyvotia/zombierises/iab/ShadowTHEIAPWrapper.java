// Stand-in for the game's native library, the C++ side of THEIAPWrapper's native callbacks:
// records each callback that the game receives, in order, and prints it.
package com.cyvotia.zombierises.iab;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(THEIAPWrapper.class)
public class ShadowTHEIAPWrapper {

	public static final List<String> received = new ArrayList<String>();

	static void receive(String callback) {
		System.out.println("game received " + callback);
		received.add(callback);
	}

	@Implementation
	protected static void onPurchaseFailed(int aiIndex) {
		receive("onPurchaseFailed(" + aiIndex + ")");
	}

	@Implementation
	protected static void onPurchaseSuccess(int aiIndex) {
		receive("onPurchaseSuccess(" + aiIndex + ")");
	}

	@Implementation
	protected static void onLocalizedCrystalPrice(String pPrice) {
		receive("onLocalizedCrystalPrice(" + pPrice + ")");
	}
}
