/*
 * Runs on the UI thread after a background fetch: checks connectivity, then appends the task's
 * batch to the activity's shared list. If the list is still empty it opens NoInternetActivity and
 * finishes the activity; otherwise it refreshes the adapter and nav buttons. loading is cleared at
 * the end so PageChangeListener can start another load.
 */
package kms.gallery.details;

import android.content.Intent;

import kms.wellwishes.NoInternetActivity;

class PublishResultsRunnable implements Runnable
{
	final LoadImagesTask task;
	
	PublishResultsRunnable(LoadImagesTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run() {
		task.activity.ensureInternet();
		
		for ( int i=0; i < task.images.size(); i++ )
		{
			task.activity.images.add( task.images.get(i) );
		}
		if ( task.activity.images.size() <= 0 )
		{
			Intent intent = new Intent(task.activity, NoInternetActivity.class);
			task.activity.startActivity(intent);
			task.activity.finish();
		}
		else
		{
			task.activity.adapter.notifyDataSetChanged();
			task.activity.updateNavButtons();
		}
		task.activity.loading = false;
	}
}
