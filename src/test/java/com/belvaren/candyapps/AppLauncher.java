package com.belvaren.candyapps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvaren.candyapps.ui.AppsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app. Starts the stand-in API server and the launcher screen,
 * waits until the screen's requests are answered, prints the texts on screen and writes
 * target/screens/main.png. Run with: mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void start() throws IOException {
		System.out.println("API server stand-in: " + System.getProperty("candyapps.server"));
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// requests begin here.
		Activity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		// The main screen's own requests: the categories bundle, then the first apps page.
		waitForRequest("apps/filter", 1);
		// Lets answers still in flight reach the screen before its texts are read.
		settle();
		View root = main.getWindow().getDecorView();
		System.out.println("Main screen: " + texts(root));
		System.out.println("Requests: " + server.requests().size());
		screenshot(root, "main");
	}

	static void screenshot(View root, String name) throws IOException {
		// The root must have been laid out: Bitmap.createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists, which is fine here.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		try {
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screenshot: target/screens/" + name + ".png");
	}
}
