/*
 * Completion callback for the media scan requested after saving; its handler does nothing with the
 * path or URI.
 */
package kms.gallery.details;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener
{
	final DetailsActivity activity;
	
	ScanCompletedListener(DetailsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri){}

}
