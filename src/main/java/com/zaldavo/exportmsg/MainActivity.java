/*
 * Shows the SMS messages of the folder picked in the spinner as a checkable list, then shares the
 * checked ones as plain text or deletes them from the SMS provider. Picking a folder closes and
 * replaces the shared cursor cur and rebuilds the adapter. GetSMS and DeleteSMSSelected then read
 * rows by list position from that same cursor, so list positions and cursor positions must stay in
 * step. Browsing one message hands off to BrowseSMSActivity, whose result either shares that
 * message or deletes it and reloads. Saved preferences supply the recipient, share target, line
 * separator and date pattern.
 */
package com.zaldavo.exportmsg;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends ListActivity {

	/**
	 * Holds one message's formatted fields as filled by GetSMS; CreateEmailBodyFromSelected reuses
	 * one instance, so every call overwrites all four fields.
	 */
	class SMSDetails {
		String myDate, contactName, address, body;
	}

	/**
	 * Parallel arrays: the spinner shows nameList, and the same position in valueList is parsed as
	 * the content URI to query.
	 */
	private String[] nameList, valueList;
	/**
	 * Cursor behind the current list; SetListView closes it before replacing it and onDestroy
	 * closes the last one.
	 */
	private Cursor cur;
	private SimpleCursorAdapter adapter;
	private ListView lv;
	private CheckBox chAll;
	private TextView selectedAndTotal;
	private AdView adView;
	/**
	 * Request code that marks results coming back from BrowseSMSActivity.
	 */
	private final int ForBrowse = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run before SetAD, which reads Utility.IsRegistered to choose between loading an ad
		// and hiding the view.
		LoadBuyStatus();

		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		Utility.SetAD(adView);	
			
		// Runs before IniUIControls because the listeners and InitSpinner use lv, chAll, nameList
		// and selectedAndTotal.
		InitVar();

		IniUIControls();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.moremenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.ShareListAll:
			// With no checked rows, a toast is shown and nothing is sent.
			if (lv.getCheckedItemIds().length < 1) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.noselect), Toast.LENGTH_SHORT).show();
				return true;
			}
			// True forces the chooser, ignoring the saved share app.
			SendEmail(CreateEmailBodyFromSelected(), true);// always list all
			// ShareApp
			break;
		case R.id.MoreSettings:
			Intent intent = new Intent().setClass(getApplicationContext(),
					MainPreferenceActivity.class);
			startActivityForResult(intent, 0);

			break;
		case R.id.MoreRecommend:
			// An "smsto:" URI with no number opens a message composer with the prefilled body and
			// no recipient.
			Uri smsToUri = Uri.parse("smsto:");
			intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", getResources().getString(R.string.sms_body));
			startActivity(intent);
			
			break;
		case R.id.MoreAbout:
			Intent intentAbout = new Intent().setClass(getApplicationContext(),
					AboutActivity.class);
			startActivityForResult(intentAbout, 0);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.contextmenu, menu);
		menu.setHeaderTitle(getString(R.string.ContextMenuHeadTitle));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is both the list position and the cursor position GetSMS reads; info.id is
		// the row's _id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.ContextBrowse:
			Intent intent = new Intent().setClass(getApplicationContext(),
					BrowseSMSActivity.class);
			SMSDetails mySMSDetails = new SMSDetails();
			GetSMS(mySMSDetails, info.position);
			intent.putExtra("mydata", mySMSDetails.myDate);
			intent.putExtra("contactName", mySMSDetails.contactName);
			intent.putExtra("address", mySMSDetails.address);
			intent.putExtra("body", mySMSDetails.body);
			intent.putExtra("smsid", info.id);
			intent.putExtra("index", info.position);
			startActivityForResult(intent, ForBrowse);
			break;
		case R.id.ContextDelete:
			DeleteSingleSMSPrompt(info.id);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ForBrowse:
			// Result 100 shares the message at the returned index through the saved share app;
			// RESULT_OK deletes the returned smsid and reloads the list.
			if (resultCode == 100) {
				int index = data.getExtras().getInt("index");
				SendEmail(CreateEmailBodyById(index), false);// use setting's
				// ShareApp
			}
			if (resultCode == RESULT_OK) {
				long smsid = data.getExtras().getLong("smsid");
				DeleteSMSByID(smsid);
				ReFill();
			}
			break;
		default:
			break;
		}
	}

	private void InitVar() {
		nameList = getResources().getStringArray(R.array.Box);
		valueList = getResources().getStringArray(R.array.Box_Value);

		lv = getListView(); // for ContextMenu
		// Long-pressing a row opens the context menu.
		registerForContextMenu(lv);

		selectedAndTotal = (TextView) findViewById(R.id.textTotalValue);
		chAll = (CheckBox) findViewById(R.id.chAll);
	}

	private void IniUIControls() {
		Button btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// When not registered, the MsgBuy screen is started after this activity finishes.
				if (!Utility.IsRegistered) {
					Intent intent = new Intent().setClass(
							getApplicationContext(), MsgBuy.class);
					startActivity(intent);
				}
			}
		});

		chAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sets every row to the box's state; the counter is refreshed by hand because
				// these calls do not reach the item click listener.
				if (isChecked) {
					for (int i = 0; i < lv.getCount(); i++) {
						lv.setItemChecked(i, true);
					}
				} else {
					for (int i = 0; i < lv.getCount(); i++) {
						lv.setItemChecked(i, false);
					}
				}
				SetSelectedAndTotal();
			}
		});

		Button btnToEmail = (Button) findViewById(R.id.btnToEmail);
		btnToEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lv.getCheckedItemIds().length < 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.noselect), Toast.LENGTH_SHORT)
							.show();
				} else {
					// False keeps the saved share app preference.
					SendEmail(CreateEmailBodyFromSelected(), false);
				}
			}
		});

		Spinner spinnerFolder = (Spinner) findViewById(R.id.spinnerMsgFolder);
		InitSpinner(spinnerFolder);

		Button btnMore = (Button) findViewById(R.id.btnToMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		Button btnDelete = (Button) findViewById(R.id.btnToDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lv.getCheckedItemIds().length < 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.noselect), Toast.LENGTH_SHORT)
							.show();
				} else {
					DeleteSelectedSMSPrompt();
				}

			}
		});
	}

	private void InitSpinner(Spinner spinnerFolder) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.mysimple_spinner_item, nameList);

		adapter.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);

		spinnerFolder
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Clearing the box first runs its listener against the old list, so the
						// new folder starts with the box unchecked.
						chAll.setChecked(false);
						SetListView(position);
						SetSelectedAndTotal();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerFolder.setAdapter(adapter);
		// Together with setAdapter, this makes the listener fire for position 0, which loads the
		// first folder on startup.
		spinnerFolder.setSelection(0);

	}

	private void SetListView(int pos) {

		Uri uriSMSURI = Uri.parse(valueList[pos]);
		// The previous cursor is closed before the new query replaces it.
		if (cur != null) {
			cur.close();
		}
		// A null projection returns every column, so address, date and _id are available to GetSMS
		// and DeleteSMSSelected even though only body is shown.
		cur = getContentResolver().query(uriSMSURI, null, null, null, null);

		String[] columns = new String[] { "body"};
		int[] names = new int[] { R.id.mylisttext };

		adapter = new SimpleCursorAdapter(this,
				R.layout.mysimple_list_item_multiple_choice, cur, columns,
				names);

		lv.setAdapter(adapter);

		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// In multiple choice mode a click toggles the row's check, and the counter is then
		// refreshed.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SetSelectedAndTotal();
			}

		});
	}
	
	private void SetSelectedAndTotal() {
		// Shows checked over total, e.g. 3 checked of 20 rows gives "3/20".
		selectedAndTotal.setText(lv.getCheckedItemIds().length + "/" + lv.getCount());
	}

	private void SendEmail(String body, boolean isAlwayListAll) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Stored as a string index into the list built by Utility.GetShareApp; 0 is its first,
		// all-apps entry.
		String index = prefs.getString("SetShareApp", "0");
		int myindex = Integer.parseInt(index);
		if (isAlwayListAll) {
			myindex = 0;
		}

		Intent emailIntent = Utility.SetIntent(
				getApplicationContext(), myindex);

		String subject = getString(R.string.defautlsubject);
		String address = prefs.getString("ToEmail", "your@email.com");

		String[] to = { address };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		try {
			// Index 0 shows a chooser. Any other index uses the intent SetIntent has already aimed
			// at that app, or left unaimed if the index is out of range. If no app handles it, a
			// toast is shown instead.
			if (myindex == 0) {
				startActivity(Intent.createChooser(emailIntent,
						getString(R.string.defautlClient)));
			} else {
				startActivity(emailIntent);
			}
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.defautlNoClient), Toast.LENGTH_SHORT)
					.show();
		}

	}

	private String GetNewLine() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to "\n"; the stored value "MyOK" maps to "\r\n", and any other value is used as
		// it is.
		String newLineValue = prefs.getString("SetNewLine", "\n");

		if (newLineValue.equals("MyOK")) {
			newLineValue = "\r\n";
		}
		return newLineValue;
	}

	/**
	 * Walks every position and appends each checked message as date, " By ", name, address,
	 * separator, body, then two separators, e.g. "<date> By <name> 555\nhi\n\n".
	 */
	private String CreateEmailBodyFromSelected() {
		String temp = "";
		int len = lv.getCount();

		SMSDetails mySMSDetails = new SMSDetails();

		SparseBooleanArray checked = lv.getCheckedItemPositions();
		for (int i = 0; i < len; i++) {
			// Positions never checked read as false.
			if (checked.get(i)) {
				GetSMS(mySMSDetails, i);
				temp += mySMSDetails.myDate + " By " + mySMSDetails.contactName
						+ mySMSDetails.address + GetNewLine() + mySMSDetails.body
						+ GetNewLine() + GetNewLine();
			}
		}
		return temp;
	}

	/**
	 * index is a position in the current cursor, the same one sent to BrowseSMSActivity.
	 */
	private String CreateEmailBodyById(int index) {

		SMSDetails mySMSDetails = new SMSDetails();

		GetSMS(mySMSDetails, index);
		return mySMSDetails.myDate + " By " + mySMSDetails.contactName
				+ mySMSDetails.address + GetNewLine() + mySMSDetails.body
				+ GetNewLine() + GetNewLine();
	}

	private void GetSMS(SMSDetails mySMSDetails, int i) {

		String date;

		// Moves the shared cursor, so callers must pass a position inside the current list.
		cur.moveToPosition(i);

		mySMSDetails.address = cur.getString(cur.getColumnIndex("address"));
		// getColumnIndexOrThrow fails if body or date is missing; the address lookup does not use
		// the throwing form.
		mySMSDetails.body = cur.getString(cur.getColumnIndexOrThrow("body"));
		date = cur.getString(cur.getColumnIndexOrThrow("date"));

		// get contact name
		Uri uri = Uri.parse("content://com.android.contacts/"
				+ "phone_lookup");

		String[] projection = new String[] {

		ContactsContract.PhoneLookup.DISPLAY_NAME };

		// The address is URL-encoded and appended to the phone lookup URI, so the contacts
		// provider matches it as a phone number.
		uri = Uri.withAppendedPath(uri, Uri.encode(mySMSDetails.address));

		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);

		// Stays empty when no contact matches; otherwise it is the name plus a space, giving "Name
		// 555" or just "555".
		mySMSDetails.contactName = "";
		if (cursor.moveToFirst()) {
			mySMSDetails.contactName = cursor.getString(0) + " "; // get contact
			// name
		}
		cursor.close();

		// date
		Calendar calendar = Calendar.getInstance();
		// The date column holds epoch milliseconds as text.
		long now = Long.parseLong(date);
		calendar.setTimeInMillis(now);
		Date myDate = calendar.getTime();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The default pattern prints hours and minutes, then day-month-year.
		String dateFormat = prefs.getString("SetDate", "HH:mm dd-MM-yyyy");
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

		mySMSDetails.myDate = sdf.format(myDate);
	}
	
	/**
	 * Calls the spinner's own listener with its current selection, which clears chAll, requeries
	 * the folder and refreshes the counter.
	 */
	private void ReFill() {
		Spinner spinnerFolder = (Spinner) findViewById(R.id.spinnerMsgFolder);
		spinnerFolder
		.getOnItemSelectedListener()
		.onItemSelected(
				spinnerFolder,
				spinnerFolder.getSelectedView(),
				spinnerFolder
						.getSelectedItemPosition(),
				spinnerFolder.getSelectedItemId());
	}

	/**
	 * Only the OK button deletes the row by its _id and reloads the list.
	 */
	private void DeleteSingleSMSPrompt(final long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.DeleteInContextPrompt));
		builder.setTitle(getString(R.string.Warning));

		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						DeleteSMSByID(id);
						ReFill();
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
					}
				});
		builder.create().show();
	}
	
	private void DeleteSMSByID(long id) {
		String uri = "content://sms/" + id;
		getContentResolver().delete(Uri.parse(uri), null, null);
	}

	protected void DeleteSelectedSMSPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.DeleteSelectedPrompt));
		builder.setTitle(getString(R.string.Warning));

		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						DeleteSMSSelected();
						ReFill();
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
					}
				});
		builder.create().show();
	}

	/**
	 * For each checked position, reads the row's _id from the cursor and deletes that row; the
	 * caller reloads afterwards.
	 */
	private void DeleteSMSSelected() {
		int len = lv.getCount();

		String _id;
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		for (int i = 0; i < len; i++) {
			if (checked.get(i)) {
				cur.moveToPosition(i);
				_id = cur.getString(cur.getColumnIndex("_id"));
				String uri = "content://sms/" + _id;
				getContentResolver().delete(Uri.parse(uri), null, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad view is paused, resumed and destroyed with the activity; the null checks cover a
		// view that was never found.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (cur != null) {
			cur.close();
		}
		super.onDestroy();
	}
	
	private void LoadBuyStatus(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to false, so ads show until the preference is set.
		Utility.IsRegistered = prefs.getBoolean("IsRegistered", false);	
	}
}
