/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: something
 * drawn over the map that may take its touches.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
