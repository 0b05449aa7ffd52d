/*
 * Displays one message from four string extras and turns the pressed button into an activity
 * result. MainActivity opens it from a row's context menu. It then exports just that message on
 * Share and removes it on Delete.
 */
package com.zaldavo.exportmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one message. Share returns 100 and Delete returns RESULT_OK, each with the extras it was
 * started with, so that MainActivity reads "index" or "smsid" back. Back returns nothing.
 */
public class BrowseSMSActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_sms);

		// A missing extra gives null, which a TextView shows as empty text.
		final Intent data = getIntent();
		((TextView) findViewById(R.id.textDate)).setText(data.getStringExtra("mydata"));
		((TextView) findViewById(R.id.textName)).setText(data.getStringExtra("contactName"));
		((TextView) findViewById(R.id.textAddress)).setText(data.getStringExtra("address"));
		((TextView) findViewById(R.id.textBody)).setText(data.getStringExtra("body"));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnShare) {
					setResult(100, data);
				} else if (v.getId() == R.id.btnDelete) {
					setResult(RESULT_OK, data);
				}
				// Every button finishes the screen. Back sets no result, so the caller sees
				// RESULT_CANCELED.
				finish();
			}
		};
		findViewById(R.id.btnShare).setOnClickListener(listener);
		findViewById(R.id.btnDelete).setOnClickListener(listener);
		findViewById(R.id.btnBack).setOnClickListener(listener);
	}
}
