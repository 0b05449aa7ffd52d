/*
 * Static helpers that list the apps able to receive a text/plain send intent, aim that intent at
 * one of them, and load or hide the ad. GetShareApp and SetIntent run the same query, so label i
 * matches handler i-1 as long as the installed apps do not change between calls.
 */
package com.zaldavo.exportmsg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class Utility {

	public static final String MyIntent = Intent.ACTION_SEND;
	public static final String MySetType = "text/plain";
	/**
	 * Global flag set by MainActivity.LoadBuyStatus and read by SetAD and the exit button.
	 */
	public static boolean IsRegistered = false;
	
	public static CharSequence[] GetShareApp(Context mycontext) {

		Intent intent = new Intent(MyIntent);
		intent.setType(MySetType);

		PackageManager pm = mycontext.getPackageManager();
		List<ResolveInfo> emailers = pm
				.queryIntentActivities(intent, 0);

		// Slot 0 holds the all-apps label, so handlers shift up by one: 3 handlers give 4 entries.
		CharSequence[] sa = new CharSequence[emailers.size() + 1];

		sa[0] = mycontext.getString(R.string.AllShareApp);

		for (int i = 0; i < emailers.size(); i++) {
			ResolveInfo r = emailers.get(i);
			sa[i + 1] = pm.getApplicationLabel(r.activityInfo.applicationInfo);
		}
		return sa;
	}

	/**
	 * Values "0" to "count-1" as strings, matching the label positions, e.g. count 4 gives
	 * "0","1","2","3".
	 */
	public static CharSequence[] GetShareAppValue(int count) {

		CharSequence[] sa = new CharSequence[count];
		for (int i = 0; i < count; i++) {
			sa[i] = String.valueOf(i);
		}
		return sa;

	}

	public static Intent SetIntent(Context mycontext, int index) {
		Intent inputIntent = new Intent(MyIntent);
		inputIntent.setType(MySetType);

		PackageManager pm = mycontext.getPackageManager();
		List<ResolveInfo> emailers = pm
				.queryIntentActivities(inputIntent, 0);

		// Index 0 gives -1 and leaves the intent unaimed; index 2 with 3 handlers gives 1 and aims
		// it at the second handler; an index past the end also leaves it unaimed.
		int dbIndex = index - 1;// -1 since add 1 in GetShareApp method

		if (dbIndex <= (emailers.size() - 1) && dbIndex >= 0) {
			ResolveInfo r = emailers.get(dbIndex);
			inputIntent.setClassName(r.activityInfo.packageName,
					r.activityInfo.name);
		}
		return inputIntent;
	}

	public static void SetAD(AdView adView) {
		if (!IsRegistered) {
			AdRequest adRequest = new AdRequest.Builder()
			        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)              
			        .build();
			adView.loadAd(adRequest);
		}else{
			adView.setVisibility(View.GONE);
		}

	}

}
