/*
 * Single callback that image loaders call with a bitmap once it is available.
 */
package kms.online.exitad;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onImageLoaded(Bitmap image);
}
