/*
 * Drives tab navigation for an ActionBarSherlock activity by swapping the fragment in the
 * R.id.content container. createTabs adds three labelled tabs, and createTabsWithStart adds an
 * unlabelled fourth one. Each tab selection comes back through the listener methods into
 * switchFragment(Tab), which reuses cached static fragments. Menu items go through
 * switchFragment(int) to shop or web pages, which are built fresh each time. Both paths push the
 * previously shown tab position onto backStack and share oldTab and selectedTab, which decide
 * whether the next tab tap really replaces the content.
 */
package de.valvovel.dbelbeelster.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.valvovel.dbelbeelster.GuideListFragment;
import de.valvovel.dbelbeelster.MapFragment;
import de.valvovel.dbelbeelster.PlayerBarFragment;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.R;
import de.valvovel.dbelbeelster.ShopFragment;
import de.valvovel.dbelbeelster.StartScreenFragment;
import de.valvovel.dbelbeelster.WebFragment;

import java.io.File;
import java.util.Stack;

public class TabHelper implements ActionBar.TabListener {

	private final SherlockFragmentActivity activity;
	public int selectedTab;
	/**
	 * Position last shown by switchFragment(Tab). 99 means none, either before the first selection
	 * or after selectTab or a menu page. Tab positions run 0 to 3, so 99 never equals one and the
	 * next tab switch always runs.
	 */
	private int oldTab = 99;
	/**
	 * Holds Integer tab positions (0 to 2, or 3 for the extra tab); the sentinel 99 is never pushed.
	 */
	public final Stack backStack = new Stack();

	/**
	 * These are static, so the cached fragments are shared by every TabHelper. The constructor
	 * clears the four tab and player-bar caches but keeps fragment_player.
	 */
	public static StartScreenFragment fragment_startscreen;
	public static GuideListFragment fragment_guidelist;
	public static MapFragment fragment_map;
	public static PlayerBarFragment fragment_playerbar;
	public static PlayerFragment fragment_player;

	private Menu actionMenu;
	
	/**
	 * Menu page ids stored in selectedTab. None of them equals a tab position 0 to 3, so tapping
	 * the already selected tab after a menu page still counts as a change in onTabReselected.
	 */
	private static final int FRAGMENT_SHOP_INT_CONST = 1111;
	private static final int FRAGMENT_WEB_INFO_INT_CONST = 2222;
	private static final int FRAGMENT_WEB_IMPRESS_INT_CONST = 3333;

	public TabHelper(Activity a) {
		this.activity = (SherlockFragmentActivity) a;
		fragment_startscreen = null;
		fragment_guidelist = null;
		fragment_map = null;
		fragment_playerbar = null;
	}

	public PlayerFragment getPlayerFragment() {
		if (fragment_player == null)
			fragment_player = new PlayerFragment();
		return fragment_player;
	}

	public PlayerBarFragment getPlayerBarFragment() {
		if (fragment_playerbar == null)
			fragment_playerbar = new PlayerBarFragment();
		return fragment_playerbar;
	}

	public ActionBar getSupportActionBar() {
		return activity.getSupportActionBar();
	}

	public FragmentManager getSupportFragmentManager() {
		return activity.getSupportFragmentManager();
	}

	/**
	 * The extra tab has no text or icon and is added selected after the labelled tabs, at position
	 * 3, which shows the start screen.
	 */
	public void createTabsWithStart() {
		createTabs();
		ActionBar.Tab tab;
		tab = this.getSupportActionBar().newTab();
		tab.setTabListener(this);
		// Adding the tab as selected fires onTabSelected at once, so the start screen is placed
		// without a separate call.
		this.getSupportActionBar().addTab(tab, true);
	}

	public void createTabs() {
		ActionBar.Tab tab;
		// Tabs are only added while the bar is not yet in tab mode. Once switchFragment(int) has
		// set tab mode, later calls add nothing. The tabs are added unselected, so no fragment is
		// placed here.
		if (this.activity.getSupportActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			tab = this.getSupportActionBar().newTab();
			tab.setText(R.string.start_screen_tabbar);
			tab.setTabListener(this);
			tab.setIcon(R.drawable.ic_action_start);
			this.getSupportActionBar().addTab(tab, false);

			tab = this.getSupportActionBar().newTab();
			tab.setText(R.string.Guide);
			tab.setTabListener(this);
			tab.setIcon(R.drawable.ic_action_list);
			this.getSupportActionBar().addTab(tab, false);

			tab = this.getSupportActionBar().newTab();
			tab.setText(R.string.Karte);
			tab.setTabListener(this);
			tab.setIcon(R.drawable.ic_action_map);
			this.getSupportActionBar().addTab(tab, false);

		}
	}

	public void selectTab(int tabNum) {
		// With oldTab reset, the resulting switchFragment(Tab) always replaces the content and
		// pushes nothing onto backStack. If the tab is already selected, onTabReselected acts only
		// when selectedTab differs from tabNum.
		this.oldTab = 99;
		this.getSupportActionBar().selectTab(
				this.getSupportActionBar().getTabAt(tabNum));
	}

	public void switchFragment(ActionBar.Tab tab) {
		int pos = tab.getPosition();
		// Selecting the position already on screen does nothing, so the fragment is not rebuilt.
		if (oldTab != pos) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			switch (pos) {
			case 0: // Start Screen
				// Created on first use and then reused. Both branches replace the container with
				// the cached instance.
				if (this.fragment_startscreen == null) {
					this.fragment_startscreen = new StartScreenFragment();
					ft.replace(R.id.content, this.fragment_startscreen);
				} else
					ft.replace(R.id.content, this.fragment_startscreen);
				break;
			case 1: // Guide list
				if (this.fragment_guidelist == null) {
					this.fragment_guidelist = new GuideListFragment();
					ft.replace(R.id.content, this.fragment_guidelist);
				} else
					ft.replace(R.id.content, this.fragment_guidelist);
				break;
			case 2: // Map
				if (this.fragment_map == null) {
					this.fragment_map = new MapFragment();
					ft.replace(R.id.content, this.fragment_map);
				} else
					ft.replace(R.id.content, this.fragment_map);
				break;
			// Position 3, the extra tab, and any other position fall back to the start screen.
			default:
				if (this.fragment_startscreen == null) {
					this.fragment_startscreen = new StartScreenFragment();
					ft.replace(R.id.content, this.fragment_startscreen);
				} else
					ft.replace(R.id.content, this.fragment_startscreen);
				break;
			}

			// For example, going from tab 0 to tab 2 pushes 0 and leaves oldTab at 2. After a menu
			// page or selectTab, nothing is pushed.
			if (oldTab != 99)
				backStack.push(oldTab);
			oldTab = pos;
			ft.commit();
		}
	}

	public void changeLocale(String locale) {
	}

	/**
	 * Shows a menu page by id, creating a new fragment on each call. An id not listed commits an
	 * empty transaction, but the tab position is still pushed and oldTab is still reset.
	 */
	public void switchFragment(int id) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();

		// backstack things
		if (oldTab != 99)
			backStack.push(oldTab);
		// Resetting oldTab means any tab tapped next replaces this page, even the tab that was
		// shown before it.
		oldTab = 99;

		// navigation mode thing
		if (this.getSupportActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			this.getSupportActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_TABS);
		}

		switch (id) {
		case FRAGMENT_SHOP_INT_CONST:
			// Storing the page id instead of a tab position lets onTabReselected treat the current
			// tab as a change. For example, with selectedTab at 1111 and tab 0 tapped again, 1111
			// is not 0, so tab 0 is shown.
			this.selectedTab = FRAGMENT_SHOP_INT_CONST;
			ShopFragment fragment_shop = ShopFragment.newInstance();
			ft.replace(R.id.content, fragment_shop);
			break;
		case FRAGMENT_WEB_INFO_INT_CONST:
			this.selectedTab = FRAGMENT_WEB_INFO_INT_CONST;
			WebFragment fragment_web = WebFragment
					.newInstance(this.activity.getResources().getString(
							R.string.info_url));
			ft.replace(R.id.content, fragment_web);
			break;
		case FRAGMENT_WEB_IMPRESS_INT_CONST:
			this.selectedTab = FRAGMENT_WEB_IMPRESS_INT_CONST;
			fragment_web = WebFragment.newInstance(this.activity.getResources()
					.getString(R.string.imprint_url));
			ft.replace(R.id.content, fragment_web);
			break;
		default:
			break;
		}
		ft.commit();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept in actionMenu and filled from R.layout.menu_lang.
		this.actionMenu = menu;
		MenuInflater menuInflater = this.activity.getSupportMenuInflater();
		menuInflater.inflate(R.layout.menu_lang, menu);
		return (true);
	}

	/**
	 * Reports whether the extra files are present by checking one file. It looks for <external
	 * storage>/Android/data/<package name>/files/track1_hu.ogg and returns true only if that file
	 * exists.
	 */
	public boolean extraFilesReady() {
		String packageName = this.activity.getPackageName();
		File externalPath = Environment.getExternalStorageDirectory();
		File extraFile = new File(externalPath.getAbsolutePath()
				+ "/Android/data/" + packageName + "/files/track1_hu.ogg");

		if (extraFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	// check options item selected
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not matched below.
		switch (item.getItemId()) {

		case R.id.menuitem_shop:
			this.switchFragment(FRAGMENT_SHOP_INT_CONST);
			break;
		case R.id.menuitem_info:
			this.switchFragment(FRAGMENT_WEB_INFO_INT_CONST);
			break;
		case R.id.menuitem_legal:
			this.switchFragment(FRAGMENT_WEB_IMPRESS_INT_CONST);
			break;
		}
		return true;
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction trans) {
		// selectedTab is set before switching. switchFragment itself then skips the work if the
		// position equals oldTab.
		this.selectedTab = tab.getPosition();
		this.switchFragment(tab);
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction trans) {
		// Acts only when selectedTab holds something other than this position, which is the case
		// after a menu page stored its id there.
		if (this.selectedTab != tab.getPosition()) {
			this.selectedTab = tab.getPosition();
			this.switchFragment(tab);
		}
	}

	class invisibleTab extends View {

		public invisibleTab(Context context) {
			super(context);
		}

	}
}
