/*
 * Stores contest records in a local SQLite database and reads them back as Contests objects.
 * SQLiteOpenHelper opens the database on the first getWritableDatabase or getReadableDatabase
 * call. It runs onCreate for a new file and onUpgrade when DATABASE_VERSION rises. Each public
 * method opens its own handle, runs one query, insert or delete, and maps columns by position. The
 * two max-sid methods return the highest sid stored, either over all contests or within one
 * category of the categories table.
 */
package com.vellenix.paredoraki.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	Context context;

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "motogp";

	// Table names
	private static final String TABLE_CONTESTS = "contests";
	private static final String TABLE_CATEGORIES = "categories";

	// Contests Table Columns names
	private static final String CONTESTS_ID = "id";
	private static final String CONTESTS_SID = "sid";
	private static final String CONTESTS_HEADER = "header";
	private static final String CONTESTS_DESCRIPTION_SMALL = "small_desc";
	private static final String CONTESTS_DESCRIPTION_BIG = "big_desc";
	private static final String CONTESTS_LINKURL = "url";
	private static final String CONTESTS_IMAGEURL_SMALL = "small_image_url";
	private static final String CONTESTS_IMAGEURL_BIG = "big_image_url";
	private static final String CONTESTS_DATE = "date";

	// Categories Table Columns names
	private static final String CATEGORIES_CATEGORY = "category";

	/**
	 * Creating the helper does not open the file; that happens on the first database call in the
	 * methods below.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the positions getAllContests reads: id 0, sid 1, header 2,
		// small_desc 3, small_image_url 4, url 5, date 6, big_image_url 7, big_desc 8. It is not
		// the order of the name constants above, and "if not exists" lets onUpgrade run this again
		// without failing.
		String CREATE_CONTESTS_TABLE = "CREATE TABLE if not exists  " + TABLE_CONTESTS + "(" + CONTESTS_ID
				+ " INTEGER PRIMARY KEY autoincrement, " + CONTESTS_SID + " INTEGER, " + CONTESTS_HEADER + " TEXT,"
				+ CONTESTS_DESCRIPTION_SMALL + " TEXT, " + CONTESTS_IMAGEURL_SMALL + " TEXT, " + CONTESTS_LINKURL
				+ " TEXT, " + CONTESTS_DATE + " TEXT, " + CONTESTS_IMAGEURL_BIG + " TEXT, " + CONTESTS_DESCRIPTION_BIG
				+ " TEXT " + ")";

		db.execSQL(CREATE_CONTESTS_TABLE);

		// getMaxSidForCategoryTableCategory reads the newest sid of one category from this table.
		String CREATE_CATEGORIES_TABLE = "CREATE TABLE if not exists  " + TABLE_CATEGORIES + "(" + CONTESTS_SID
				+ " INTEGER, " + CATEGORIES_CATEGORY + " TEXT " + ")";
		db.execSQL(CREATE_CATEGORIES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both CREATE statements use "if not exists", so tables already present and their rows are
		// left unchanged.
		onCreate(db);
	}

	/**
	 * Every field except id is written, since SQLite assigns id through autoincrement; the handle
	 * is closed after the single insert.
	 */
	public void addContest(Contests contests) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CONTESTS_SID, contests.getSid());
		values.put(CONTESTS_HEADER, contests.getHeader()); // Contests Header
		values.put(CONTESTS_DESCRIPTION_SMALL, contests.getDescription());
		values.put(CONTESTS_IMAGEURL_SMALL, contests.getImageUrl());
		values.put(CONTESTS_LINKURL, contests.getLinkUrl());
		values.put(CONTESTS_DATE, contests.getDate());
		values.put(CONTESTS_IMAGEURL_BIG, contests.getImageUrl_big());
		values.put(CONTESTS_DESCRIPTION_BIG, contests.getDecription_big());
		// Adding contest to row
		db.insert(TABLE_CONTESTS, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * MAX is an aggregate, so the cursor holds a single row and the loop body runs once. The
	 * category is bound as a query parameter rather than joined into the SQL text.
	 */
	public int getMaxSidForCategoryTableCategory(String category) {
		int max = 0;
		String selectQuery = "SELECT MAX(sid) AS max FROM " + TABLE_CATEGORIES + " WHERE category=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(category) });

		if (cursor.moveToFirst()) {
			do {
				max = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		// closing cursor
		cursor.close();

		// return max sid
		return max;
	}

	/**
	 * Works like the category version but takes the highest sid over every row of the contests
	 * table, with no parameter to bind.
	 */
	public int getMaxSidForContests() {
		int max = 0;
		String selectQuery = "SELECT MAX(sid) AS max FROM " + TABLE_CONTESTS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				max = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		// closing cursor
		cursor.close();

		// return max sid
		return max;
	}

	// Getting All Contests
	public List<Contests> getAllContests() {
		List<Contests> contestList = new ArrayList<Contests>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CONTESTS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Contests contest = new Contests();
				// id and sid come back as text and go through parseInt, so a null or non-numeric
				// value in either column throws NumberFormatException.
				contest.setId(Integer.parseInt(cursor.getString(0)));
				contest.setSid(Integer.parseInt(cursor.getString(1)));
				contest.setHeader(cursor.getString(2)); // Contests Header
				contest.setDescription(cursor.getString(3));
				contest.setImageUrl(cursor.getString(4));
				contest.setLinkUrl(cursor.getString(5));
				contest.setDate(cursor.getString(6));
				// Positions 8 and 7 follow the CREATE order, where the big image URL column comes
				// before the big description.
				contest.setDecription_big(cursor.getString(8));
				contest.setImageUrl_big(cursor.getString(7));

				// Adding contest to list
				contestList.add(contest);
			} while (cursor.moveToNext());
		}

		// closing cursor
		cursor.close();

		// return contest list
		return contestList;
	}

	// Deleting single contest
	public void deleteContests(Contests contest) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are matched on the autoincrement id, not on sid, so the passed Contests has to
		// carry the id it was stored under, as objects from getAllContests do.
		db.delete(TABLE_CONTESTS, CONTESTS_ID + " = ?", new String[] { String.valueOf(contest.getId()) });
		db.close();
	}

	// Deleting all contests
	public void deleteContests() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row of the contests table; the categories table is not
		// touched.
		db.delete(TABLE_CONTESTS, null, null);
		db.close();
	}

	// Getting contests Count
	public int getContestsCount() {
		// Count comes from loading every row into a cursor and reading its size, not from a COUNT
		// query.
		String countQuery = "SELECT  * FROM " + TABLE_CONTESTS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

}
