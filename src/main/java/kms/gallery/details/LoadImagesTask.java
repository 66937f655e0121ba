/*
 * Loads the next batch off the UI thread. onPreExecute sets activity.loading, doInBackground
 * stores fetchNewImages' result in images, and onPostExecute posts a PublishResultsRunnable that
 * merges the batch and clears loading.
 */
package kms.gallery.details;

import android.os.AsyncTask;

import java.util.ArrayList;

class LoadImagesTask extends AsyncTask<String, Object, String>
{
	/**
	 * Batch from the background fetch, read by PublishResultsRunnable.
	 */
	ArrayList images;
	final DetailsActivity activity;
	
	LoadImagesTask(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		activity.loading = true;
		super.onPreExecute();
	}

	protected String fetchImages(String... params)
	{
		images = activity.fetchNewImages();
		return null;
	}

	protected void publishResults(String result)
	{
		// Run a ui thread operation to update the UI
		activity.runOnUiThread( new PublishResultsRunnable(this) );

	    super.onPostExecute(result);
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		return fetchImages(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		publishResults(result);
	}
}
