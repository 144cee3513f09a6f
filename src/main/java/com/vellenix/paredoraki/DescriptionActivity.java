/*
 * Builds the detail screen once in onCreate from the four string extras of its starting intent:
 * header and description go straight into their text views, the image URL goes to a fresh
 * ImageLoader, and "url" is read only when the link view is tapped.
 */
package com.vellenix.paredoraki;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Detail of one contest: its header, big image and big description, and a button that opens its
 * page in the browser. CreateViewForContests passes url, imageUrl, header and description.
 */
public class DescriptionActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);

		// The intent must carry extras, or getExtras() gives null and the next line throws; the
		// bundle is final so the click listener below can still read it after onCreate returns.
		final Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.header)).setText(extras.getString("header"));
		((TextView) findViewById(R.id.description)).setText(extras.getString("description"));
		// This loader is a new instance, so its cache is not shared with LazyAdapter's and the big
		// image is always downloaded once here.
		new ImageLoader().displayImage(extras.getString("imageUrl"), (ImageView) findViewById(R.id.image));

		findViewById(R.id.link).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("url"))));
			}
		});
	}
}
