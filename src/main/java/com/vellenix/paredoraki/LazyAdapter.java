/*
 * Turns a list of string maps keyed by Attributes constants into list_row views. getView reuses
 * the recycled row when the ListView passes one, fills its three text views and asks one shared
 * ImageLoader for the picture. The item id is simply the position, and getItem and
 * getItemAttribute return the same map.
 */
package com.vellenix.paredoraki;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenix.paredoraki.general.Attributes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the contests list, one per map of CreateViewForContests: header, small description,
 * expiry date and the small image, which ImageLoader fetches lazily.
 */
public class LazyAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so its later changes show in the rows.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;
	/**
	 * One loader for all rows, so an image cached for one row is reused for any later row with the
	 * same URL without downloading again.
	 */
	private final ImageLoader imageLoader = new ImageLoader();

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.inflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return getItemAttribute(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public HashMap<String, String> getItemAttribute(int position) {
		return data.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// With attachToRoot false the row gets its layout params from the parent but is not added
		// to it, since the ListView adds rows itself.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.list_row, parent, false);
		HashMap<String, String> contest = data.get(position);
		((TextView) row.findViewById(R.id.header)).setText(contest.get(Attributes.HEADER));
		((TextView) row.findViewById(R.id.description)).setText(contest.get(Attributes.DESCRIPTION));
		((TextView) row.findViewById(R.id.expires)).setText(contest.get(Attributes.EXPIRES));
		// This must run for recycled rows too, because displayImage retags the image view and
		// replaces the old row's picture; a map without the key gives a null URL, which leaves the
		// placeholder.
		imageLoader.displayImage(contest.get(Attributes.IMAGE_URL), (ImageView) row.findViewById(R.id.list_image));
		return row;
	}
}
