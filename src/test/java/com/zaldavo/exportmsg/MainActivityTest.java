/*
 * Drives MainActivity under Robolectric over the in-memory stores that Start.launch fills: two
 * inbox messages, one sent message and one contact, Ann. Each test launches a fresh screen and
 * acts through small helpers that click rows, buttons, menus and dialogs. It then checks the rows
 * and counter, the toasts, the dialogs or the Intent the screen started. Exports are checked as
 * the text inside the chooser Intent.
 */
package com.zaldavo.exportmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import phonestore.PhoneStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * An export entry is the time as HH:mm dd-MM-yyyy, then By, the contact name if one is found,
	 * the address, a new line, the body and a blank line. For example, 1700000000000 ms is 22:13
	 * on 14-11-2023 in UTC. 5559876 has no contact, so CODE carries no name.
	 */
	static final String ANN = "22:13 14-11-2023 By Ann 5551234\nSee you at noon\n\n";
	static final String CODE = "04:26 22-07-2023 By 5559876\nYour code is 4821\n\n";

	MainActivity main;

	@Before
	public void setUp() {
		// The expected times are in UTC, so the default zone is pinned before the screen formats
		// any date.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		main = Start.launch();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows' texts and the counter, as the screen shows them. */
	static String rows(MainActivity activity) {
		// A ListView has no child rows until it is laid out. populateItems builds them from the
		// adapter so that getChildAt works.
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += ((TextView) list.getChildAt(i)).getText() + ";";
		}
		// For the inbox at launch this gives "See you at noon;Your code is 4821;0/2": rows newest
		// first, then picked/total.
		return rows + text(activity, R.id.textTotalValue);
	}

	static void pick(MainActivity activity, int... positions) {
		for (int position : positions) {
			// Each click picks that row, and the counter's first number goes up.
			shadowOf(activity.getListView()).performItemClick(position);
		}
	}

	static void click(View view) {
		view.performClick();
		// Dialog button handlers post their work, so the looper is idled before anything is
		// checked.
		idleMainLooper();
	}

	/** Builds the screen that from started last, checking that it is cls. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the Intent off the queue, so each started Intent is read
		// once. Building from it hands the new screen the same extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text that an export hands on, checking that it went through the chooser. */
	static String chooserText(Intent started) {
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Long-presses a row and picks an item of its context menu. */
	static void contextMenu(MainActivity activity, int position, int item) {
		shadowOf(activity.getListView()).populateItems();
		activity.getListView().getChildAt(position).performLongClick();
		// The row's menu is reached as the latest alert dialog. Item 0 browses the row, and item 1
		// asks to delete it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idleMainLooper();
	}

	static void dialogButton(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		click(dialog.getButton(button));
	}

	@Test
	public void listsTheChosenFolder() {
		assertEquals("See you at noon;Your code is 4821;0/2", rows(main));
		((Spinner) main.findViewById(R.id.spinnerMsgFolder)).setSelection(1);
		// Position 1 is Sent, and the list reloads only after the looper runs.
		idleMainLooper();
		assertEquals("On my way;0/1", rows(main));
	}

	@Test
	public void pickingAndCheckAllCount() {
		((Spinner) main.findViewById(R.id.spinnerMsgFolder)).setSelection(2);
		idleMainLooper();
		pick(main, 0, 2);
		// Position 2 lists both folders by date, newest first, so "On my way" (1700000100000)
		// leads. Picking rows 0 and 2 gives 2/3.
		assertEquals("On my way;See you at noon;Your code is 4821;2/3", rows(main));
		CheckBox chAll = main.findViewById(R.id.chAll);
		// Checking All checks every row, and unchecking clears them along with the counter.
		chAll.setChecked(true);
		assertEquals(3, main.getListView().getCheckedItemIds().length);
		chAll.setChecked(false);
		assertEquals(0, main.getListView().getCheckedItemIds().length);
		assertEquals("0/3", text(main, R.id.textTotalValue));
	}

	@Test
	public void nothingPickedShowsToastAndStartsNothing() {
		main.findViewById(R.id.btnToEmail).performClick();
		shadowOf(main).clickMenuItem(R.id.ShareListAll);
		main.findViewById(R.id.btnToDelete).performClick();
		assertEquals(main.getString(R.string.noselect), ShadowToast.getTextOfLatestToast());
		// Email, Share all and Delete each show the noselect toast once, so three toasts appear
		// and nothing opens.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exportsPickedRowsByEmail() {
		pick(main, 0, 1);
		main.findViewById(R.id.btnToEmail).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ANN + CODE, chooserText(started));
		Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "your@email.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(main.getString(R.string.defautlsubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	static Cursor lookup;

	/** The contact store, keeping the cursor that it answered last. */
	public static class Contacts extends PhoneStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return lookup = super.query(uri, projection, selection, args, order);
		}
	}

	@Test
	public void exportClosesTheContactLookup() {
		// Registering after launch sends the export's name lookup for the picked row through
		// Contacts, so the test holds the cursor the export got.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		pick(main, 1);
		main.findViewById(R.id.btnToEmail).performClick();
		assertTrue(lookup.isClosed());
	}

	@Test
	public void shareAllAlwaysUsesTheChooser() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("SetShareApp", "1").commit();
		pick(main, 1);
		// Even with a share app stored, Share all goes through the chooser with the picked text.
		shadowOf(main).clickMenuItem(R.id.ShareListAll);
		assertEquals(CODE, chooserText(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void deletesPickedRowsOnlyAfterOk() {
		pick(main, 0);
		main.findViewById(R.id.btnToDelete).performClick();
		// Cancel comes first and the row stays picked. The second press and OK then remove "See
		// you at noon", and the counter reads 0/1.
		dialogButton(main.getString(R.string.DeleteSelectedPrompt), AlertDialog.BUTTON_NEGATIVE);
		main.findViewById(R.id.btnToDelete).performClick();
		dialogButton(main.getString(R.string.DeleteSelectedPrompt), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your code is 4821;0/1", rows(main));
	}

	@Test
	public void contextMenuDeletesThatRow() {
		// Item 1 on row 1 asks to delete "Your code is 4821", and OK leaves only the other inbox
		// row.
		contextMenu(main, 1, 1);
		dialogButton(main.getString(R.string.DeleteInContextPrompt), AlertDialog.BUTTON_POSITIVE);
		assertEquals("See you at noon;0/1", rows(main));
	}

	@Test
	public void recommendSendsAnSms() {
		shadowOf(main).clickMenuItem(R.id.MoreRecommend);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, started.getAction());
		assertEquals("smsto:", started.getDataString());
		assertEquals(main.getString(R.string.sms_body), started.getStringExtra("sms_body"));
	}

	@Test
	public void moreOpensTheOptionsMenu() {
		click(main.findViewById(R.id.btnToMore));
		// Robolectric reports a menu key, so the menu opens as a panel window of its own.
		ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
		assertEquals(2, windows.getViews().size());
	}

	@Test
	public void aboutShowsTheAppAndWhatItDoes() {
		shadowOf(main).clickMenuItem(R.id.MoreAbout);
		AboutActivity about = started(main, AboutActivity.class);
		assertEquals(main.getString(R.string.AboutText), text(about, R.id.textAbout));
	}

	/** Browses the Inbox's second row, clicks button there and hands the result back. */
	BrowseSMSActivity browse(int button) {
		// Item 0 of row 1's menu opens the Inbox message "Your code is 4821" from 5559876.
		contextMenu(main, 1, 0);
		BrowseSMSActivity browse = started(main, BrowseSMSActivity.class);
		browse.findViewById(button).performClick();
		assertTrue(browse.isFinishing());
		// receiveResult hands main the code and data that browse set, as if returning from the
		// activity started with that Intent.
		shadowOf(main).receiveResult(browse.getIntent(), shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
		return browse;
	}

	@Test
	public void browseShowsAndSharesThatMessageAlone() {
		BrowseSMSActivity browse = browse(R.id.btnShare);
		assertEquals("04:26 22-07-2023", text(browse, R.id.textDate));
		// 5559876 has no contact, so the name is empty and the share carries CODE without a name.
		assertEquals("", text(browse, R.id.textName));
		assertEquals("5559876", text(browse, R.id.textAddress));
		assertEquals("Your code is 4821", text(browse, R.id.textBody));
		assertEquals(CODE, chooserText(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void browseDeleteRemovesThatMessageAndBackDoesNothing() {
		// Back returns no result, so main starts nothing. Delete then removes row 1.
		browse(R.id.btnBack);
		assertNull(shadowOf(main).getNextStartedActivity());
		browse(R.id.btnDelete);
		assertEquals("See you at noon;0/1", rows(main));
	}
}
