/*
 * Previous button: moves the pager to the page before activity.position; it is hidden on the first
 * page.
 */
package kms.gallery.details;

import android.view.View;

class PrevClickListener implements View.OnClickListener
{
	final DetailsActivity activity;
	
	PrevClickListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.pager.setCurrentItem(activity.position-1);
	}

}
