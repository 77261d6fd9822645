/*
 * Stand-in for Google Maps v1's MapView (com.google.android.maps), which no registry serves. It
 * renders no map tiles: it fits the points of its item overlays into the view, draws the overlays
 * over a plain background and hands touches to them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * The stand-in has no zoom controls.
	 */
	public void displayZoomControls(boolean takeFocus) {
	}

	/**
	 * Maps the bounding box of all items to the view, less a margin of a sixth on each side.
	 */
	public Projection getProjection() {
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
				for (int i = 0; i < io.size(); i++) {
					GeoPoint g = io.getItem(i).getPoint();
					minLat = Math.min(minLat, g.getLatitudeE6());
					maxLat = Math.max(maxLat, g.getLatitudeE6());
					minLng = Math.min(minLng, g.getLongitudeE6());
					maxLng = Math.max(maxLng, g.getLongitudeE6());
				}
			}
		}
		final int top = maxLat, left = minLng;
		final double latSpan = Math.max(1, (double) maxLat - minLat);
		final double lngSpan = Math.max(1, (double) maxLng - minLng);
		final int mx = getWidth() / 6, my = getHeight() / 6;
		final int w = getWidth() - 2 * mx, h = getHeight() - 2 * my;
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				p.x = mx + (int) ((in.getLongitudeE6() - left) / lngSpan * w);
				p.y = my + (int) ((top - in.getLatitudeE6()) / latSpan * h);
				return p;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8F5E9);
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (Overlay o : overlays) {
			if (o.onTouchEvent(e, this)) {
				return true;
			}
		}
		return true;
	}
}
