/*
 * Finds the launcher activity through the package manager instead of naming a class, so the test
 * follows whatever the manifest declares, and waits with AppTest.waitFor until the login form is
 * visible. It then lays out and draws the whole window at a fixed 480x800 into an ARGB bitmap,
 * writes that as PNG and walks the view tree to print what a user would read. Native graphics mode
 * makes the drawing produce real pixels.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend stand-in, then the manifest's launcher activity with the launcher
 * intent, until its login form shows; saves target/screens/first_screen.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		// setup runs create, start and resume; visible attaches the window, which drawing the
		// decor view needs.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		View login = activity.findViewById(R.id.loginXML);
		waitFor(() -> login.getVisibility() == View.VISIBLE);

		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to the bitmap's 480x800, whatever window size
		// Robolectric reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/first_screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + launcher.getSimpleName() + " saved to " + png.getPath());
		printTexts(root);
		assertEquals(View.VISIBLE, login.getVisibility());
	}

	/**
	 * Recurses only into visible groups, so a visible text inside a hidden parent is not printed.
	 * An empty text prints its hint in brackets, and a null hint prints [null].
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
