/*
 * The bitmap is the only value passed from the background step to onPostExecute, and null stands
 * for any failure.
 */
package kms.wellwishes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one picture for AdManager.displayImage; the view gets it and onLoaded runs on the UI
 * thread, also when the download fails.
 */
class ImageLoadTask extends AsyncTask<Object, Object, Bitmap>
{
	final ImageView imageView;
	final String url;
	final Runnable onLoaded;

	ImageLoadTask(ImageView imageView, String url, Runnable onLoaded)
	{
		this.imageView = imageView;
		this.url = url;
		this.onLoaded = onLoaded;
	}

	@Override
	protected Bitmap doInBackground(Object... params)
	{
		try
		{
			InputStream is = new URL(url).openStream();
			// decodeStream gives null for data it cannot decode, which onPostExecute treats like a
			// failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e)
		{
			Log.e("ImageLoadTask", "Error loading " + url + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		// On failure the view keeps whatever drawable it already had.
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		onLoaded.run();
	}
}
