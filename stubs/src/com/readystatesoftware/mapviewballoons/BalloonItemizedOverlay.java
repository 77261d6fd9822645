/*
 * Stand-in for the map-balloon library (com.readystatesoftware.mapviewballoons), which was never
 * published to a registry: a tap on an item shows that item's balloon at the top of the map, a
 * tap on the balloon reaches onBalloonTap.
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private final int balloonBottomOffset;
	private BalloonOverlayView<Item> balloonView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		this.balloonBottomOffset = defaultMarker.getBounds().height();
	}

	public MapView getMapView() {
		return mapView;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(final int index) {
		final Item item = getItem(index);
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
		}
		balloonView.setData(item);
		balloonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
		return true;
	}
}
