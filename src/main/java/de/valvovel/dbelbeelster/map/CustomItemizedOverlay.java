/*
 * Map overlay that holds the marker items a caller adds and shows their balloons with
 * CustomBalloonOverlayView. Tapping a balloon moves the shared cursor to the item's stored
 * position, hands that cursor and index to PlayerFragment's static state, and shows the player
 * with a back-stack entry. If the files are not marked as downloaded, it instead asks the activity
 * to check them. The given context must be a TabContainer, because the tap handler casts it.
 */
package de.valvovel.dbelbeelster.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.R;
import de.valvovel.dbelbeelster.TabContainer;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends
		BalloonItemizedOverlay<CustomOverlayItem> {
	private Context c;
	private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();
	private Context mContext;
	private Cursor mCursor;

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView,
			Cursor cursor, Context con) {
		super(defaultMarker, mapView);
		c = mapView.getContext();
		mContext = con;
		mCursor = cursor;
	}

	public void addOverlay(CustomOverlayItem overlay) {
		m_overlays.add(overlay);
		// populate() lets the base overlay re-read size() and createItem() after each add, so
		// adding n items populates n times.
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return (m_overlays.get(i));
	}

	@Override
	public int size() {
		return (m_overlays.size());
	}

	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {
		if (MyApplication.filesDownloaded) {
			FragmentTransaction ft = ((TabContainer) mContext)
					.getSupportFragmentManager().beginTransaction();
			// mPos is used as a cursor row, so item positions must match the rows of the cursor
			// given to the constructor.
			this.mCursor.moveToPosition(item.mPos);
			PlayerFragment.cursor = this.mCursor;
			PlayerFragment.setPosition(item.mPos);

			// The player fragment is the one shared through TabContainer.tabHelper. The back-stack
			// entry lets Back return to the map.
			ft.replace(R.id.content, TabContainer.tabHelper.getPlayerFragment());
			ft.addToBackStack(null);
			ft.commit();
		} else {
			((TabContainer) mContext).checkFiles();
		}

		// Returning true marks the tap as handled in both branches.
		return (true);
	}

	public void clearAll() {
		m_overlays.clear();
	}

	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView()
				.getContext(), getBalloonBottomOffset());
	}

}
