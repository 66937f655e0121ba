/*
 * Rebuilds ImageItem objects from a Parcel for ImageItem.CREATOR; the untyped Creator methods pass
 * the work to typed helpers that return an ImageItem or an ImageItem array.
 */
package kms.online.images;

import android.os.Parcel;
import android.os.Parcelable;

class ImageItemCreator implements Parcelable.Creator {

	public ImageItem createItem(Parcel in) {
		return new ImageItem(in);
	}

	public ImageItem[] createArray(int size) {
		return new ImageItem[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

}
