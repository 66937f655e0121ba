/*
 * Supplies one inflated page per ImageItem, each with a TouchImageView and a spinner that a
 * ProgressHideRunnable hides. It reads the list the activity appends to, so getCount grows after
 * notifyDataSetChanged. setPrimaryItem publishes the visible page's image view as the pager's
 * currentImageView.
 */
package kms.gallery.details;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kms.online.images.ImageItem;
import kms.touchgallery.TouchImageView;
import kms.wellwishes.AdManager;
import kms.wellwishes.R;

class ImagePagerAdapter extends PagerAdapter
{
	Context context;
	public ArrayList images;
	LayoutInflater inflater;

	public ImagePagerAdapter(Context context, ArrayList images)
	{
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.images = images;
	}

	@Override
	public int getCount()
	{
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View itemView = inflater.inflate(R.layout.pager_item, container, false);

		TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.imageView);

		final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);
		
		// The image URL is AdManager.imageBaseUrl followed by the item's image string.
		AdManager.displayImage(imageView, AdManager.imageBaseUrl + ((ImageItem) images.get(position)).getImage(), context, new ProgressHideRunnable(this, progressBar) );

		container.addView(itemView);
		
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Pages are keyed by their root view, which must be a RelativeLayout for these casts.
		container.removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((RelativeLayout) object);
	}
	
    /**
     * If the container is not a GalleryViewPager, the exception is ignored and currentImageView
     * keeps its previous view.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        try {
            GalleryViewPager pager = (GalleryViewPager) container;
            pager.currentImageView = (TouchImageView) ((View) object).findViewById(R.id.imageView);
        } catch (Exception e) {
        }
        super.setPrimaryItem(container, position, object);
    }	
}
