/*
 * Hides one page's loading spinner when run; ImagePagerAdapter creates one per page for
 * AdManager.displayImage.
 */
package kms.gallery.details;

import android.view.View;
import android.widget.ProgressBar;

class ProgressHideRunnable implements Runnable
{
	private final ProgressBar progressBar;
	final ImagePagerAdapter adapter;
	
	ProgressHideRunnable(ImagePagerAdapter adapter, ProgressBar progressBar)
	{
		this.adapter = adapter;
		this.progressBar = progressBar;
	}
	
	@Override
	public void run()
	{
		progressBar.setVisibility(View.GONE);
	}

}
