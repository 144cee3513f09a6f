/*
 * Checks MenuActivity's buttons under Robolectric. The three image buttons are checked through the
 * intents the shadow records, so no screen really opens. The settings button opens a single-choice
 * dialog of four periods. OK stores the chosen period and empties the contest cache; Cancel
 * changes neither. The preferences and database are the Robolectric application's own, so the test
 * reads exactly what the activity wrote.
 */
package com.vellenix.paredoraki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vellenix.paredoraki.database.Contests;
import com.vellenix.paredoraki.database.DatabaseHandler;
import com.vellenix.paredoraki.general.AboutActivity;
import com.vellenix.paredoraki.general.Attributes;
import com.vellenix.paredoraki.general.Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	/**
	 * The same preferences file the app uses; mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(Attributes.ATTRIBUTES, 0);

	private static AlertDialog openSettings(MenuActivity menu) {
		menu.findViewById(R.id.imagesettings).performClick();
		// getLatestAlertDialog returns the last dialog shown, so this relies on the click showing
		// the dialog synchronously.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// AlertDialog buttons deliver their click through a Handler message, so the listener and
		// the dismiss run only when the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		int[] buttons = { R.id.imagecategory, R.id.imagehelp, R.id.imageabout };
		Class<?>[] screens = { CreateViewForContests.class, Help.class, AboutActivity.class };
		// The two arrays pair by index, and getNextStartedActivity takes the recorded intents in
		// order, so each click is checked against its own screen.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		AlertDialog dialog = openSettings(menu);
		assertTrue(dialog.isShowing());
		assertEquals(4, dialog.getListView().getCount());
		// With no stored period the first item is checked.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
	}

	@Test
	public void settingsOkStoresThePeriodAndEmptiesTheCacheCancelStoresNothing() {
		settings.edit().putString(Attributes.PERIOD, "3").commit();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		DatabaseHandler db = new DatabaseHandler(menu);
		db.addContest(new Contests());

		AlertDialog dialog = openSettings(menu);
		// A stored "3" selects item 1; later, item 3 stores "8", which gives two points of the
		// mapping between items and periods.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		// Item 2 is selected but then cancelled, so the period stays "3" and the one cached row
		// survives.
		shadowOf(dialog).clickOnItem(2);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3", settings.getString(Attributes.PERIOD, null));
		assertEquals(1, db.getContestsCount());

		dialog = openSettings(menu);
		shadowOf(dialog).clickOnItem(3);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// OK also dismisses the dialog.
		assertFalse(dialog.isShowing());
		assertEquals("8", settings.getString(Attributes.PERIOD, null));
		assertEquals(0, db.getContestsCount());
		db.close();
	}
}
