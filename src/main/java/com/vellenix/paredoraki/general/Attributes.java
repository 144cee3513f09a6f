/*
 * Holds shared key strings; several equal DatabaseHandler column names, such as "header", "sid",
 * "small_desc" and "big_desc".
 */
package com.vellenix.paredoraki.general;

public class Attributes {
	public static final String ATTRIBUTES = "attributes";
	public static final String PAMEDORAKI_SERVER = "http://news.example/admin/fetch-news.php";
	/**
	 * Unlike the two final constants above, these fields are not final and can be reassigned while
	 * the app runs.
	 */
	public static String ATTRIBUTES_PERIOD_TIME = "1";
	public static String ATTRIBUTES_PERIOD = "1";
	public static String HEADER = "header";
	public static String DESCRIPTION = "small_desc";
	public static String PERIOD = "1";
	public static String IMAGE_URL = "small_image_url";
	public static String DESCRIPTION_BIG = "big_desc";
	public static String IMAGE_URL_BIG = "big_image_url";
	public static String LINK_URL = "link_url";
	public static String EXPIRES = "expires";
	public static String SID = "sid";

}
