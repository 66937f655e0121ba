/*
 * Starts the launcher activity under Robolectric's native graphics, waits while any ProgressBar in
 * the window is visible, then dumps the view tree to standard output and a PNG screenshot. loading
 * and print both walk the tree recursively from the window's decor view.
 */
package kms.wellwishes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: Robolectric launches the manifest's MAIN/LAUNCHER activity, waits
 * until the shown pages' pictures are in, prints the screen's views and draws it to
 * target/screen.png. The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The launcher entry comes from the manifest through the package manager, so no activity
		// class is named here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Unlike a failing wait, this loop just stops after 10 seconds, so a picture that never
		// loads still gives a screenshot, spinner included.
		for (long end = System.currentTimeMillis() + 10000; loading(screen) && System.currentTimeMillis() < end; Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen, "");
		// Drawing the decor view into an ARGB bitmap of its own size captures the whole window;
		// NATIVE graphics mode makes the drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, so a target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static boolean loading(View view)
	{
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				if (loading(((ViewGroup) view).getChildAt(i)))
					return true;
			}
		}
		// Only the view's own visibility flag is checked, so a visible ProgressBar inside a hidden
		// parent still counts as loading.
		return view instanceof ProgressBar && view.getVisibility() == View.VISIBLE;
	}

	static void print(View view, String indent)
	{
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "");
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			line += " showing " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight();
		System.out.println(line);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
