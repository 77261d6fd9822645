/*
 * Shows guide entries as pins on one shared MapView held by TabContainer.Exchanger. onCreateView
 * detaches that MapView from its previous parent and returns it. While the map's overlay list is
 * empty it starts GetPinsTask, which loads the list cursor from the shared PlistHelper. In
 * onPostExecute each row with coordinates becomes an item on a single CustomItemizedOverlay, and
 * the map is redrawn.
 */
package de.valvovel.dbelbeelster;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import de.valvovel.dbelbeelster.helper.PlistHelper;
import de.valvovel.dbelbeelster.map.CustomItemizedOverlay;
import de.valvovel.dbelbeelster.map.CustomOverlayItem;

import java.util.List;

public class MapFragment extends SherlockFragment {
	public final static String TAG = "mapFragment";
	List<Overlay> mapOverlays = null;
	private boolean fetchingCursor = false;
	MyApplication app = null;
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay = null;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle data) {
		TabContainer.Exchanger.mMapView.displayZoomControls(true);
		TabContainer.Exchanger.mMapView.setClickable(true);
		// A View can have only one parent, so the shared MapView is removed from the container it
		// was last shown in before being returned again.
		ViewGroup parent = (ViewGroup) TabContainer.Exchanger.mMapView.getParent();
		if (parent != null) {
			parent.removeView(TabContainer.Exchanger.mMapView);
		}
		// This is the MapView's own overlay list, so adding to it changes what the map draws.
		if (mapOverlays == null) {
			mapOverlays = TabContainer.Exchanger.mMapView.getOverlays();
		}
		// Pins are loaded only while the list is empty, so returning to the tab does not add the
		// overlay twice.
		if (mapOverlays.isEmpty()) new GetPinsTask().execute(mContext);
		return TabContainer.Exchanger.mMapView;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (MyApplication) activity.getApplication();
		mContext = activity;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((TabContainer)mContext).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}
	
	private class GetPinsTask extends AsyncTask<Context, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Context... c) {
			Cursor cursor = null;
			try {
			if (fetchingCursor == false) {
				fetchingCursor = true;
				if (app.listHelper == null) {
					app.listHelper = new PlistHelper(mContext);
				}
				cursor = app.listHelper.getListCursor();
				
			}
			} catch (Error e) {
				
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cur) {
			if (cur != null) {
				cur.moveToFirst();
				Drawable marker = TabContainer.Exchanger.mMapView.getResources().getDrawable(R.drawable.map_marker);
				// Centers the marker horizontally with its bottom edge on the point: a 40x60
				// marker gets bounds (-20, -60, 20, 0), so its tip marks the location.
				marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
				// Created once per fragment and bound to the cursor; later runs add items to the
				// same overlay.
				if (itemizedOverlay == null) {
					itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(marker, TabContainer.Exchanger.mMapView, cur, mContext);
				}
				
				while (!cur.isAfterLast()) {
					// A row is pinned when latitude or longitude is above zero; a row at 0/0 or
					// with both values negative is skipped.
					if ((cur.getFloat(cur.getColumnIndex("lat")) > 0)||(cur.getFloat(cur.getColumnIndex("lng")) > 0)) {
						// GeoPoint takes integer microdegrees, so 52.5 becomes 52500000.
						int lat = (int) (cur.getFloat(cur.getColumnIndex("lat")) * 1E6);
						int lng = (int) (cur.getFloat(cur.getColumnIndex("lng")) * 1E6);
						String title = cur.getString(cur.getColumnIndex("title"));
						String subtitle = cur.getString(cur.getColumnIndex("subtitle"));
						String imagePath = cur.getString(cur.getColumnIndex("thumb"));
						GeoPoint pin = new GeoPoint(lat, lng);
						// The cursor position is stored in the item so a pin can be matched back
						// to its row.
						CustomOverlayItem overlayitem = new CustomOverlayItem (pin,title,subtitle,imagePath, cur.getPosition());
						itemizedOverlay.addOverlay(overlayitem);
					}
					cur.moveToNext();
				}
				
				mapOverlays.add(itemizedOverlay);
				TabContainer.Exchanger.mMapView.invalidate();
			}
			fetchingCursor = false;
		}
	}
}
