/*
 * Shows the help screen with its normal title bar and fills its TextView with the raw quizhelp
 * resource, read as UTF-8 text by inputStreamToString.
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

public class Help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This request has to come before setContentView on the next step, because features cannot
		// be requested once content is set.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.help);
		try {
			TextView helpText = (TextView) this.findViewById(R.id.TextView_HelpText);
			String strFile = inputStreamToString();
			helpText.setText(strFile);
		} catch (Exception e) {
			// the text stays empty if the resource can't be read
		}
	}

	/**
	 * Each line gets a trailing "\n", so the result ends with a newline unless the resource is
	 * empty, in which case an empty string is returned.
	 */
	public String inputStreamToString() throws IOException {
		StringBuffer strBuf = new StringBuffer();
		BufferedReader bufferreader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.quizhelp),
				"UTF-8"));
		String strLine;

		while ((strLine = bufferreader.readLine()) != null) {
			strBuf.append(strLine + "\n");
		}
		bufferreader.close();
		return strBuf.toString();
	}

}
