package kms.gallery.details;

import android.view.View;

/**
 * Wallpaper button: asks whether to set the current image as the wallpaper.
 */
class WallpaperClickListener implements View.OnClickListener
{
	final DetailsActivity activity;
	
	WallpaperClickListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.setAsWallpaper();
	}

}
