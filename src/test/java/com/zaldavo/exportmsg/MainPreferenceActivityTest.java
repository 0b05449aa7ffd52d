/*
 * Checks that choices made on the settings screen change what MainActivity exports while the main
 * screen keeps running. It registers fake share apps and opens settings from the main menu. It
 * then picks list items through their dialogs and exports a picked row after each round of
 * changes.
 */
package com.zaldavo.exportmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MainPreferenceActivityTest {

	static void installShareApp(MainActivity main, String label) {
		// Builds a fake activity that answers ACTION_SEND text/plain under the given label, so the
		// share-app list shows that label. Apps appear in the order they are added.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "org." + label;
		info.activityInfo.name = "org." + label + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** Opens the setting at position on the screen, picks item of its list and returns the list. */
	static ListAdapter choose(MainPreferenceActivity settings, int position, int item) {
		ListView list = settings.getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// The click posts the dismiss to the dialog's window, which is never attached here.
		dialog.dismiss();
		idleMainLooper();
		return dialog.getListView().getAdapter();
	}

	@Test
	public void chosenSettingsShapeTheExport() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MainActivity main = Start.launch();
		// Apps must be installed before settings opens, since the list is built in its onCreate.
		installShareApp(main, "Mail");
		installShareApp(main, "Chat");
		shadowOf(main).clickMenuItem(R.id.MoreSettings);
		MainPreferenceActivity settings = MainActivityTest.started(main, MainPreferenceActivity.class);

		// Position 0 is the share app. Item 2 is Chat, after the all-apps entry and Mail.
		ListAdapter apps = choose(settings, 0, 2);
		assertEquals(3, apps.getCount());
		assertEquals(main.getString(R.string.AllShareApp), apps.getItem(0));
		assertEquals("Mail", apps.getItem(1));
		assertEquals("Chat", apps.getItem(2));
		MainActivityTest.pick(main, 0);
		main.findViewById(R.id.btnToEmail).performClick();
		// With one app chosen, the export starts that app's activity directly instead of the
		// chooser.
		assertEquals("org.Chat.Send", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Item 0 brings the chooser back. Position 2, item 1 picks a \r\n new line, and position
		// 3, item 1 a year-first date.
		choose(settings, 0, 0);
		choose(settings, 2, 1);
		choose(settings, 3, 1);
		// Position 1 opens the e-mail dialog, and OK stores the new text.
		shadowOf(settings.getListView()).performItemClick(1);
		((EditTextPreference) settings.findPreference("ToEmail")).getEditText().setText("me@example.org");
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		main.findViewById(R.id.btnToEmail).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Row 0 is still picked from the first export, and main was not restarted, so the settings
		// are read at export time.
		assertEquals("2023-11-14 22:13 By Ann 5551234\r\nSee you at noon\r\n\r\n",
				MainActivityTest.chooserText(chooser));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "me@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
