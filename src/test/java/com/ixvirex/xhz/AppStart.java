/*
 * Boots the app the way the launcher would, on a 360 by 640 dp screen with native graphics so that
 * drawing yields real pixels. It then writes what was drawn to a PNG and prints the visible texts.
 */
package com.ixvirex.xhz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity that the manifest names, as Android would, with the
 * stand-in backend running, lets it run for 2 s, saves target/screen.png and prints the texts shown.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The launch intent names the activity that the manifest marks as the launcher; its class
		// is loaded by name and started with that same intent.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		// Advances the main looper's clock by two seconds, running any work posted with a delay up
		// to then, so the screen captured is the one shown after that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so setup must have run layout first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getName() + "; screen saved to " + file.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * Walks the tree depth first and skips a whole subtree once a view is not VISIBLE, so children
	 * of a hidden group are never printed. Buttons are TextViews, so their labels are printed too,
	 * while empty texts are left out.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
