/*
 * Robolectric tests of the app's first screens, each starting TabContainer through AppTest's start
 * and checking what a user sees: the tab setup and location service, switching tabs and going back
 * through them, the shop list and its links, and the info and imprint pages in two languages. Menu
 * pages are opened through the activity shadow's clickMenuItem, and idle runs the main looper
 * after each step so fragment transactions are committed before the assertions.
 */
package de.valvovel.dbelbeelster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.valvovel.dbelbeelster.service.myLocationService;

public class AppStartTest extends AppTest {

	@Test
	public void startsOnTheStartScreenWithTabsAndTheLocationService() {
		start(null);
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Three tabs in this order; the selectTab indices in the other tests rely on it.
		assertEquals(3, bar.getTabCount());
		assertEquals("Start", bar.getTabAt(0).getText());
		assertEquals("Guide", bar.getTabAt(1).getText());
		assertEquals("Map", bar.getTabAt(2).getText());
		assertTrue(content() instanceof StartScreenFragment);
		assertSame(TabContainer.tabHelper.getPlayerBarFragment(),
				activity.getSupportFragmentManager().findFragmentById(R.id.playerBar));
		// The player bar fragment is attached at startup, but its container stays hidden until
		// something plays.
		assertEquals(View.GONE, activity.findViewById(R.id.playerBarContainer).getVisibility());
		// The first service intent recorded by the application shadow must be the location service
		// started in onCreate.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(myLocationService.class.getName(), service.getComponent().getClassName());
		assertNotNull(activity.app.service);
	}

	@Test
	public void eachTabShowsItsFragmentAndBackReturnsToThePreviousTab() {
		start(null);
		selectTab(1);
		assertTrue(content() instanceof GuideListFragment);
		selectTab(2);
		assertTrue(content() instanceof MapFragment);
		// The shared MapView from TabContainer.Exchanger sits directly under the map fragment's
		// root view.
		assertSame(content().getView(), TabContainer.Exchanger.mMapView.getParent());
		// Back walks TabHelper's tab history: Map returns to Guide, Guide to Start, and with the
		// history empty the default handling finishes the activity.
		activity.onBackPressed();
		idle();
		assertTrue(content() instanceof GuideListFragment);
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		activity.onBackPressed();
		idle();
		assertTrue(content() instanceof StartScreenFragment);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shopListsTheAppsAndOpensTheirLinks() {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.menuitem_shop);
		idle();
		assertTrue(content() instanceof ShopFragment);
		ListView list = (ListView) content().getView().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		// Two apps from the backend's shop list: the first opens a web page, the second a market
		// page.
		assertEquals(2, list.getCount());
		list.getChildAt(0).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.org/cycle-path", web.getDataString());
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=de.valvovel.herzberg",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Back from a menu page returns to the tab it was opened from.
		activity.onBackPressed();
		idle();
		assertTrue(content() instanceof StartScreenFragment);
	}

	@Test
	public void leavingTheShopBeforeItsListLoadsKeepsTheAppRunning() {
		start(null);
		List<Runnable> waiting = new ArrayList<>();
		// The shop's load task is queued instead of run, so it finishes only after the shop page
		// has been left; the start screen must still be shown afterwards.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		shadowOf(activity).clickMenuItem(R.id.menuitem_shop);
		idle();
		activity.onBackPressed();
		idle();
		waiting.forEach(Runnable::run);
		idle();
		assertTrue(content() instanceof StartScreenFragment);
	}

	@Test
	public void infoAndImprintShowTheEnglishPages() {
		// The locale qualifier decides which asset file names the menu pages load.
		assertMenuPages("file:///android_asset/information.html", "file:///android_asset/imprint.html");
	}

	@Test
	@Config(qualifiers = "de")
	public void infoAndImprintShowTheGermanPages() {
		assertMenuPages("file:///android_asset/infos.html", "file:///android_asset/impressum.html");
	}

	/**
	 * Opens info, then imprint, from the menu and checks the URL each WebView loaded last.
	 */
	private void assertMenuPages(String info, String imprint) {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.menuitem_info);
		idle();
		WebView web = (WebView) content().getView().findViewById(R.id.webview);
		assertEquals(info, shadowOf(web).getLastLoadedUrl());
		shadowOf(activity).clickMenuItem(R.id.menuitem_legal);
		idle();
		web = (WebView) content().getView().findViewById(R.id.webview);
		assertEquals(imprint, shadowOf(web).getLastLoadedUrl());
	}
}
