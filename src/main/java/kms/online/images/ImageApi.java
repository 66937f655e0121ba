/*
 * Static helpers for a JSON image service. fetchApi builds the endpoint URL, checks connectivity
 * and makes a blocking GET through executeGet. getImages and getCategories parse the returned text
 * into ImageItem objects. Categories arrive as a flat array and are built into a tree by attaching
 * each non-root entry under its parent with addChild. The static flags are shared: enabled turns
 * off all requests, and ready is false while a request runs or after one fails.
 */
package kms.online.images;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageApi {

	private static String baseUrl = "http://www.adserver.example/onlineimages/api/";
	public static boolean enabled = true;
	public static boolean ready = true;

	public static String fetchApi(Context context, String apiName) {
		if (!enabled) {
			return "";
		}

		String serviceUrl = baseUrl + apiName;
		Log.d("service url", serviceUrl);
		String returnString = "";
		// ready stays false if the device is offline or the request throws; only a completed GET
		// sets it back to true.
		ready = false;

		if (isOnline(context)) {
			try {
				// Above Gingerbread, the thread policy is set to permit everything, so the
				// blocking network call is not flagged by StrictMode when it runs on the main
				// thread.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}

				try {

					HttpGet get = new HttpGet(serviceUrl);

					returnString = executeGet(context, get);
					ready = true;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the exception message is returned in place of data, and the
					// callers then parse that text as JSON.
					returnString = e.getMessage();

				}
			} catch (Exception ex) {
				Log.e("Sync", "Run:" + ex.toString());
			}
		}

		return returnString;
	}

	public static String executeGet(Context context, HttpGet get) {
		if (!isOnline(context)) {
			return "";
		}

		String result = "";
		InputStream is = null;
		try {
			try {
				HttpClient httpclient = new DefaultHttpClient();

				// Set timeouts
				HttpParams params = httpclient.getParams();
				// Both the connect timeout and the read timeout are 5000 ms.
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 5000);
				is = httpclient.execute(get).getEntity().getContent();
			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
				throw new Exception(e);
			}
			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result " + e.toString());
				throw new Exception(e);
			}
		} catch (Exception o) {
			// Pass the failure on to the caller without declaring it
			throw ImageApi.<RuntimeException>sneakyThrow(o);
		}

		return result;
	}

	public static ArrayList getImages(Context context, String categoryCode,
			int pageNumber, int noOfImages) {
		Log.d("adlib", "adliblog:getimages code" + categoryCode);

		ArrayList items = new ArrayList();
		try {
			String apiName = "getimages/" + context.getPackageName() + "/"
					+ categoryCode + "/" + pageNumber + "/" + noOfImages;
			// When the request is disabled or offline, an empty string comes back; the JSONArray
			// constructor then throws JSONException, and the result is an empty list.
			String returnString = fetchApi(context, apiName);
			// 1. parse the data, it is JSON format
			JSONArray jsonArray = new JSONArray(returnString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				// Only the image field is read; name and code are empty and type is 0.
				items.add(new ImageItem(object.getString("image"), "", 0, ""));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;

	}

	/**
	 * Searches depth-first for an item whose id equals parent and adds the category to its
	 * children. A child that comes before its parent in the array finds no match and is dropped.
	 */
	static void addChild(ArrayList categories, ImageItem category, int parent) {
		for (int i = 0; i < categories.size(); i++) {
			if (((ImageItem) categories.get(i)).id == parent) {
				((ImageItem) categories.get(i)).children.add(category);
				break;
			} else if (((ImageItem) categories.get(i)).children.size() > 0)
				addChild(((ImageItem) categories.get(i)).children, category,
						parent);

		}
	}

	public static boolean isOnline(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any network in the CONNECTED state counts as online.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static ArrayList getCategories(Context context) {
		ArrayList items = new ArrayList();

		try {
			String apiName = "getcategories/" + context.getPackageName()
					+ "/all_child";
			String returnString = fetchApi(context, apiName);
			// 1. parse the data, it is JSON format
			JSONArray jsonArray = new JSONArray(returnString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				ImageItem category = new ImageItem(object.getInt("Id"),
						object.getString("Image"), object.getString("Name"), 1,
						object.getInt("ChildCount"), object.getString("Code"));
				// Parent 0 marks a top-level category.
				if (object.getInt("Parent") == 0)
					items.add(category);
				else
					addChild(items, category, object.getInt("Parent"));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
