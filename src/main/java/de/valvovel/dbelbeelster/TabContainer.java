package de.valvovel.dbelbeelster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.android.maps.MapView;

import de.valvovel.dbelbeelster.helper.PlistHelper;
import de.valvovel.dbelbeelster.helper.TabHelper;
import de.valvovel.dbelbeelster.service.myLocationService;

/**
 * The launcher activity: the tabs Start, Guide and Map over R.id.content and the player bar below
 * them. It also checks the backend for newer guide data and downloads the missing audio files.
 */
public class TabContainer extends SherlockFragmentActivity {

	public static TabHelper tabHelper;
	/**
	 * Set by myLocationService to the cursor at the alerted entry; the next resume opened by the
	 * alert plays it.
	 */
	public static Cursor playOnResume;
	MyApplication app;

	/**
	 * Holds the one MapView that every MapFragment shows.
	 */
	public static class Exchanger {
		public static MapView mMapView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_container);
		app = (MyApplication) getApplication();
		Exchanger.mMapView = new MapView(this);
		tabHelper = new TabHelper(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.playerBar, tabHelper.getPlayerBarFragment()).commit();
		tabHelper.createTabs();
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		tabHelper.selectTab(0);
		app.service = startService(new Intent(this, myLocationService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playOnResume != null
				&& "player".equals(getIntent().getStringExtra("de.valvovel.dbelbeelster.open"))) {
			PlayerFragment.cursor = playOnResume;
			PlayerFragment.setPosition(playOnResume.getPosition());
			playOnResume = null;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content, tabHelper.getPlayerFragment());
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return tabHelper.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return tabHelper.onOptionsItemSelected(item);
	}

	/**
	 * Pops a fragment (e.g. the player) first, then returns to the previously shown tab.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !tabHelper.backStack.isEmpty()) {
			tabHelper.selectTab((Integer) tabHelper.backStack.pop());
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Off the UI thread: loads newer guide or shop lists from the backend, then checks the audio
	 * files.
	 */
	public void checkNewerPlist() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (MyApplication.listHelper == null) {
					MyApplication.listHelper = new PlistHelper(getApplicationContext());
				}
				boolean[] newer = MyApplication.listHelper.checkForNewerPlist();
				if (newer[0]) {
					MyApplication.listHelper.deletePlistAndData();
					MyApplication.filesDownloaded = false;
					MyApplication.listHelper = new PlistHelper(getApplicationContext());
				}
				if (newer[1]) {
					MyApplication.listHelper.getNewShopPList();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				checkFiles();
			}
		}.execute();
	}

	/**
	 * Marks the files as downloaded when all are present, or asks whether to download the missing
	 * ones.
	 */
	public void checkFiles() {
		final PlistHelper helper = MyApplication.listHelper;
		if (Boolean.TRUE.equals(helper.checkData(false))) {
			MyApplication.filesDownloaded = true;
		} else if (helper.getMissingFiles() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.download_question, helper.getMissingSizeMb()))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadFiles(helper);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	private void downloadFiles(final PlistHelper helper) {
		final AQuery aq = new AQuery(this);
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.download_progress));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(helper.getMissingSizeKb());
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						helper.stopDownload();
					}
				});
		app.setProgressDialog(dialog);
		dialog.show();
		// Each "downloaded" message stands for one more kilobyte read. The message at the start of
		// a file names its entry's pictures, which go into AQuery's cache for use offline.
		helper.progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (data.containsKey("downloaded")) {
					if (app.getProgressDialog() != null) {
						app.getProgressDialog().incrementProgressBy(1);
					}
				} else {
					aq.cache(data.getString("thumb"), 0);
					aq.cache(data.getString("image"), 0);
				}
			}
		};
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				helper.checkData(true);
				// A cancelled file is left short, so only a second check tells whether all arrived.
				return helper.checkData(false);
			}

			@Override
			protected void onPostExecute(Boolean complete) {
				if (app.getProgressDialog() != null) {
					app.getProgressDialog().dismiss();
				}
				app.clearProgressDialog();
				helper.progressHandler = null;
				MyApplication.filesDownloaded = Boolean.TRUE.equals(complete);
			}
		}.execute();
	}
}
