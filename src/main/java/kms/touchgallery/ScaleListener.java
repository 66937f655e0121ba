/*
 * Passes each scale step's factor and focus straight to zoomBy, which does the clamping.
 */
package kms.touchgallery;

import android.view.ScaleGestureDetector;

/**
 * Pinch: zooms the view it was created for.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final TouchImageView view;

	ScaleListener(TouchImageView view)
	{
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		view.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		// Returning true marks the step as consumed, so each factor is relative to the previous
		// step, matching how zoomBy multiplies zoom by it.
		return true;
	}
}
