/*
 * Drives CreateViewForContests under Robolectric against the local feed server that FeedServerRun
 * starts, rewriting its data per test with feed(). open() builds the activity, waits for its
 * maxtask download and drains the main looper, so the list is complete before any assertion. Rows
 * are read through the adapter, the cache through DatabaseHandler and messages through
 * ShadowToast. The shared preferences and database persist within one test, so a second open()
 * sees what the first one cached.
 */
package com.vellenix.paredoraki;

import static com.vellenix.paredoraki.FeedServerRun.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenix.paredoraki.database.Contests;
import com.vellenix.paredoraki.database.DatabaseHandler;
import com.vellenix.paredoraki.general.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateViewForContestsTest {

	/**
	 * Builds one data line: sid, days from today, header, "small N" and "big N", the same two
	 * image files for every contest, and a link ending in the sid.
	 */
	private static String contest(int sid, int days, String header) {
		return sid + "\t" + days + "\t" + header + "\tsmall " + sid + "\tbig " + sid + "\tred.png\tbig_green.png\thttps://example.com/" + sid;
	}

	private static CreateViewForContests open() throws Exception {
		CreateViewForContests screen = Robolectric.buildActivity(CreateViewForContests.class).setup().get();
		// maxtask is null when the activity started no download, as when offline; otherwise get
		// blocks up to 20 seconds and throws TimeoutException if the feed does not answer.
		if (screen.maxtask != null) screen.maxtask.get(20, TimeUnit.SECONDS);
		// Runs what the task posted back to the main thread, such as its result, which sets the
		// list's adapter.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String header(CreateViewForContests screen, int row) {
		// Builds a fresh row with no convertView, so it reads the adapter's data rather than
		// whatever the ListView currently shows.
		return ((TextView) screen.list.getAdapter().getView(row, null, screen.list).findViewById(R.id.header)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static void offline() {
		// With no active network info the activity treats the device as offline.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private static void period(String days) {
		// commit writes synchronously, so the period is stored before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(Attributes.ATTRIBUTES, 0).edit().putString(Attributes.PERIOD, days).commit();
	}

	@Test
	public void listsTheFeedsContestsOfThePeriodAndCachesThem() throws Exception {
		period("3");
		// With period 3 only the contests due in 0 and 3 days are expected: 4 days is past the
		// period and -1 has already expired.
		feed(contest(4, 0, "Α"), contest(9, 3, "Β"), contest(7, 4, "Γ"), contest(8, -1, "Δ"));
		CreateViewForContests screen = open();

		assertEquals("Λήξη διαγωνισμών σε 3 μέρες", screen.getTitle().toString());
		ListView list = screen.list;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Α", header(screen, 0));
		assertEquals("Β", header(screen, 1));
		List<Contests> cached = new DatabaseHandler(screen).getAllContests();
		assertEquals(2, cached.size());
		// Index 1 holds sid 9, the feed's second row, and its big image is stored as the full
		// address the feed gives.
		assertEquals(9, cached.get(1).getSid());
		assertEquals("https://contests.example/img/big_green.png", cached.get(1).getImageUrl_big());

		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_image);
		// the placeholder is a bitmap too (48 px): wait for the 64 px image of the feed
		for (int i = 0; i < 100 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 64; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void sameNewestSidReadsTheCacheANewOneReplacesIt() throws Exception {
		feed(contest(4, 1, "Α"), contest(9, 0, "Β"));
		// The first open caches sids 4 and 9.
		open();
		feed(contest(4, 1, "Α αλλαγμένο"), contest(9, 0, "Β"));
		CreateViewForContests screen = open();
		// The newest sid is still 9, so the activity reads its cache and shows the old header, not
		// the changed one.
		assertEquals("Α", header(screen, 0));

		feed(contest(10, 1, "Νέος"));
		screen = open();
		// A newer sid, 10, replaces the whole cache: one row, and 4 and 9 are gone.
		assertEquals(1, screen.list.getAdapter().getCount());
		assertEquals("Νέος", header(screen, 0));
		assertEquals(10, new DatabaseHandler(screen).getAllContests().get(0).getSid());

		// a full reply cut off after its first contest leaves the cache as it was
		feed(contest(11, 1, "Κομμένος"), "12\t1");
		screen = open();
		List<Contests> cached = new DatabaseHandler(screen).getAllContests();
		assertEquals(1, cached.size());
		// The failed download kept the earlier cache, sid 10 only.
		assertEquals(10, cached.get(0).getSid());
	}

	@Test
	public void offlineShowsCachedRowsOrSaysThereAreNone() throws Exception {
		offline();
		CreateViewForContests screen = open();
		// Offline with an empty cache: a toast, and no adapter is ever set.
		assertEquals("Δεν υπάρχουν διαθέσιμα δεδομένα", toast());
		assertNull(screen.list.getAdapter());

		// Only sid and header are set; that is enough for a row, and it gives the offline screen
		// something to show from the cache.
		Contests cached = new Contests();
		cached.setSid(3);
		cached.setHeader("Αποθηκευμένος");
		new DatabaseHandler(screen).addContest(cached);
		screen = open();
		assertEquals("Αποθηκευμένος", header(screen, 0));
	}

	@Test
	public void emptyFeedSaysThereIsNoNews() throws Exception {
		feed();
		CreateViewForContests screen = open();
		assertEquals("Διαγωνισμοί που λήγουν αύριο", screen.getTitle().toString());
		assertEquals("Δεν υπάρχουν διαθέσιμα νέα", toast());
		assertEquals(0, screen.list.getAdapter().getCount());
	}

	@Test
	public void backWhileLoadingCancelsTheDownloadAndCloses() throws Exception {
		List<Runnable> downloads = new ArrayList<Runnable>();
		// The AsyncTask's runnable is captured instead of run, so the download stays pending while
		// back is pressed.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		CreateViewForContests screen = Robolectric.buildActivity(CreateViewForContests.class).setup().get();
		// true means the activity consumed the back key.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Running the captured download after the cancel checks that its result is not delivered:
		// the list stays without an adapter.
		downloads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(screen.maxtask.isCancelled());
		assertNull(screen.list.getAdapter());
	}

	@Test
	public void tappedRowOpensItsDetailOnlineOnly() throws Exception {
		feed(contest(4, 0, "Α"), contest(9, 1, "Β"));
		CreateViewForContests screen = open();
		ListView list = screen.list;
		// The view argument is null, so the activity's listener must work from the position: row 1
		// is sid 9.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DescriptionActivity.class.getName(), detail.getComponent().getClassName());

		// Built from the captured intent, so the screen gets exactly the extras the list sent.
		DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class, detail).setup().get();
		assertEquals("Β", ((TextView) description.findViewById(R.id.header)).getText().toString());
		assertEquals("big 9", ((TextView) description.findViewById(R.id.description)).getText().toString());
		// ImageLoader tags the view with its URL first, so this checks the big image URL without
		// waiting for the download.
		assertEquals("https://contests.example/img/big_green.png", description.findViewById(R.id.image).getTag());
		description.findViewById(R.id.link).performClick();
		Intent browser = shadowOf(description).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/9", browser.getDataString());

		// Offline after the list has loaded: a tap starts nothing and only shows a toast.
		offline();
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Δεν υπάρχει διαθέσιμο δίκτυο", toast());
	}
}
