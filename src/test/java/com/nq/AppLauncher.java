package com.nq;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nq.activity.HomeLandingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would: the Application, then the launcher activity. Prints what
 * the screen shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// The device: 2 GiB of memory, 1.2 GiB in use.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// << 20 turns MiB into bytes: 2048 MiB total, 800 MiB free.
		memory.totalMem = 2048L << 20;
		memory.availMem = 800L << 20;
		// Set before the activity is built so the values are in place when it first reads them.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		HomeLandingPage home = Robolectric.buildActivity(HomeLandingPage.class).setup().get();
		// This runs posted work, so layout and posted updates finish before anything is read.
		ShadowLooper.idleMainLooper();
		View content = home.findViewById(android.R.id.content);
		// The content must be laid out; createBitmap throws on a zero width or height.
		Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		System.out.println("Title: " + home.getActionBar().getTitle());
		printTexts(content);
		content.draw(new Canvas(picture));
		// The path is relative to the working directory, and opening it fails if target/ does not
		// exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality argument is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}

	/** Prints the visible texts; a view's slide-in animation is shown as ended. */
	private static void printTexts(View view) {
		view.clearAnimation();
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
