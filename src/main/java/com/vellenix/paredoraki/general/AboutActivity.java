/*
 * Shows the about screen without a title bar and fills its TextView with the raw about resource,
 * which inputStreamToString reads as UTF-8 text.
 */
package com.vellenix.paredoraki.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.vellenix.paredoraki.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which comes two lines later;
		// Android rejects them once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.about);
		try {
			TextView helpText = (TextView) this.findViewById(R.id.TextView_HelpText);
			String strFile = inputStreamToString();
			helpText.setText(strFile);
		} catch (Exception e) {
			// the text stays empty if the resource can't be read
		}
	}

	/**
	 * Reads line by line and appends "\n" after each line, so a resource holding "a\r\nb" comes
	 * back as "a\nb\n".
	 */
	public String inputStreamToString() throws IOException {
		StringBuffer strBuf = new StringBuffer();
		BufferedReader bufferreader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.about), "UTF-8"));
		String strLine;

		while ((strLine = bufferreader.readLine()) != null) {
			strBuf.append(strLine + "\n");
		}
		bufferreader.close();
		return strBuf.toString();
	}

}
