/*
 * Handles "Yes" in the wallpaper confirmation dialog. It passes the bitmap captured when the
 * dialog was built to WallpaperManager and shows a short success toast. An IOException is only
 * printed; other exceptions show their message in a long toast.
 */
package kms.gallery.details;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.IOException;

class WallpaperDialogListener implements DialogInterface.OnClickListener
{
	final DetailsActivity activity;
	/**
	 * Fixed when the dialog is built, so paging while the dialog is open does not change which
	 * image is applied.
	 */
	private final Bitmap wallpaperBitmap;
	
	WallpaperDialogListener(DetailsActivity activity, Bitmap wallBitmap)
	{
		this.activity = activity;
		this.wallpaperBitmap = wallBitmap;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		WallpaperManager myWallpaperManager 
        		= WallpaperManager.getInstance(activity.getApplicationContext());
		try
		{
			myWallpaperManager.setBitmap(wallpaperBitmap);
			Toast toast = Toast.makeText(activity, "Wallpaper set Successfully", Toast.LENGTH_SHORT);
			toast.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Toast toast = Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
