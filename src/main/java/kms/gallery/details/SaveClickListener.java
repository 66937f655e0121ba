/*
 * Save button: writes the current image to storage and confirms with a toast, without sharing.
 */
package kms.gallery.details;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{
	final DetailsActivity activity;
	
	SaveClickListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.saveImage(false);
	}

}
