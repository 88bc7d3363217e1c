/*
 * Loads the native game library once per process, creates the billing wrapper on create, disposes
 * its helper on destroy and runs callbacks on the main thread.
 */
package com.cyvotia.zombierises;

import android.app.Activity;
import android.os.Bundle;

import com.cyvotia.zombierises.iab.THEIAPWrapper;

/**
 * The game's activity: sets up in-app billing and hands callbacks to the game
 */
public class ZombieRises extends Activity {

	static {
		System.loadLibrary("game");
	}

	THEIAPWrapper mIapWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIapWrapper = new THEIAPWrapper(this);
	}

	@Override
	protected void onDestroy() {
		mIapWrapper.disposeIabHelper();
		super.onDestroy();
	}

	/**
	 * Runs a callback on the game's thread; with no engine here, the UI thread
	 */
	public void runOnGLThread(Runnable pRunnable) {
		// Runs at once if called on the UI thread, otherwise posts to it.
		runOnUiThread(pRunnable);
	}
}
