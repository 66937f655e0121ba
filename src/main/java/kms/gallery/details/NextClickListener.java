/*
 * Next button: moves the pager to the page after activity.position; it is hidden on the last page.
 */
package kms.gallery.details;

import android.view.View;

class NextClickListener implements View.OnClickListener
{
	final DetailsActivity activity;
	
	NextClickListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.pager.setCurrentItem(activity.position+1);
	}

}
