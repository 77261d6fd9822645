/*
 * Boots the tab activity under Robolectric with the local backend server running, then prints the
 * tabs, the fragment in R.id.content, every visible text, the player bar's visibility and the
 * service class held by the app, and writes a PNG of the drawn window. The server is started
 * before the activity is built and is stopped only after the picture has been written.
 */
package de.valvovel.dbelbeelster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command (see README): launches TabContainer under Robolectric, the app's host here,
 * with the backend stand-in serving, prints what the screen shows and saves a picture of it.
 * The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start(BackendServer.dataFolder());
		TabContainer activity = Robolectric.buildActivity(TabContainer.class).setup().get();
		// Runs the work already posted to the main looper, so the report reads the screen after
		// setup's pending tasks rather than partway through them.
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = activity.getSupportActionBar();
		// A tab is marked when its index equals the selected navigation index, so at most one line
		// carries "(selected)".
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab: " + bar.getTabAt(i).getText()
					+ (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
		}
		// If no fragment sits in R.id.content, findFragmentById returns null and getClass throws,
		// which ends the run.
		System.out.println("Screen: " + activity.getSupportFragmentManager()
				.findFragmentById(R.id.content).getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		System.out.println("Player bar shown: "
				+ (activity.findViewById(R.id.playerBarContainer).getVisibility() == View.VISIBLE));
		System.out.println("Location service started: " + activity.app.service.getClassName());

		// The bitmap takes the decor view's laid-out size, so setup() must already have laid out
		// the window; a zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, so a target folder must exist there, or
		// the FileOutputStream constructor throws.
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: " + file.getAbsolutePath());
		BackendServer.stop();
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
	 * with its whole subtree, so text inside a hidden parent is never printed, and empty TextViews
	 * print nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
