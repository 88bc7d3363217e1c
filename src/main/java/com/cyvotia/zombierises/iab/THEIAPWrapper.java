/*
 * Connects the game's native code to in-app billing. The static request methods post messages to a
 * Handler created in the constructor, and that Handler starts inventory queries or purchase flows
 * on the shared IabHelper. Results come back through the listener fields, which report to the
 * native side through the static native callbacks, mostly posted to the game's render thread via
 * runOnGLThread. Once setup succeeds, the constructor queries all eleven products and caches their
 * localized prices in ITEM_ID_PRICES and c1 to c5. The static fields currentIndex and fromGame
 * carry state from request to callback, so the constructor must run before any request method, and
 * only one purchase is tracked at a time.
 */
package com.cyvotia.zombierises.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvotia.zombierises.ZombieRises;

import java.util.ArrayList;

/**
 * 
 * iABWrapper for testing and requesting purchase on Android InAppBilling
 * 
 */
public class THEIAPWrapper {

	// Debug constants
	private static final int M_TEST = 0; // For testing
	/**
	 * M_TEST or M_REAL decides whether purchase flows use TEST_ID or the real ITEM_ID entry, and
	 * whether setup queries the store prices.
	 */
	private static final int M_REAL = 1; // For Actual Purchase

	// Handler Constants
	private static final int HANDLER_PURCHASE = 3;
	/**
	 * Message.what values handled by mHandler; HANDLER_LIST and HANDLER_INBOX start the same
	 * inventory query and differ only in the listOrInbox flag they set.
	 */
	private static final int HANDLER_LIST = 4;
	private static final int HANDLER_INBOX = 5;
	private static final int HANDLER_INSTALL = 6;
	private static final int HANDLER_ADS = 7;

	// Item List 0-4 for coin items, 5-9 for crystal items and 10 for removing ads
	public static final String[] ITEM_ID = {
			"coinstack", 
			"coinbox", 
			"coinsack", 
			"coinbag",
			"coinchest", 
			"crystalstack", 
			"crystalbox", 
			"crystalsack",
			"crystalbag", 
			"crystalchest", 
			"removeads" 
			};

	// Default prices, replaced by the localized ones from the store
	public static String[] ITEM_ID_PRICES = { 
			"$0.99", 
			"$1.99",
			"$2.99",
			"$3.99",
			"$4.99",
			"$0.99",
			"$1.99",
			"$2.99",
			"$3.99",
			"$4.99", 
			"$0.99"};

	/**
	 * Localized prices of the five crystal items, ITEM_ID indices 5 to 9, so c1 belongs to
	 * crystalstack and c5 to crystalchest. mGotPricesListener fills them, getCrystalPriceLocalized
	 * reads them, and they are reset to empty when the price query fails.
	 */
	public static String c1 =""; 
	public static String c2 =""; 
	public static String c3 =""; 
	public static String c4 =""; 
	public static String c5 =""; 

	/**
	 * Product index taken from the last HANDLER_PURCHASE message; it is used directly as an index
	 * into ITEM_ID, so it must be 0 to 10.
	 */
	public static int itemToPurchase = 0;

	// Purchase Request Id
	public static final int RC_REQUEST = 10001;

	// Item Type Index
	private static final int ksmiIAP_GOOGLEPLAY = 2;

	// Test Item Id
	public static final String TEST_ID = "android.test.purchased";

	// Product Index
	public static int currentIndex = 0;
	/**
	 * Set to 1 by the restore methods and to 0 by getPurchaseList and the constructor;
	 * mGotInventoryListener reports back to the game only when it is 1.
	 */
	static int fromGame = 0;
	/*********************************************
	 * Variables
	 *********************************************/
	// mTestORReal = M_TEST or M_REAL depending upon if we are testing or making
	// a actual request
	int mTestORReal = M_REAL;
	int miIapType = ksmiIAP_GOOGLEPLAY;
	int miReqType = 0;

	public boolean listOrInbox = false;

	private ProgressDialog mProgressDialog = null;
	// The Activity this class is attached to
	Activity mContext;


	// The helper object
	static IabHelper mHelper;
	/**
	 * Static so the static request methods can reach them; each new THEIAPWrapper replaces both,
	 * and a request method called before any constructor throws NullPointerException on mHandler.
	 */
	static Handler mHandler;

	// Base64 key
	public static final String BASE_64_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * Must run on a thread that has a Looper, because the no-argument Handler binds to the current
	 * thread's Looper and all request messages are handled there.
	 */
	public THEIAPWrapper(Activity pContext) {
		mContext = pContext;
		fromGame = 0;
		if (miIapType == ksmiIAP_GOOGLEPLAY) {

			// Create Object
			mHelper = new IabHelper(mContext, BASE_64_KEY);
			// Enable Logging  if in Test mode
			if (mTestORReal == M_TEST) {
				mHelper.enableDebugLogging(true);
			} else {
				// Continue with Purchase
				mHelper.enableDebugLogging(true);
			}
			// Intialize Purchase feature
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				// The price query runs only after a successful setup; if setup fails, the prices
				// stay at their defaults and c1 to c5 stay empty.
				public void onIabSetupFinished(IabResult result) {
					// Query the localized prices of all items once setup succeeded
					if (result.isSuccess()) {
						if(mTestORReal ==M_REAL)
						{
							// The list holds all eleven product ids in ITEM_ID order;
							// mGotPricesListener matches the returned details back to them by id.
							ArrayList<String> additionalSkuList = new ArrayList<String>();
							additionalSkuList.add(ITEM_ID[0]);
							additionalSkuList.add(ITEM_ID[1]);
							additionalSkuList.add(ITEM_ID[2]);
							additionalSkuList.add(ITEM_ID[3]);
							additionalSkuList.add(ITEM_ID[4]);
							additionalSkuList.add(ITEM_ID[5]);
							additionalSkuList.add(ITEM_ID[6]);
							additionalSkuList.add(ITEM_ID[7]);
							additionalSkuList.add(ITEM_ID[8]);
							additionalSkuList.add(ITEM_ID[9]);
							additionalSkuList.add(ITEM_ID[10]);

							mHelper.queryInventoryAsync(true, additionalSkuList,
									mGotPricesListener);
						}
					}
				}
			});

			// Set Handler
			mHandler = new Handler() {

				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Prevent Crashes if the activity is about to finish
					if (!mContext.isFinishing()) {
						// Messages that arrive while the activity is finishing are dropped, so no
						// callback reaches the game for them.
						switch (msg.what) {
						case HANDLER_LIST:

							listOrInbox = true;
							mHelper.queryInventoryAsync(true, mGotInventoryListener);
							miReqType = HANDLER_LIST;

							break;
						case HANDLER_INBOX:

							listOrInbox = false;
							mHelper.queryInventoryAsync(true, mGotInventoryListener);
							miReqType = HANDLER_INBOX;

							break;
						case HANDLER_ADS:
							// Ad removal always uses index 10, which tells
							// mPurchaseFinishedListener to skip consumption for this item.
							currentIndex = 10;
							if (mTestORReal == M_TEST) {
								// Launch purchase flow.
								mHelper.launchPurchaseFlow(mContext, TEST_ID, RC_REQUEST,
										mPurchaseFinishedListener );
							} else {
								// Launch purchase flow.
								mHelper.launchPurchaseFlow(mContext, ITEM_ID[10], RC_REQUEST,
										mPurchaseFinishedListener);
							}
							miReqType = HANDLER_ADS;
							break;
						case HANDLER_PURCHASE:
							// arg1 carries the product index passed to requestPurchase; arg2 is
							// always 0.
							itemToPurchase = msg.arg1;
							// Check if there is a helper or not
							if (mHelper != null) {
								// flagEndAsync clears the helper's in-progress marker, so a new
								// purchase flow can start even if an earlier async call, such as
								// the price query, has not yet finished.
								mHelper.flagEndAsync();
							}
							if (mTestORReal == M_TEST) {
								// Get Test Index
								currentIndex = itemToPurchase;
								// Launch purchase flow.
								mHelper.launchPurchaseFlow(mContext, TEST_ID, RC_REQUEST, 
										mPurchaseFinishedListener);
							} else {
								// Get Current Index
								currentIndex = itemToPurchase;								
								// Launch purchase flow.
								mHelper.launchPurchaseFlow(mContext, ITEM_ID[itemToPurchase],
										RC_REQUEST, mPurchaseFinishedListener);
							}
							miReqType = HANDLER_PURCHASE;
							break;
						}
					}
				}
			};

		}
	}

	/**
	 * To make a purchase request
	 */
	public static void requestPurchase(int aiIndex) {
		// Example: requestPurchase(6) sends what 3 with arg1 6, which launches a purchase of
		// crystalbox and sets currentIndex to 6.
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_PURCHASE,
				aiIndex, 0));
	}

	/******************************************************
	 * Function make an IAB List request
	 ****************************************************/
	public static void requestItemList() {
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	/******************************************************
	 * Function make an IAB Inbox request
	 ****************************************************/
	public static void requestItemInbox() {
		mHandler.sendEmptyMessage(HANDLER_INBOX);
	}

	/******************************************************
	 * Function make an app install request
	 ****************************************************/
	public static void requestAppInstall() {
		mHandler.sendEmptyMessage(HANDLER_INSTALL);
	}

	/******************************************************
	 * Function make an removing ads request
	 ****************************************************/
	public static void requestRemoveAds() {
		mHandler.sendEmptyMessage(HANDLER_ADS);
	}

	
	/**
	 * Plain listing: because fromGame is 0, the query result is not reported to the game.
	 */
	public static void getPurchaseList() {
		fromGame = 0;
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}
	
	/**
	 * Maps -1 to -5 onto c1 to c5, so -3 gives c3, the price of crystalsack at ITEM_ID_PRICES[7].
	 * Any other value sends an empty string, and the result goes back through the native callback
	 * rather than a return value.
	 */
	public static void getCrystalPriceLocalized(int i)
	{
		String price ="";
		switch(i)
		{
		case -5:
			price = c5;
			break;
		case -4:
			price = c4;
			break;
		case -3:
			price =c3;
			break;
		case -2:
			price = c2;
			break;
		case -1:
			price =c1;
			break;
		}
		onLocalizedCrystalPrice(price);
	}

	/******************************************************
	 * Function to request restoring of purchases
	 ****************************************************/
	public static void getPurchaseListRestoreButton() {
		// Setting fromGame before posting makes mGotInventoryListener report ownership of the ad
		// removal item as onPurchaseSuccess(10) or onPurchaseFailed(10).
		fromGame = 1;
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	/******************************************************
	 * Function to restore a certain item
	 ****************************************************/
	public static void restoreItemAtIndex(int aiIndex) {
		fromGame = 1;
		mHandler.sendEmptyMessage(HANDLER_LIST);
	}

	/******************************************************
	 * Function to return the string value of price product from Google
	 ****************************************************/	
	public static String checkLocalizedPrice(int aiIndex) {
		// Returns the default dollar price until mGotPricesListener replaces it; an index outside
		// 0 to 10 throws ArrayIndexOutOfBoundsException.
		Log.d("Price Request: ", aiIndex + "   =   " + ITEM_ID_PRICES[aiIndex]);
		return ITEM_ID_PRICES[aiIndex];
	}


	/******************************************************
	 * Events
	 * 
	 *****************************************************/

	/**
	 * Purchase Failed
	 * 
	 * @param aiIndex
	 *            : The index of the purchase request
	 ***/
	public static native void onPurchaseFailed(int aiIndex);

	/**
	 * Purchase Success
	 * 
	 ***/
	public static native void onPurchaseSuccess(int aiIndex);

	public static native void onPurchaseSuccessCrystal(int crystalAmount,
			String aiIndex, String pricePaid);

	/**
	 * Error during Purchase
	 * 
	 ***/
	public static native void onIapError(String pText, String pError,
			boolean pFatal);

	/**
	 * IAP List Recieved after request for it
	 * 
	 ***/
	public static native void onListRecieved(String List);

	/**
	 * Receives the price chosen by getCrystalPriceLocalized, which is empty when the store prices
	 * were not loaded.
	 */
	public static native void onLocalizedCrystalPrice(String pPrice);

	/**
	 * IAP Inbox Recieved after request for it
	 * 
	 ***/
	public static native void onInboxRecieved(String List);

	/**
	 * App did not install properly
	 * 
	 ***/
	public static native void onInstallError();

	/****************************************
	 * Helper Methods
	 ****************************************/


	/**
	 * Handle running on the Render thread
	 */
	private void runOnGLThread(final Runnable pRunnable) {
		((ZombieRises) mContext).runOnGLThread(pRunnable);
	}


	
	// Reports to the game whether the ad removal item (index 10) is owned
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A failed query is reported as a failed ad removal only for restore requests; other
			// requests end here with no callback.
			if (result.isFailure()) {
				System.out.println("Error in inventory");
				if(fromGame == 1)
				{
					THEIAPWrapper.this.runOnGLThread(new Runnable() {
						public void run() {
							onPurchaseFailed(10);
						}
					});
				}
				return;
			}
			// Only the removeads product is looked up; any other owned products in the inventory
			// are ignored.
			Purchase removeAdsPurchase = inventory.getPurchase(ITEM_ID[10]);
			if (removeAdsPurchase != null) {
				if(fromGame == 1)
				{
					THEIAPWrapper.this.runOnGLThread(new Runnable() {
						public void run() {
							onPurchaseSuccess(10);
						}
					});
				}
			} else {
				if(fromGame == 1)
				{
					THEIAPWrapper.this.runOnGLThread(new Runnable() {
						public void run() {
							onPurchaseFailed(10);
						}
					});
				}
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			Log.d("LOCAL PRICE", "Reached");
			// On failure the crystal strings are emptied, while ITEM_ID_PRICES keeps its current
			// values.
			if (result.isFailure()) {
				Log.d("LOCAL PRICE", "FAILED");
				c1 =""; 
				c2 =""; 
				c3 =""; 
				c4 =""; 
				c5 =""; 
				return;
			}
			else
			{
				// Each price is replaced only when the store returned details for that id, so a
				// product without details keeps its previous price.
				try 
				{
					Log.d("LOCAL PRICE", "Success");
					if(inventory.hasDetails(ITEM_ID[0]))
						ITEM_ID_PRICES[0]=inventory.getSkuDetails(ITEM_ID[0]).getPrice();
					if(inventory.hasDetails(ITEM_ID[1]))
						ITEM_ID_PRICES[1]=inventory.getSkuDetails(ITEM_ID[1]).getPrice();
					if(inventory.hasDetails(ITEM_ID[2]))
						ITEM_ID_PRICES[2]=inventory.getSkuDetails(ITEM_ID[2]).getPrice();
					if(inventory.hasDetails(ITEM_ID[3]))
						ITEM_ID_PRICES[3]=inventory.getSkuDetails(ITEM_ID[3]).getPrice();
					if(inventory.hasDetails(ITEM_ID[4]))
						ITEM_ID_PRICES[4]=inventory.getSkuDetails(ITEM_ID[4]).getPrice();
					if(inventory.hasDetails(ITEM_ID[5]))
						ITEM_ID_PRICES[5]=inventory.getSkuDetails(ITEM_ID[5]).getPrice();
					if(inventory.hasDetails(ITEM_ID[6]))
						ITEM_ID_PRICES[6]=inventory.getSkuDetails(ITEM_ID[6]).getPrice();
					if(inventory.hasDetails(ITEM_ID[7]))
						ITEM_ID_PRICES[7]=inventory.getSkuDetails(ITEM_ID[7]).getPrice();
					if(inventory.hasDetails(ITEM_ID[8]))
						ITEM_ID_PRICES[8]=inventory.getSkuDetails(ITEM_ID[8]).getPrice();
					if(inventory.hasDetails(ITEM_ID[9]))
						ITEM_ID_PRICES[9]=inventory.getSkuDetails(ITEM_ID[9]).getPrice();
					if(inventory.hasDetails(ITEM_ID[10]))
						ITEM_ID_PRICES[10]=inventory.getSkuDetails(ITEM_ID[10]).getPrice();
					// Copied after all eleven updates. For example, if only crystalbox had
					// details, c2 becomes its store price and c1 keeps the default $0.99.
					c1 = ITEM_ID_PRICES[5];
					c2 = ITEM_ID_PRICES[6];
					c3 = ITEM_ID_PRICES[7];
					c4 = ITEM_ID_PRICES[8];
					c5 = ITEM_ID_PRICES[9];

				} 
				catch (Exception e) 
				{

				}
			}
			
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Coin and crystal purchases count as successful only once consumption succeeds; that
			// success is posted to the render thread.
			if (result.isSuccess()) 
			{

				THEIAPWrapper.this.runOnGLThread(new Runnable() {
					public void run() {
						onPurchaseSuccess(currentIndex);
					}
				});
			}
			else 
			{
				onPurchaseFailed(currentIndex);
			}
		}
	};


	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener() {
		// Called by the helper when a purchase flow started from mHandler ends; currentIndex
		// identifies which product it was.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure())
			{
				THEIAPWrapper.this.runOnGLThread(new Runnable() {
					public void run() {
						onPurchaseFailed(currentIndex);
					}
				});
			}
			else 
			{
				// The ad removal item is kept, all other items are consumed
				if(currentIndex == 10)
				{
					onPurchaseSuccess(currentIndex);
				}
				else
				{
					// Consuming lets a coin or crystal item be bought again; the game learns of
					// the success only in mConsumeFinishedListener.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		}
	};

	/**
	 * Disposes the in-app billing helper
	 */
	public void disposeIabHelper() {
		System.out.println("helper dispose");
		// The helper is static, so disposing it here affects every wrapper instance and all the
		// static request methods until a new THEIAPWrapper is constructed.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

}
