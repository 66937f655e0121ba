/*
 * Builds an exit prompt that can show a remote ad banner or update banner. startFetch runs loadAds
 * on a background thread. loadAds queries the server with the app's package name and version code.
 * It then either flags an update and preloads the app's own update banner, or fills the static
 * adPackages list and preloads banners one after another through BannerCallback. showDialog later
 * picks the update banner or a random ad package and shows its cached image in a full-width view
 * if the image loads at once; otherwise it falls back to a plain text prompt. The ad list and the
 * update flags are static, so every instance shares them.
 */
package kms.online.exitad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {

	// Properties
	Context context;
	/**
	 * Static list of ad package names. It stays null until loadAds succeeds on the no-update path,
	 * and BannerCallback walks it through index.
	 */
	static List adPackages;
	static String macAddress = "";
	/**
	 * When false, packages already installed on the device are left out of adPackages.
	 */
	public static boolean includeInstalled = false;
	static boolean updateAvailable = false;
	static boolean updateNecessary = false;
	/**
	 * BannerCallback opens the dialog by itself once a banner arrives only if this and
	 * updateNecessary are both true.
	 */
	public static boolean autoShow = true;
	String currentPackage = "";
	RelativeLayout layout;
	ScaledImageView adView;
	private AlertDialog alertDialog;
	/**
	 * Position in adPackages of the banner being preloaded; BannerCallback increments it after
	 * each image.
	 */
	int index = 0;
	private BitmapCallback imageListener = new BannerCallback(this);


	/**
	 * Standard Constuctor For Exit Ad Dialog
	 */
	public ExitDialog(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Initilize form controls and variables
	 */
	private void init(Context context) {
		this.context = context;
		// Setup Project Layout for Display
		layout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(rlp);

		// Setup Ad View with full width image
		adView = new ScaledImageView(this.context);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(rlp2);
		layout.addView(adView);

		// One AlertDialog, reused by showDialog. Its Exit button closes the app, and the title,
		// message, view and negative button are set on each call.
		alertDialog = new AlertDialog.Builder(this.context)
		    		.setIcon(null)
					.setPositiveButton("Exit", new ExitClickListener(this))
					.create();

		macAddress = getMacAddress();
	}

	/**
	 * Is an app installed on Phone with supplied package name
	 * 
	 * @param packageName
	 */

	private boolean isInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Returns the Wi-Fi MAC address.
	 * 
	 * @return mac address or null
	 */
	private String getMacAddress() {
		// Any exception, such as a missing Wi-Fi service, leaves the result null.
		String macAdress = null;
		try {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			macAdress = info.getMacAddress();

		} catch (Exception ex) { // eat exceptions
		}
		return macAdress;
	}


	/**
	 * Load the banner image of the given package using an async request
	 */
	void showBanner(String packageName) {

		String type = "ad_banner";
        // Only the app's own package name selects the update banner.
        if(!context.getPackageName().equals(packageName))
            type="ad_banner";
        else{
            type="update_banner";
        }



		// Dots become underscores for both the image path and the cache file name; for example,
		// com.a.b with an ad banner gives the file com_a_b_ad_banner.
		packageName = packageName.replace(".", "_");
		String url = "http://www.adserver.example/onlineimages/img/get/"
				+ packageName + "_" + type + ".png";

		// Get device width
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The current display width in pixels is appended as a width path segment.
		url += "/width/" + display.getWidth();

		BitmapLoader task = new BitmapLoader(url, packageName + "_" + type,
				context);
		task.setListener(imageListener);
		// The result is ignored, since the banner is only being preloaded. On a cache hit the
		// listener runs inside this call, so already cached banners chain recursively through
		// BannerCallback.
		task.getBitmap();
	}

	/**
	 * Download parse and load ads data from REST apis using thread
	 */
	public void startFetch() {
		Log.i("ExitDialog", "ExitDialog:");
		(new Thread(new FetchAdsRunnable(this))).start();
	}

	/**
	 * Display Dialog with ad
	 */
	public void showDialog(String packageName) {
		// Load A Random Ad iamge on ad view

		boolean showDefault = true;
		// An image is tried only when an update exists or there is at least one ad package;
		// updateAvailable takes priority over the ad list.
		if (adPackages != null && adPackages.size() > 0 || updateAvailable) {

			if (updateAvailable)
				currentPackage = context.getPackageName();
			else {
				Random rand = new Random();

				currentPackage = (String) adPackages.get(rand
						.nextInt(adPackages.size()));
			}

			String url = "http://www.adserver.example/android_ad/package/"
					+ currentPackage.replace(".", "_");


            String type="ad_banner";
            // Underscores are turned back into dots before comparing with the app's own package
            // name.
            if(!context.getPackageName().equals(currentPackage.replace("_",".")))
                type="ad_banner";
            else{
                type="update_banner";
            }


			// The cache file name matches the one showBanner uses, so a preloaded banner is read
			// from disk. On a miss, the download only starts in the background and this call shows
			// the text prompt.
			BitmapLoader loader = new BitmapLoader(
					url + "/" + type,
					currentPackage.replace(".", "_") + "_" + type, context);
			Bitmap bmp = loader.getBitmap();

			if (bmp != null) {
				adView.setImageBitmap(bmp);
				adView.setOnClickListener(new AdClickListener(this));
				alertDialog.setTitle(null);
				alertDialog.setView(layout, 0, 0, 0, 0);

				showDefault = false;
			}
		}

		// Show default exit dialog
		if (showDefault) {
			alertDialog.setTitle("Exit?");
			alertDialog.setMessage("What you want to do?");
		}

		// Set Rate button if update is not compulsory
		if (updateNecessary)
			alertDialog.setCancelable(false);
		else
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Rate App",
					new RateClickListener(this));

		// Show
		alertDialog.show();
	}

	/**
	 * Load Ads from REST apis
	 */
	void loadAds() {
		try {
			HttpGet httpget = new HttpGet(
					"http://www.adserver.example/onlineimages/api/getads/"
							+ context.getPackageName()
							+ "/"
							+ context.getPackageManager().getPackageInfo(
									context.getPackageName(), 0).versionCode);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity resEntity = response.getEntity();

			InputStream is = resEntity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			Log.i("ExitDialog", "returnadlib:" + sb.toString());

			// 1. parse the data, it is JSON format
			JSONObject jsonRootObject = new JSONObject(sb.toString());
			// The server's version code. If it is greater than the installed version code, an
			// update is available.
			int curVersion = jsonRootObject.getInt("curVersion");

			int curAppVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			if (curAppVersion < curVersion)
			{
				updateAvailable = true;
				// The JSON key is read exactly as spelled here; if the key is missing, getBoolean
				// throws a JSONException that the catch below only logs.
				updateNecessary = jsonRootObject.getBoolean("updateNecessory");

				// Load the update banner
				showBanner(context.getPackageName());
			} else {
				// A new list replaces any earlier one, so repeated fetches don't accumulate
				// packages.
				adPackages = new ArrayList();
				JSONArray jsonArray = new JSONArray(
						jsonRootObject.getString("adPackages"));

				// A name is kept unless it is installed while includeInstalled is false. If none
				// are kept, the following get(0) throws IndexOutOfBoundsException, which only
				// FetchAdsRunnable's catch handles.
				for (int i = 0; i < jsonArray.length(); i++) {
					boolean installed = isInstalled(jsonArray.getString(i));
					if (includeInstalled || !installed)
						adPackages.add(jsonArray.getString(i));
				}

				// Load all ad's in async request
				showBanner((String) adPackages.get(0));
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
