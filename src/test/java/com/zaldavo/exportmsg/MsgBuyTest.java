/*
 * Follows the buy path from MainActivity's Exit button through MsgBuy and checks with a fresh
 * launch whether the ads come back. StoreBilling's static paid flag decides the purchase.
 */
package com.zaldavo.exportmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.StoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MsgBuyTest {

	@After
	public void unpaid() {
		// paid is static and outlives a test, so it is reset here to keep later tests unpaid.
		StoreBilling.setPaid(false);
	}

	/** Exits the main screen, which must open MsgBuy, and clicks Buy there. */
	static MsgBuy exitAndBuy() {
		MainActivity main = Start.launch();
		main.findViewById(R.id.btnExit).performClick();
		// While unregistered, Exit finishes the main screen and starts MsgBuy.
		assertTrue(main.isFinishing());
		MsgBuy buy = MainActivityTest.started(main, MsgBuy.class);
		buy.findViewById(R.id.btnBuy).performClick();
		return buy;
	}

	@Test
	public void unpaidBuyKeepsTheAds() {
		MsgBuy buy = exitAndBuy();
		assertEquals(buy.getString(R.string.NotBought), ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
		// A failed buy stores nothing, so a new launch still shows the ad banner.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(buy).getBoolean("IsRegistered", false));
		assertEquals(View.VISIBLE, Start.launch().findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void paidBuyHidesTheAdsAndExitOpensNothing() {
		StoreBilling.setPaid(true);
		MsgBuy buy = exitAndBuy();
		assertEquals(buy.getString(R.string.Bought), ShadowToast.getTextOfLatestToast());
		assertTrue(buy.isFinishing());
		Utility.IsRegistered = false; // as in a new process: the next start reads the stored setting
		MainActivity main = Start.launch();
		// The stored IsRegistered hides the banner and makes Exit finish without opening MsgBuy.
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		main.findViewById(R.id.btnExit).performClick();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
