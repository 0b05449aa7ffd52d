// Stand-in for the app store's billing service. It answers unpaid: only a test's own call to
// setPaid makes a purchase go through.
package com.android.vending.billing;

public class StoreBilling {

	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Returns whether the purchase of the product went through. */
	public static boolean purchase(String product) {
		return paid;
	}
}
