/*
 * Share button: saves the current image, then offers the written file through the share chooser.
 */
package kms.gallery.details;

import android.view.View;

class ShareClickListener implements View.OnClickListener
{
	final DetailsActivity activity;
	
	ShareClickListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v)
	{
		activity.saveImage(true);
	}

}
