/*
 * Drives the map tab through AppTest's helpers and checks the pins in CustomItemizedOverlay: how
 * many there are, what their balloons show and where a tap on a balloon leads. The MapView is read
 * from TabContainer.Exchanger and overlay 0 is taken as the pin layer, so this has to happen after
 * the map tab has been selected. tapPin converts an item's point to pixels, sends a down and up
 * pair there, idles and returns the map's first child as the balloon.
 */
package de.valvovel.dbelbeelster.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.valvovel.dbelbeelster.AppTest;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.R;
import de.valvovel.dbelbeelster.TabContainer;

public class MapTest extends AppTest {

	private MapView map;
	private CustomItemizedOverlay<?> pins;

	private void openMap() {
		start(null);
		selectTab(2);
		map = TabContainer.Exchanger.mMapView;
		pins = (CustomItemizedOverlay<?>) map.getOverlays().get(0);
	}

	/** Taps just above the point, inside the marker drawn over it, and returns the balloon. */
	private View tapPin(int index) {
		Point p = map.getProjection().toPixels(pins.getItem(index).getPoint(), null);
		// The ItemizedOverlay hit test acts only on ACTION_UP and checks the marker's bounds
		// offset to the point. The y value 10 pixels higher aims inside the marker drawn above the
		// point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		idle();
		// Takes the balloon as child 0, which assumes no other child was added to the map before
		// it.
		return map.getChildAt(0);
	}

	@Test
	public void eachEntryWithALocationGetsOnePin() {
		openMap();
		assertEquals(3, pins.size());
		assertEquals("Mühlberg on the Elbe", pins.getItem(0).getTitle());
		// The first pin carries position 1, and tapping pin 1 below leads to cursor position 2. A
		// pin's position is therefore not its overlay index.
		assertEquals(1, pins.getItem(0).mPos);
		selectTab(1);
		selectTab(2);
		// Leaving the map tab and coming back must not add a second overlay.
		assertEquals(1, map.getOverlays().size());
	}

	@Test
	public void aPinShowsItsBalloonWhoseTapOpensThePlayerAtThatEntry() {
		downloadAudio();
		openMap();
		View balloon = tapPin(1);
		assertEquals("Bad Liebenwerda", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText());
		assertEquals("0:21 Min", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText());
		balloon.performClick();
		idle();
		assertTrue(content() instanceof PlayerFragment);
		assertEquals(2, PlayerFragment.cursor.getPosition());
		assertEquals("Bad Liebenwerda", ((TextView) content().getView().findViewById(R.id.title)).getText());
	}

	@Test
	public void withoutTheAudioTheBalloonOffersTheDownload() {
		// The pins load after the user has left the map, and their balloons still work on return.
		start(null);
		List<Runnable> waiting = new ArrayList<>();
		// AsyncTasks are collected in the list instead of run, so the pins only finish loading
		// after the test has moved to tab 1.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		selectTab(2);
		selectTab(1);
		waiting.forEach(Runnable::run);
		// Back returns to the map, and the MapView and its overlay are then read again from
		// Exchanger.
		activity.onBackPressed();
		idle();
		map = TabContainer.Exchanger.mMapView;
		pins = (CustomItemizedOverlay<?>) map.getOverlays().get(0);
		tapPin(0).performClick();
		idle();
		// Without downloadAudio, the tap on the balloon brings up the download dialog instead of
		// the player.
		assertFalse(content() instanceof PlayerFragment);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("The guide still lacks audio files"));
	}
}
