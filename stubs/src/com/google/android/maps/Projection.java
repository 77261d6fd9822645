/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: turns a point
 * into the map view's pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
