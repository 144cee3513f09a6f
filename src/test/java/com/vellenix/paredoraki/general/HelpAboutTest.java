/*
 * Opens Help and AboutActivity through the intents MenuActivity's buttons send. It checks that
 * each shows the whole of its raw text resource, read here from the source tree and compared
 * character for character.
 */
package com.vellenix.paredoraki.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.vellenix.paredoraki.MenuActivity;
import com.vellenix.paredoraki.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	private static String shownFromMenu(int button, Class<? extends Activity> screen) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Building the screen from the captured intent gives it exactly what the menu sent.
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		// Both layouts use the view id TextView_HelpText.
		return ((TextView) shown.findViewById(R.id.TextView_HelpText)).getText().toString();
	}

	private static String file(String raw) throws Exception {
		StringBuilder text = new StringBuilder();
		// readAllLines drops line endings, so appending "\n" after every line, the last included,
		// means the shown text must use "\n" and end with one; the path is relative to the module
		// root.
		for (String line : Files.readAllLines(Paths.get("src/main/res/raw", raw), StandardCharsets.UTF_8)) {
			text.append(line).append("\n");
		}
		return text.toString();
	}

	@Test
	public void helpAndAboutShowTheirWholeText() throws Exception {
		assertEquals(file("quizhelp"), shownFromMenu(R.id.imagehelp, Help.class));
		assertEquals(file("about"), shownFromMenu(R.id.imageabout, AboutActivity.class));
	}
}
