/*
 * Finds the launcher activity in the merged manifest, so the test follows the manifest rather than
 * a hard-coded class. It builds that activity to the visible state, renders its decor view with
 * native graphics and writes the pixels as a PNG. Each step needs the one before it: the bitmap
 * size comes from the laid-out view.
 */
package com.vellenix.paredoraki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, where Robolectric is its host (README: mvn -q test -Dtest=AppStart).
 * It starts the app as Android does, through the manifest's launcher intent, and saves a picture
 * of the screen that it shows under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity; the next line then throws and
		// fails the test.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its window is
		// attached and laid out and the decor view has a real size.
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();

		// createBitmap throws for a zero width or height, so this fails if the screen was never
		// laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The class's NATIVE graphics mode makes this draw real pixels instead of recording calls.
		screen.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality argument is ignored for PNG, which is lossless; the path above is
			// relative to the working directory, the module root under Maven.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; its screen: " + file.getAbsolutePath());
	}
}
