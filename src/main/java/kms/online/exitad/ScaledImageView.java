/*
 * An ImageView that, once it has an image, takes the full width its parent offers and computes its
 * height from the image's aspect ratio.
 */
package kms.online.exitad;

import android.content.Context;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {
	/*
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 */
	public ScaledImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * View Initializer
	 */
	private void init(Context context) {

	}

	/**
	 * Scale Image to the measured width, keeping its aspect ratio; with no image, or one with no
	 * intrinsic size, it measures as a plain ImageView
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 1080 and a 600x200 image give 1080*200/600 = 360. Multiplying
		// before dividing keeps integer precision.
		int height = width * getDrawable().getIntrinsicHeight()
				/ getDrawable().getIntrinsicWidth();
		 setMeasuredDimension(width, height);
	}
}
