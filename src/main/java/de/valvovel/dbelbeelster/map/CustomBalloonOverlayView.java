/*
 * Fills a map balloon with one pin's title, snippet and picture. The constructor inflates the
 * balloon layout into this view and keeps its three child views, and setData copies each tapped
 * item's values into them.
 */
package de.valvovel.dbelbeelster.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import de.valvovel.dbelbeelster.R;

/**
 * The balloon over a tapped pin: the entry's image, title and snippet.
 */
public class CustomBalloonOverlayView<Item extends CustomOverlayItem> extends BalloonOverlayView<Item> {

	private TextView title;
	private TextView snippet;
	private ImageView image;

	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
		// Passing this as root attaches the layout to the balloon, so v is the balloon itself and
		// the lookups below search it.
		View v = LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		image = (ImageView) v.findViewById(R.id.balloon_item_image);
	}

	@Override
	public void setData(Item item) {
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		// AQuery loads the picture from its URL off the UI thread; the two true flags use its
		// memory and file caches, which the audio download fills for offline use.
		new AQuery(getContext()).id(image).image(item.getImageURL(), true, true);
	}
}
