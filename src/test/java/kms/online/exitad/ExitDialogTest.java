/*
 * Exercises ExitDialog's static fetch state, its banner cache in the app's files folder and the
 * dialogs it shows, through Robolectric. Each test starts with cleared static fields and a fresh
 * activity on which com.example.kolam is installed, so the install filter has one package to drop.
 * Fetches run in the background, so waitFor idles the main looper until cached banner files appear
 * and BitmapLoader stops loading.
 */
package kms.online.exitad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ExitDialog as a caller uses it, against the ad stand-in of stubs/ (stubs/ads.properties lists
 * com.example.rangoli and com.example.kolam, and announces version 1 as a necessary update).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest
{
	Activity activity;

	@Before
	public void fresh()
	{
		// The dialog keeps what it fetched in static fields, as for one run of an app.
		ExitDialog.adPackages = null;
		ExitDialog.updateAvailable = false;
		ExitDialog.updateNecessary = false;
		ExitDialog.includeInstalled = false;
		// A fresh activity per test, whose package manager then gets kolam installed.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo kolam = new PackageInfo();
		kolam.packageName = "com.example.kolam";
		shadowOf(activity.getPackageManager()).installPackage(kolam);
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted work
	 * runs.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	File cached(String name)
	{
		// Banners the dialog caches live in the activity's private files folder under these names.
		return activity.getFileStreamPath(name);
	}

	ExitDialog fetched() throws InterruptedException
	{
		ExitDialog dialog = new ExitDialog(activity);
		dialog.startFetch();
		// Ready once rangoli's banner file exists and no bitmap load is still running.
		waitFor(() -> cached("com_example_rangoli_ad_banner").exists() && !BitmapLoader.loading);
		return dialog;
	}

	@Test
	public void startFetchCachesTheBannersOfPackagesNotInstalled() throws Exception
	{
		fetched();
		// kolam is installed, so only rangoli is kept.
		assertEquals(1, ExitDialog.adPackages.size());
		assertFalse(cached("com_example_kolam_ad_banner").exists());

		// With includeInstalled set, a new fetch keeps kolam too and caches its banner.
		ExitDialog.includeInstalled = true;
		new ExitDialog(activity).startFetch();
		waitFor(() -> cached("com_example_kolam_ad_banner").exists());
		assertEquals(2, ExitDialog.adPackages.size());
	}

	@Test
	public void showDialogShowsACachedBannerThatOpensItsStorePage() throws Exception
	{
		ExitDialog dialog = fetched();

		dialog.showDialog("");

		// With rangoli's banner cached, the dialog shows it, and a click on it opens rangoli's
		// store page.
		assertNotNull(dialog.adView.getDrawable());
		dialog.adView.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.rangoli", store.getDataString());
	}

	@Test
	public void withoutABannerItAsksExitAndRateOpensThisAppsStorePage() throws Exception
	{
		ExitDialog dialog = new ExitDialog(activity);
		// The banner view is measured before it holds a banner, as a plain ImageView.
		dialog.adView.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		assertEquals(480, dialog.adView.getMeasuredWidth());
		dialog.showDialog("");

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(shown).getTitle().toString());
		assertEquals("What you want to do?", shadowOf(shown).getMessage().toString());
		assertTrue(shadowOf(shown).isCancelable());
		// The negative button is the rate button; idling the looper lets its click run before the
		// check.
		shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNecessaryUpdateShowsItsBannerAtOnceWithNoRateButton() throws Exception
	{
		// Version code 0 is below the version 1 that the ad list announces as necessary, so the
		// fetch shows the update dialog by itself.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;

		new ExitDialog(activity).startFetch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertTrue(cached("kms_wellwishes_update_banner").exists());
		// A necessary update cannot be dismissed by cancelling, and its rate button is not shown.
		assertFalse(shadowOf(shown).isCancelable());
		assertNotEquals(View.VISIBLE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
