/*
 * Lets a ViewPager share gestures with a zoomable TouchImageView. Both touch handlers record the
 * down point and report a release within 5 pixels as a tap to itemClickListener. They then use the
 * delta from computeTouchDelta to decide whether the pager or the image gets the event. The pager
 * may swipe only when the image allows it, or when the image is panned to the edge in the
 * direction of the drag. currentImageView is set by ImagePagerAdapter.setPrimaryItem and must be
 * set before touches arrive.
 */
package kms.gallery.details;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kms.touchgallery.TouchImageView;

public class GalleryViewPager extends ViewPager
{
	
	protected ItemClickListener itemClickListener;
	/**
	 * Down coordinates used only by the tap test.
	 */
	private float downX, downY;
	/**
	 * First pointer's down position, the base for deltas in computeTouchDelta.
	 */
	PointF downPoint;
	public TouchImageView currentImageView;

	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GalleryViewPager(Context context)
	{
		super(context);
	}
	
	/**
	 * A tap means both axes moved at most 5 pixels: a move of (3,5) is a tap, (6,0) is not.
	 */
	private boolean isTap(float downX, float upX, float downY, float upY) {
		float diffX = Math.abs(downX - upX);
		float diffY = Math.abs(downY - upY);
		if ( (diffX > 5) || (diffY > 5) )
		{
			return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private float[] computeTouchDelta(MotionEvent ev) {
		float[] deltaXY = null;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	{
            		downPoint = new PointF(ev.getX(0), ev.getY(0));
            	}
            	// falls through: a down event yields no delta
            case MotionEvent.ACTION_POINTER_DOWN:
                 break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: 
                // get point 0
            {
                PointF zeroPoint = new PointF(ev.getX(0), ev.getY(0));
                deltaXY = new float[]{zeroPoint.x - downPoint.x, zeroPoint.y - downPoint.y};
                break;
            }
        }
        return deltaXY;
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

	    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
	        float upX = event.getX();
	        float upY = event.getY();

	        if (isTap(downX, upX, downY, upY)) {
	            if (itemClickListener != null) {
		            itemClickListener.onItemClick(currentImageView, getCurrentItem());
	            }
	        } else {
	            super.onInterceptTouchEvent(event);
	        }
	    }

	    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
	        downX = event.getX();
	        downY = event.getY();
	    }

	    float[] deltaXY = computeTouchDelta(event);

	    if (currentImageView.canPagerScroll()) {
	        return super.onInterceptTouchEvent(event);
	    } else {
	        // A leftward drag with the image at its right edge, or a rightward drag at its left
	        // edge, goes to the pager so it can turn the page.
	        if (deltaXY != null && currentImageView.atRightEdge && deltaXY[0] < 0)
	            return super.onInterceptTouchEvent(event);
	        if (deltaXY != null && currentImageView.atLeftEdge && deltaXY[0] > 0)
	            return super.onInterceptTouchEvent(event);

	        // With no delta, as on a down, the pager sees the event only if the image is at an
	        // edge; otherwise the image keeps the gesture.
	        if (deltaXY == null && (currentImageView.atLeftEdge || currentImageView.atRightEdge)) {
	            return super.onInterceptTouchEvent(event);
	        } else
	            return false;
	    }
	}
	
	/**
	 * Same tap and edge logic as interception, applied to events the pager is already handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {


	    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
	        float upX = event.getX();
	        float upY = event.getY();

	        if (isTap(downX, upX, downY, upY)) {
	            if (itemClickListener != null) {
		            itemClickListener.onItemClick(currentImageView, getCurrentItem());
	            }
	        } else {
	            super.onTouchEvent(event);
	        }
	    }

	    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
	        downX = event.getX();
	        downY = event.getY();
	    }

	    float[] deltaXY = computeTouchDelta(event);

	    if (currentImageView.canPagerScroll()) {
	        return super.onTouchEvent(event);
	    } else {
	        if (deltaXY != null && currentImageView.atRightEdge && deltaXY[0] < 0)
	            return super.onTouchEvent(event);
	        if (deltaXY != null && currentImageView.atLeftEdge && deltaXY[0] > 0)
	            return super.onTouchEvent(event);

	        if (deltaXY == null && (currentImageView.atLeftEdge || currentImageView.atRightEdge)) {
	            return super.onTouchEvent(event);
	        } else
	            return false;
	    }
	}	
	

	public void setOnItemClickListener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
}
