/*
 * Stand-in for the map-balloon library (com.readystatesoftware.mapviewballoons), which was never
 * published to a registry: the view a balloon shows, filled with an item's data by setData.
 */
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	/**
	 * The bottom offset keeps the balloon clear of the marker it belongs to.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
	}

	public abstract void setData(Item item);
}
