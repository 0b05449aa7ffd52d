// The start: MainActivity under Robolectric, its host here, with the stand-in stores holding
// three messages in two folders and one contact. Run it with: mvn test -Dtest=Start
package com.zaldavo.exportmsg;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import phonestore.PhoneStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	static void insert(String uri, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	/** Registers and fills the stand-in stores, then starts the main screen as a launch does. */
	public static MainActivity launch() {
		Robolectric.setupContentProvider(PhoneStoreProvider.class, "sms");
		Robolectric.setupContentProvider(PhoneStoreProvider.class, "com.android.contacts");
		insert("content://sms/inbox", "address", "5551234", "body", "See you at noon", "date", "1700000000000");
		insert("content://sms/inbox", "address", "5559876", "body", "Your code is 4821", "date", "1690000000000");
		insert("content://sms/sent", "address", "5551234", "body", "On my way", "date", "1700000100000");
		insert("content://com.android.contacts/data", "display_name", "Ann", "number", "5551234");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		System.out.println("Folder: " + ((Spinner) activity.findViewById(R.id.spinnerMsgFolder)).getSelectedItem());
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
		}
		System.out.println("Counter: " + ((TextView) activity.findViewById(R.id.textTotalValue)).getText());
		System.out.println("Screenshot: target/start.png");
	}
}
