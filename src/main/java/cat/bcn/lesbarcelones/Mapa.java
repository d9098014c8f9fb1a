package cat.bcn.lesbarcelones;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Scroller;

import microsoft.mappoint.TileSystem;

import org.metalev.multitouch.controller.MultiTouchController;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

public class Mapa extends MapView
{
	private Scroller mScroller = null;

	public Mapa(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = getScroller();
	}

	@Override
	public void selectObject(Object object, MultiTouchController.PointInfo pointInfo) {
		super.selectObject(object, pointInfo);
	}
	
	@Override
	public int getMinZoomLevel()
	{
		// The map never reports a minimum zoom below 11.
		return 11;
	}
	
	@Override
	public void setScrollableAreaLimit(BoundingBoxE6 boundingBox)
	{
		// Bounds are projected at zoom 22 and shifted by half the world size, so the world centre
		// becomes the origin; null clears the limit. MapView's own scrollTo clamps to this field.
		final int worldSize_2 = TileSystem.MapSize(22) / 2;
		
		if (boundingBox == null)
		{
			mScrollableAreaLimit = null;
		}
		else
		{
			final Point upperLeft = TileSystem.LatLongToPixelXY(boundingBox.getLatNorthE6() / 1E6, boundingBox.getLonWestE6() / 1E6, 22, null);
			upperLeft.offset(-worldSize_2, -worldSize_2);
			final Point lowerRight = TileSystem.LatLongToPixelXY(boundingBox.getLatSouthE6() / 1E6, boundingBox.getLonEastE6() / 1E6, 22, null);
			lowerRight.offset(-worldSize_2, -worldSize_2);
			mScrollableAreaLimit = new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		final int currentZoomLevel = getZoomLevel();
		// Wrap modulo the world width at the current zoom; e.g. at zoom 11, MapSize is 256 << 11 =
		// 524288. Java's % keeps the sign of x, so negative offsets stay negative, and MapView's
		// scrollTo brings the rest within half a world of the centre.
		final int worldSize_current_2 = TileSystem.MapSize(currentZoomLevel) / 2;
		
		// get wrapped map content coords
		x = x % (worldSize_current_2 * 2);
		y = y % (worldSize_current_2 * 2);
		
		super.scrollTo(x, y);
		
		// Listeners get the wrapped coordinates, not the requested ones.
		if (mListener != null)
		{
			ScrollEvent scrollEvent = new ScrollEvent(this, x, y);
			mListener.onScroll(scrollEvent);
		}
	}
}
