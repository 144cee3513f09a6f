/*
 * A plain mutable holder for one contest, with a getter and setter for each field. Nothing is
 * checked or converted. Unset strings stay null and unset ints stay 0, which DatabaseHandler
 * accepts, as the tests show when they store a contest with only sid and header set.
 */
package com.vellenix.paredoraki.database;

/**
 * One contest as DatabaseHandler stores it and CreateViewForContests lists it.
 */
public class Contests {
	private int id;
	/**
	 * sid is the contest number that the tests store and that DatabaseHandler.getMaxSidForContests
	 * returns the highest of; id is separate from it.
	 */
	private int sid;
	private String header;
	private String description;
	private String imageUrl;
	private String linkUrl;
	/**
	 * date is free text; no format is enforced here.
	 */
	private String date;
	/**
	 * decription_big and imageUrl_big feed the detail screen; the tests check that both round-trip
	 * through DatabaseHandler unchanged.
	 */
	private String decription_big;
	private String imageUrl_big;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public int getSid() { return sid; }
	public void setSid(int sid) { this.sid = sid; }

	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

	public String getLinkUrl() { return linkUrl; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getDecription_big() { return decription_big; }
	public void setDecription_big(String decription_big) { this.decription_big = decription_big; }

	public String getImageUrl_big() { return imageUrl_big; }
	public void setImageUrl_big(String imageUrl_big) { this.imageUrl_big = imageUrl_big; }
}
