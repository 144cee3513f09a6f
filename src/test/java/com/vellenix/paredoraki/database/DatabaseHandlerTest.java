/*
 * Runs DatabaseHandler on the Robolectric application's database. One test stores contests through
 * addContest and checks that every field comes back, along with the count, the highest sid and
 * both forms of deleteContests. The other fills the categories table directly and checks the
 * highest sid per category. Each test builds its own handler and closes it afterwards.
 */
package com.vellenix.paredoraki.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own handler.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.close();
	}

	/**
	 * Every field gets a distinct value tagged with the sid, so two swapped columns would fail the
	 * assertions.
	 */
	private void addContest(int sid) {
		Contests contest = new Contests();
		contest.setSid(sid);
		contest.setHeader("header " + sid);
		contest.setDescription("small " + sid);
		contest.setImageUrl("small image " + sid);
		contest.setLinkUrl("link " + sid);
		contest.setDate("date " + sid);
		contest.setDecription_big("big " + sid);
		contest.setImageUrl_big("big image " + sid);
		db.addContest(contest);
	}

	@Test
	public void contestsComeBackWholeAndAreCountedAndDeleted() {
		// An empty table gives 0, not an exception.
		assertEquals(0, db.getMaxSidForContests());
		addContest(4);
		addContest(9);
		addContest(7);

		List<Contests> all = db.getAllContests();
		// The list keeps insertion order 4, 9, 7, so index 1 is sid 9.
		Contests nine = all.get(1);
		assertEquals(9, nine.getSid());
		assertEquals("header 9", nine.getHeader());
		assertEquals("small 9", nine.getDescription());
		assertEquals("small image 9", nine.getImageUrl());
		assertEquals("link 9", nine.getLinkUrl());
		assertEquals("date 9", nine.getDate());
		assertEquals("big 9", nine.getDecription_big());
		assertEquals("big image 9", nine.getImageUrl_big());
		assertEquals(3, db.getContestsCount());
		// The highest sid is 9 even though 7 was added last.
		assertEquals(9, db.getMaxSidForContests());

		// Deletes only this contest; the call without arguments below deletes them all.
		db.deleteContests(nine);
		all = db.getAllContests();
		assertEquals(2, all.size());
		assertEquals(7, all.get(1).getSid());
		// After 9 is removed, 7 is both at index 1 and the highest sid.
		assertEquals(7, db.getMaxSidForContests());

		db.deleteContests();
		assertEquals(0, db.getContestsCount());
	}

	@Test
	public void newestSidOfOneCategoryAmongSeveral() {
		// Writes straight into the categories table through SQLite, since the handler is used here
		// only for reading it.
		SQLiteDatabase sql = db.getWritableDatabase();
		int[] sids = { 3, 12, 8, 5 };
		String[] categories = { "ταξίδια", "κινητά", "ταξίδια", "κινητά" };
		for (int i = 0; i < sids.length; i++) {
			ContentValues row = new ContentValues();
			row.put("sid", sids[i]);
			row.put("category", categories[i]);
			sql.insert("categories", null, row);
		}
		// Sids 3 and 8 give 8, sids 12 and 5 give 12, and a category with no rows gives 0.
		assertEquals(8, db.getMaxSidForCategoryTableCategory("ταξίδια"));
		assertEquals(12, db.getMaxSidForCategoryTableCategory("κινητά"));
		assertEquals(0, db.getMaxSidForCategoryTableCategory("βιβλία"));
	}
}
