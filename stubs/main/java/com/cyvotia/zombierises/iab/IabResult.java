// Part of the stand-in for the store's in-app billing client (see IabHelper): a call's outcome.
package com.cyvotia.zombierises.iab;

public class IabResult {

	final boolean mSuccess;

	/**
	 * Takes only a success flag, unlike the real result, which keeps a response code and message.
	 */
	public IabResult(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}
}
