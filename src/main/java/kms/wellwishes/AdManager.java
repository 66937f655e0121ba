/*
 * Static helpers holding process-wide state: a page cursor per category for fetchImages, the
 * single banner view and a page-change counter. Fetching and the connection check pass through to
 * ImageApi, picture loading goes to an ImageLoadTask, and the two ad methods work locally. Nothing
 * here resets these fields, so they last as long as the class stays loaded.
 */
package kms.wellwishes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kms.online.images.ImageApi;

/**
 * Fetches and shows the gallery's pictures through kms.online.images.
 *
 * The ad network is not rebuilt here: showBannerAd and maybeShowInterstitial are plain stand-ins
 * that show the word Ad in place of a banner and an interstitial.
 */
public class AdManager
{
	/**
	 * An item's image path follows this to give its picture's address.
	 */
	public static String imageBaseUrl = "http://www.adserver.example/onlineimages/images/";
	/**
	 * The placeholder interstitial shows on every this many page changes.
	 */
	static final int PAGE_CHANGES_PER_INTERSTITIAL = 5;

	/**
	 * The banner, made once and moved between activities by DetailsActivity.
	 */
	public static View adLayout;
	/**
	 * Counts maybeShowInterstitial calls from all activities together since the class loaded.
	 */
	static int pageChanges = 0;
	/**
	 * The next page to fetch of each category code; a fetch that brings nothing stays on its page.
	 */
	static HashMap nextPages = new HashMap();

	public static ArrayList fetchImages(Context context, String categoryCode, int count)
	{
		// A category not fetched yet starts at page 1; example: the first flowers call asks for
		// page 1 and, if it returns items, stores 2 as the next page.
		Integer page = (Integer) nextPages.get(categoryCode);
		if (page == null)
		{
			page = 1;
		}
		ArrayList images = ImageApi.getImages(context, categoryCode, page, count);
		// An empty page leaves the cursor as it is, so the next call asks for the same page again.
		if (images.size() > 0)
		{
			nextPages.put(categoryCode, page + 1);
		}
		return images;
	}

	public static boolean isNetworkConnected(Context context)
	{
		return ImageApi.isOnline(context);
	}

	/**
	 * Downloads the picture off the UI thread, sets it on the view, then runs onLoaded.
	 */
	public static void displayImage(ImageView imageView, String url, Context context, Runnable onLoaded)
	{
		new ImageLoadTask(imageView, url, onLoaded).execute();
	}

	public static void showBannerAd(Activity activity)
	{
		// Built only on the first call, with that call's activity as its context; later calls keep
		// the same view.
		if (adLayout == null)
		{
			TextView banner = new TextView(activity);
			banner.setText("Ad");
			banner.setPadding(0, 12, 0, 12);
			banner.setGravity(Gravity.CENTER);
			banner.setBackgroundColor(Color.WHITE);
			banner.setTextColor(Color.BLACK);
			adLayout = banner;
		}
	}

	public static void maybeShowInterstitial(Context context)
	{
		pageChanges++;
		// With 5 per interstitial the toast shows on the 5th, 10th, 15th call and so on.
		if (pageChanges % PAGE_CHANGES_PER_INTERSTITIAL == 0)
		{
			Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
		}
	}
}
