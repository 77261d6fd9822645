/*
 * Map marker that adds an image URL and an integer position to a point's title and snippet. The
 * overlay uses that position as the cursor row when the balloon is tapped.
 */
package de.valvovel.dbelbeelster.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {
	protected String	mImageURL;
	protected int mPos;
	
	public String getImageURL() {
		return mImageURL;
	}
	public void setImageURL(String mImageURL) {
		this.mImageURL = mImageURL;
	}
	
	public CustomOverlayItem(GeoPoint point, String title, String snippet, String imageURL, int pos)
	{
		super(point, title, snippet);
		this.mImageURL = imageURL;
		this.mPos = pos;
	}
}
