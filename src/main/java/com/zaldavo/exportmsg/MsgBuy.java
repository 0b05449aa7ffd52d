/*
 * Tries to buy remove_ads through StoreBilling. On success it sets both the stored IsRegistered
 * setting and the static Utility.IsRegistered. The static flag changes the running process at
 * once, while the stored one survives a restart. MainActivity's Exit opens this screen until the
 * purchase succeeds.
 */
package com.zaldavo.exportmsg;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.StoreBilling;

/**
 * Buying removes the ads: a purchase that went through is kept as the setting IsRegistered,
 * which MainActivity.LoadBuyStatus reads at its next start.
 */
@SuppressWarnings("deprecation")
public class MsgBuy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgbuy);

		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed purchase keeps the screen open and stores nothing, so the user can
				// retry or close.
				if (!StoreBilling.purchase("remove_ads")) {
					Toast.makeText(getApplicationContext(), getString(R.string.NotBought),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// commit writes before returning, so the setting is saved before finish runs.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putBoolean("IsRegistered", true).commit();
				Utility.IsRegistered = true;
				Toast.makeText(getApplicationContext(), getString(R.string.Bought),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
