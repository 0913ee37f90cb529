package com.raldatix.runniiapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the replacement server up, the app launched through its launcher intent, the start-up
 * delay let pass; saves a screenshot of the screen as target/start.png and prints the texts on screen.
 * Run it alone: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.start();
		AccountInfo app = Host.launchApp();
		// the launcher waits 2 s, then loads the code mappings; the sign-in buttons come with the reply
		Host.waitFor("the sign-in screen", () -> app.findViewById(R.id.test).hasOnClickListeners());
		View root = app.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File(System.getProperty("build.dir", "target"), "start.png");
		try (FileOutputStream png = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
		System.out.println("On screen:");
		for (String text : Host.texts(root)) System.out.println("  " + text);
	}
}
