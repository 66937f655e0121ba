package kms.gallery.details;

import android.support.v4.view.ViewPager;

import kms.wellwishes.AdManager;

class PageChangeListener implements ViewPager.OnPageChangeListener
{
	final DetailsActivity activity;
	
	PageChangeListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * position must be set before updateNavButtons, which reads it.
	 */
	@Override
	public void onPageSelected(int position){
		activity.position = position;
		AdManager.maybeShowInterstitial(activity.getBaseContext());
		activity.updateNavButtons();
		
		// If fewer than half a page of images is left to show, then fetch more images
		// asynchronously
		if ( !activity.loading && activity.position + 1 > activity.images.size() - activity.pageSize / 2
				&& activity.hasMore  )
		{
			// With pageSize 50 and 60 images, this starts from position 35, since 36 > 60 - 25.
			new LoadImagesTask(activity).execute();
		}

	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
	@Override
	public void onPageScrollStateChanged(int state){}

}
