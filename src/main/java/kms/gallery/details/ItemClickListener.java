/*
 * Called by GalleryViewPager on a tap with the current image view and page index.
 */
package kms.gallery.details;

import android.view.View;

public interface ItemClickListener
{

	void onItemClick(View view, int pos);
}
