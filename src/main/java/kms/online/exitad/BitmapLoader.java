/*
 * Gets one image by first decoding a cached copy from the app's private files and, if there is
 * none, downloading it on an AsyncTask background thread. On a cache hit, getBitmap notifies the
 * listener and returns the image at once. On a miss it starts the task and returns null. The
 * background step stores the download in the bitmap field, and the post-execute step writes that
 * field to the file as PNG and then notifies the listener. A static loading flag, shared by all
 * instances, stops a second download from starting while one is running.
 */
package kms.online.exitad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader extends AsyncTask {
	String url;
	String fileName;
	private Context context;
	private Bitmap bitmap;
	/**
	 * Shared by every loader: while any download runs, getBitmap on another loader returns null
	 * without starting a task.
	 */
	static boolean loading = false;
	private BitmapCallback listener;

	public BitmapLoader(String url, String fileName, Context context) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
	}

	private Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url)
					.openConnection();
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				con.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("getBmpFromUrl error: ", e.getMessage().toString());
			return null;
		}
	}

	public Bitmap getBitmap() {
		// If the bitmap is already loaded then no need to load it, return right now
		if (bitmap != null) {
			return bitmap;
		} else {

			// First try to load existing bitmap file from private path
			try {

				FileInputStream fis = context.openFileInput(fileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				bitmap = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				if (bitmap != null) {
					if (listener != null)
						listener.onImageLoaded(bitmap);
					return bitmap;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A cache miss returns null right away; the image arrives later through the listener,
			// after the download and save.
			if (!loading)
				execute(new String[0]);
		}

		return null;
	}

	protected Bitmap downloadInBackground(String... params) {
		loading = true;
		// downloadBitmap is a method to load an online image to Bitmap instance
		bitmap = downloadBitmap(url);
		loading = false;
		return null;
	}

	/**
	 * Compresses the bitmap field rather than the parameter, because the background step only sets
	 * the field and returns null.
	 */
	protected void saveBitmap(Bitmap bmp) {
		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fos != null) {

					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Now perform operation after complete work of Asyntask
		if (listener != null)
			listener.onImageLoaded(bitmap);
		super.onPostExecute(bmp);
	}

	public void setListener(BitmapCallback listener) {
		this.listener = listener;
	}

	@Override
    protected Object doInBackground(Object... objects) {
		return downloadInBackground((String[])objects);
	}

	@Override
	protected void onPostExecute(Object result){
		saveBitmap((Bitmap) result);
	}
}
