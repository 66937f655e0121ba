/*
 * Drives DetailsActivity through Robolectric with hand-built touch events, key events and button
 * clicks, then checks the pager, the shared banner and what reached Robolectric's shadows: saved
 * files, toasts, dialogs, started intents and the wallpaper. Pictures download on real background
 * threads, so tests that need them poll with waitFor, which keeps draining the main looper until a
 * condition holds. Every activity goes through setup so that pauseStarted can pause it after the
 * test, and every synthetic MotionEvent takes its time from the shared time field.
 */
package kms.gallery.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kms.online.images.ImageItem;
import kms.touchgallery.TouchImageView;
import kms.wellwishes.AdManager;
import kms.wellwishes.NoInternetActivity;
import kms.wellwishes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs through DetailsActivity, against the stub server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest
{
	/**
	 * Event time of the last synthetic MotionEvent; each one adds 20 ms, so gesture detectors see
	 * the events in order and close together.
	 */
	long time;
	/** The banner is one view that each resumed activity holds, so each test pauses its own. */
	static ArrayList<ActivityController> started = new ArrayList<>();

	@After
	public void pauseStarted()
	{
		for (ActivityController controller : started)
		{
			controller.pause();
		}
		// The list is static, so clearing it keeps one test's controllers from being paused again
		// after the next test.
		started.clear();
	}

	static <T extends Activity> T setup(Class<T> type, Intent intent)
	{
		// setup runs create through resume and makes the activity visible, so the returned
		// activity already has its pager and banner in place.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms for up to 10 seconds; each round idles the main looper so results
		// posted by background tasks are delivered before the condition is checked again.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ArrayList items(String... images)
	{
		ArrayList items = new ArrayList();
		for (String image : images)
		{
			items.add(new ImageItem(image, "", 0, ""));
		}
		return items;
	}

	static DetailsActivity start(Intent intent) throws InterruptedException
	{
		DetailsActivity activity = setup(DetailsActivity.class, intent);
		// The current page's view holds a drawable only once its picture has downloaded and been
		// set, so callers start from a shown picture.
		waitFor(() -> activity.pager.currentImageView.getDrawable() != null);
		return activity;
	}

	/** The two flowers, as a caller passes a category's list. */
	static DetailsActivity startFlowers() throws InterruptedException
	{
		return start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putParcelableArrayListExtra("imageData", items("flowers/marigold.png", "flowers/rose.png"))
				.putExtra("categoryCode", "flowers"));
	}

	MotionEvent touch(int action, float... xy)
	{
		// xy holds one x, y pair per pointer; touch(ACTION_MOVE, 20, 150, 300, 150) gives pointer
		// 0 at (20, 150) and pointer 1 at (300, 150).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger drags along the given x positions at height 150. */
	void drag(View view, float... xs)
	{
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, xs[0], 150));
		for (int i = 1; i < xs.length; i++)
		{
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, xs[i], 150));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xs[xs.length - 1], 150));
	}

	/** A second finger spreads away from a first one that stays still. */
	void pinchOut(View view)
	{
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 150));
		// Pointer index 1 in the action bits marks the second finger as the one going down, at x
		// 200, 180 pixels from the first.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 200, 150));
		// Eight moves take the second finger from 230 to 300, so the fingers' distance grows from
		// 180 to 280 and the detector reports factors above 1.
		for (int x = 230; x <= 300; x += 10)
		{
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 150, x, 150));
		}
		// The second finger lifts first, so TouchImageView keeps tracking pointer 0, the finger
		// that stays at x 20.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 300, 150));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 150));
	}

	static void pressBack(DetailsActivity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseShowsTheServersFirstPageWithItsPictures() throws Exception
	{
		// With no intent there is no list passed in and the activity fetches the first page
		// itself, so the count of 7 comes from the stub server.
		DetailsActivity activity = setup(DetailsActivity.class, null);

		assertEquals(7, activity.adapter.getCount());
		assertEquals("diwali/diya.png", ((ImageItem) activity.images.get(0)).getImage());
		ProgressBar spinner = (ProgressBar) ((View) activity.pager.currentImageView.getParent()).findViewById(R.id.progressBar1);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals(240, ((BitmapDrawable) activity.pager.currentImageView.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void prevAndNextMoveThePagerAndHideAtTheEnds() throws Exception
	{
		DetailsActivity activity = startFlowers();
		assertEquals(View.GONE, activity.prevButton.getVisibility());
		assertEquals(View.VISIBLE, activity.nextButton.getVisibility());

		activity.nextButton.performClick();
		assertEquals(1, activity.pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.prevButton.getVisibility());
		assertEquals(View.GONE, activity.nextButton.getVisibility());

		activity.prevButton.performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		// A page change can start a fetch; waiting for it to end keeps its result from arriving
		// during a later test.
		waitFor(() -> !activity.loading);
	}

	@Test
	public void loadMoreAppendsOnlyUnseenItemsUntilNothingNewComes() throws Exception
	{
		DetailsActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putParcelableArrayListExtra("imageData", items("diwali/diya.png", "diwali/lamp.png"))
				.putExtra("categoryCode", "diwali"));
		// Three per fetch, so page 1 of diwali overlaps the two items already shown.
		activity.pageSize = 3;

		// Page 1 of diwali holds the two shown and lotus.
		activity.nextButton.performClick();
		// Reaching the last item fetched page 1; only lotus was new, so the list grew from 2 to 3
		// and next stays shown.
		waitFor(() -> !activity.loading);
		assertEquals(3, activity.adapter.getCount());
		assertEquals("diwali/lotus.png", ((ImageItem) activity.images.get(2)).getImage());
		assertEquals(View.VISIBLE, activity.nextButton.getVisibility());

		// Page 2 at three per page is empty, so the count stays 3 and hasMore turns false.
		activity.nextButton.performClick();
		waitFor(() -> !activity.loading);
		assertEquals(3, activity.adapter.getCount());
		assertFalse(activity.hasMore);

		// With hasMore false, returning to the last item starts no further fetch, so loading is
		// false straight after the click.
		activity.prevButton.performClick();
		activity.nextButton.performClick();
		assertFalse(activity.loading);
	}

	@Test
	public void theBannerIsInAdLayoutOnlyWhileResumed() throws Exception
	{
		DetailsActivity activity = startFlowers();
		ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
		assertSame(AdManager.adLayout, adLayout.getChildAt(0));

		// Taking the controller out of started pauses it here and keeps pauseStarted from pausing
		// it a second time.
		started.remove(0).pause();
		assertEquals(0, adLayout.getChildCount());
	}

	@Test
	public void saveWritesTheJpegUnderRangoliGallery() throws Exception
	{
		DetailsActivity activity = startFlowers();
		// The saved name is the last part of the image path, marigold.png, in RangoliGallery under
		// external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "RangoliGallery/marigold.png");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.saveButton.performClick();
		assertFalse(saved.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.saveButton.performClick();
		// Once mounted, the click writes the file, passes its path to the media scanner and
		// confirms with a toast.
		assertTrue(saved.length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
		assertEquals("Image Saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesThenSendsTheFile() throws Exception
	{
		DetailsActivity activity = startFlowers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		activity.shareButton.performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(Environment.getExternalStorageDirectory(), "RangoliGallery/marigold.png");
		// The stream is a file Uri of the saved copy, and the file exists afterwards, so sharing
		// saved it before sending.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.exists());
	}

	@Test
	public void wallpaperAsksThenSetsThePicture() throws Exception
	{
		DetailsActivity activity = startFlowers();
		Bitmap shown = ((BitmapDrawable) activity.pager.currentImageView.getDrawable()).getBitmap();

		activity.wallpaperButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to set this image as Wallpaper?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(shown, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("Wallpaper set Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageDataComesThroughTheParcelAndIndexOpensItsPage() throws Exception
	{
		ArrayList passed = items("diwali/peacock/blue.png", "diwali/peacock/green.png");
		((ImageItem) passed.get(0)).children.add(new ImageItem(3, "diwali/diya.png", "diwali", 1, 1, "diwali"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putParcelableArrayListExtra("imageData", passed).putExtra("categoryCode", "peacock").putExtra("index", 1);
		// Writing the whole intent to a Parcel, rewinding and reading it back through
		// Intent.CREATOR runs ImageItem's parcel code, nested children included.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		DetailsActivity activity = start(Intent.CREATOR.createFromParcel(parcel));

		assertEquals(1, activity.pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.prevButton.getVisibility());
		ImageItem first = (ImageItem) activity.images.get(0);
		assertEquals("diwali/peacock/blue.png", first.getImage());
		ImageItem child = (ImageItem) first.children.get(0);
		assertEquals("diwali/diya.png", child.getImage());
		assertEquals("diwali", child.code);
		assertEquals(1, child.childCount);
		waitFor(() -> !activity.loading);
	}

	@Test
	public void pinchZoomsAndBackUndoesTheZoomBeforeLeaving() throws Exception
	{
		DetailsActivity activity = startFlowers();
		TouchImageView image = activity.pager.currentImageView;

		// The pinch goes to the pager, which passes it to the current page's TouchImageView.
		pinchOut(activity.pager);
		assertTrue(image.isZoomed());
		assertFalse(image.canPagerScroll());

		// The first back only returns a zoomed picture to fitted and keeps the activity open; the
		// second finishes it.
		pressBack(activity);
		assertFalse(image.isZoomed());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aZoomedPictureDragsToItsEdgeAndThenThePagerSwipes() throws Exception
	{
		DetailsActivity activity = startFlowers();
		TouchImageView image = activity.pager.currentImageView;
		// The pinch leaves the picture wider than the view, with part of it beyond the right edge.
		pinchOut(activity.pager);
		assertFalse(image.atRightEdge);

		// Moving the finger left 250 pixels in three steps pans the picture until keepInBounds
		// stops its right side at the view's edge, while the pager stays on page 0.
		drag(activity.pager, 250, 150, 50, 0);
		assertTrue(image.atRightEdge);
		assertFalse(image.atLeftEdge);
		assertEquals(0, activity.pager.getCurrentItem());

		// With the right edge reached, a further leftward drag goes to the pager, which turns to
		// page 1.
		drag(activity.pager, 250, 200, 100, 20);
		assertEquals(1, activity.pager.getCurrentItem());
		waitFor(() -> !activity.loading);
	}

	@Test
	public void aTapReachesTheItemClickListenerAndAMoveDoesNot() throws Exception
	{
		DetailsActivity activity = startFlowers();
		ArrayList taps = new ArrayList();
		activity.pager.setOnItemClickListener((view, pos) -> taps.add(view));

		// Of a 5-pixel and a 6-pixel move exactly one may count as a tap, which places the pager's
		// tap limit between the two.
		drag(activity.pager, 100, 105);
		drag(activity.pager, 100, 106);

		assertEquals(1, taps.size());
		assertSame(activity.pager.currentImageView, taps.get(0));
	}

	@Test
	public void offlineOpensNoInternetActivityAndFinishes() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

		DetailsActivity activity = setup(DetailsActivity.class, null);

		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
		NoInternetActivity noInternet = setup(NoInternetActivity.class, next);
		assertEquals(context.getString(R.string.no_internet),
				((TextView) ((ViewGroup) noInternet.findViewById(android.R.id.content)).getChildAt(0))
						.getText().toString());
	}
}
