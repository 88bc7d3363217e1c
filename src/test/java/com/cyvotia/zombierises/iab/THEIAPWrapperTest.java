/*
 * Checks the billing wrapper against the stub store: each test arranges store state (listed
 * prices, owned products, whether payment goes through), makes the wrapper's calls and compares
 * the native callbacks recorded, in order.
 */
package com.cyvotia.zombierises.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvotia.zombierises.ZombieRises;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The game as it runs: ZombieRises launched, then the wrapper's static calls, then the main looper
@RunWith(RobolectricTestRunner.class)
public class THEIAPWrapperTest {

	/**
	 * Copied at class load so each test can restore the built-in price table, whatever a launch
	 * left.
	 */
	static final String[] DEFAULT_PRICES = THEIAPWrapper.ITEM_ID_PRICES.clone();

	ActivityController<ZombieRises> game;

	@Before
	public void resetStoreAndGame() {
		// All of this state is static and outlives a test, so it is reset.
		IabHelper.sPrices.clear();
		IabHelper.sOwned.clear();
		IabHelper.sPaid = false;
		ShadowTHEIAPWrapper.received.clear();
		THEIAPWrapper.ITEM_ID_PRICES = DEFAULT_PRICES.clone();
	}

	void launch() {
		game = Robolectric.buildActivity(ZombieRises.class).setup();
		run();
	}

	static void run() {
		// Runs every queued task, including ones queued meanwhile, so a consume that follows a
		// purchase also completes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertReceived(String... callbacks) {
		// Compared as lists, so order and count matter.
		assertEquals(Arrays.asList(callbacks), ShadowTHEIAPWrapper.received);
		ShadowTHEIAPWrapper.received.clear();
	}

	@Test
	public void startAsksTheStoreForLocalizedPrices() {
		IabHelper.sPrices.put("coinstack", "0,89 €");
		IabHelper.sPrices.put("removeads", "1,09 €");
		launch();
		assertEquals("0,89 €", THEIAPWrapper.checkLocalizedPrice(0));
		// Index 1 keeps its built-in price; the store lists none for it.
		assertEquals("$1.99", THEIAPWrapper.checkLocalizedPrice(1));
		assertEquals("1,09 €", THEIAPWrapper.checkLocalizedPrice(10));
	}

	@Test
	public void crystalPricesAreTheStorePricesOfTheCrystalItems() {
		IabHelper.sPrices.put("crystalstack", "0,89 €");
		IabHelper.sPrices.put("crystalchest", "4,49 €");
		launch();
		// Answered without run(), from prices fetched at launch: -1 gives crystalstack, -5 gives
		// crystalchest.
		THEIAPWrapper.getCrystalPriceLocalized(-1);
		THEIAPWrapper.getCrystalPriceLocalized(-5);
		assertReceived("onLocalizedCrystalPrice(0,89 €)", "onLocalizedCrystalPrice(4,49 €)");
	}

	@Test
	public void purchaseBuysTheRequestedItemAndConsumesIt() {
		launch();
		THEIAPWrapper.requestPurchase(3);
		run();
		assertReceived("onPurchaseFailed(3)");
		assertTrue(IabHelper.sOwned.isEmpty());

		IabHelper.sPaid = true;
		THEIAPWrapper.requestPurchase(7);
		run();
		assertReceived("onPurchaseSuccess(7)");
		// Consumed in the same run, so the store ends owning nothing.
		assertTrue(IabHelper.sOwned.isEmpty());
	}

	@Test
	public void removeAdsBuysAndKeepsTheAdRemovalItem() {
		IabHelper.sPaid = true;
		launch();
		THEIAPWrapper.requestRemoveAds();
		run();
		assertReceived("onPurchaseSuccess(10)");
		assertTrue(IabHelper.sOwned.contains("removeads"));

		// Ad removal stays owned, so the store refuses it again.
		THEIAPWrapper.requestRemoveAds();
		run();
		assertReceived("onPurchaseFailed(10)");
	}

	@Test
	public void restoreReportsWhetherAdRemovalIsOwned() {
		launch();
		THEIAPWrapper.getPurchaseListRestoreButton();
		run();
		assertReceived("onPurchaseFailed(10)");

		// Owned in the store as if bought earlier.
		IabHelper.sOwned.add("removeads");
		THEIAPWrapper.restoreItemAtIndex(10);
		run();
		assertReceived("onPurchaseSuccess(10)");
	}

	@Test
	public void refreshReportsOnlyAfterARestore() {
		launch();
		THEIAPWrapper.requestItemList();
		run();
		THEIAPWrapper.requestItemInbox();
		run();
		assertReceived();

		// Only after this restore does the inbox report, failing since ad removal is not owned.
		THEIAPWrapper.restoreItemAtIndex(10);
		run();
		THEIAPWrapper.requestItemInbox();
		run();
		assertReceived("onPurchaseFailed(10)", "onPurchaseFailed(10)");

		THEIAPWrapper.getPurchaseList();
		run();
		assertReceived();
	}

	@Test
	public void closingDisposesTheBillingHelper() {
		launch();
		game.destroy();
		// onDestroy calls disposeIabHelper, which leaves this static field null.
		assertNull(THEIAPWrapper.mHelper);
	}
}
