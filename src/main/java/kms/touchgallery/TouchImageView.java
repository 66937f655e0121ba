/*
 * One Matrix alone places the picture: resetZoom rebuilds it to fit, pinches arrive through
 * ScaleListener at zoomBy, and one-finger moves in onTouchEvent post-translate it. Every change
 * ends in keepInBounds, which corrects the translation, hands the matrix to the view and refreshes
 * the edge flags. zoom mirrors the matrix's scale relative to the fitted picture, so it must only
 * change together with the matrix.
 */
package kms.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view, zooms it with a pinch and pans it with a
 * one-finger drag while zoomed. GalleryViewPager reads the edge flags to know when a drag should
 * page instead.
 */
public class TouchImageView extends ImageView
{
	static final float MAX_ZOOM = 4f;

	/**
	 * True while the picture's left / right side is at the view's edge, so it cannot pan further
	 * that way.
	 */
	public boolean atLeftEdge = true;
	public boolean atRightEdge = true;

	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted picture; 1 is fitted.
	 */
	private float zoom = 1f;
	/**
	 * Position of the tracked finger at the previous event; each pan step moves the picture by the
	 * difference from it.
	 */
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context)
	{
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		setScaleType(ScaleType.MATRIX);
	}

	public boolean isZoomed()
	{
		return zoom > 1f;
	}

	public boolean canPagerScroll()
	{
		return !isZoomed();
	}

	/**
	 * Back to the picture fitted and centred in the view.
	 */
	public void resetZoom()
	{
		zoom = 1f;
		matrix.reset();
		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			// Uniform scale, centred, so the whole picture fits; this fitted placement is what a
			// zoom of 1 means.
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		keepInBounds();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitted scale depends on the view's size, so any size change rebuilds it and drops
		// the zoom.
		resetZoom();
	}

	/**
	 * Zooms by factor around the focus, within the fitted size and MAX_ZOOM times it.
	 */
	void zoomBy(float factor, float focusX, float focusY)
	{
		// Example: at zoom 3 a factor of 2 asks for 6, clamped to 4, so the matrix is scaled by
		// 4/3 about the focus; at zoom 4 a factor above 1 gives a ratio of 1 and changes nothing.
		float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
		zoom = newZoom;
		keepInBounds();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		// No pan while a pinch runs, so two-finger moves only zoom, and none while fitted, so the
		// picture stays still and the pager can take the drag.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed() && !scaleDetector.isInProgress())
		{
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			keepInBounds();
		}
		// When a finger of a pinch lifts, the drag goes on from a finger that stays.
		int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// Pointer 1 is read only when pointer 0 lifts; every other event, ACTION_DOWN included,
		// resets last, so the next move never jumps.
		last.set(event.getX(stays), event.getY(stays));
		return true;
	}

	/**
	 * Keeps a picture larger than the view covering it and a smaller one centred, then records
	 * which side edges it has reached.
	 */
	private void keepInBounds()
	{
		RectF picture = pictureRect();
		matrix.postTranslate(correction(picture.left, picture.right, getWidth()),
				correction(picture.top, picture.bottom, getHeight()));
		setImageMatrix(matrix);
		picture = pictureRect();
		// A pixel of slack either way keeps float rounding in the mapped rectangle from clearing a
		// flag at an edge just reached.
		atLeftEdge = picture.left >= -1;
		atRightEdge = picture.right <= getWidth() + 1;
	}

	private RectF pictureRect()
	{
		Drawable drawable = getDrawable();
		RectF rect = new RectF();
		// Without a drawable the rectangle is empty and maps to one point, which correction then
		// moves to the view's centre.
		if (drawable != null)
		{
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		matrix.mapRect(rect);
		return rect;
	}

	private static float correction(float start, float end, float size)
	{
		// Picture no larger than the view: centre it. Example: 0 to 300 in 480 gives (480 - 0 -
		// 300) / 2 = 90, so it ends up at 90 to 390.
		if (end - start <= size)
		{
			return (size - start - end) / 2;
		}
		if (start > 0)
		{
			return -start;
		}
		// Larger picture with a gap at the end, as -700 to 300 in 480: shifting by 180 makes it
		// end at 480.
		if (end < size)
		{
			return size - end;
		}
		return 0;
	}
}
