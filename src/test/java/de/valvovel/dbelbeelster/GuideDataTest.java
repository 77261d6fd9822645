/*
 * Robolectric tests of the guide data path: the plist served by the backend becomes the guide list
 * in the device language, a higher version on the backend replaces the guide or shop data, and the
 * audio files are downloaded, in full or cancelled. Some tests serve altered copies of the backend
 * files from a temporary folder, or a server that breaks off mid-response, and then check what the
 * app keeps. The download tests accept the question dialog and read the progress dialog and the
 * files in the audio folder.
 */
package de.valvovel.dbelbeelster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.MessageQueue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import backend.BackendServer;
import de.valvovel.dbelbeelster.helper.PlistHelper;

public class GuideDataTest extends AppTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Starts the app, selects the Guide tab and has the shadow create the rows so getChildAt can
	 * reach them.
	 */
	private ListView openGuideList() {
		start(null);
		selectTab(1);
		ListView list = ((GuideListFragment) content()).getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsTheEnglishGuideUnderTheIntroRow() {
		ListView list = openGuideList();
		// Five rows: the intro row at 0 and four guide entries, the count the cursor check further
		// down also finds.
		assertEquals(5, list.getCount());
		assertEquals("Welcome to the Elbe", text(list, 1, R.id.title));
		assertEquals("Mühlberg on the Elbe", text(list, 2, R.id.title));
		assertEquals("0:18 Min", text(list, 2, R.id.subtitle));
	}

	@Test
	@Config(qualifiers = "de")
	public void theListShowsTheGermanGuideUnderTheIntroRow() {
		ListView list = openGuideList();
		assertEquals(5, list.getCount());
		assertEquals("Willkommen an der Elbe", text(list, 1, R.id.title));
		assertEquals("Mühlberg an der Elbe", text(list, 2, R.id.title));
	}

	@Test
	@Config(qualifiers = "fr")
	public void otherLanguagesGetTheGermanGuide() {
		// French has no guide of its own and gets the German one.
		assertEquals("de", new PlistHelper(RuntimeEnvironment.getApplication()).language);
	}

	@Test
	public void aPlistTransferBrokenOffIsFetchedAgainOnTheNextStart() throws Exception {
		// The backend is stopped so its port can be taken by a server that sends half a plist and
		// then fails.
		BackendServer.stop();
		int port = URI.create(System.getProperty("backend.root")).getPort();
		// Same port as the backend root URL, so the app reaches this server with no change to its
		// settings.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<?xml version=\"1.0\"?><plist><dict>".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		broken.start();
		try {
			// Only the intro row remains: the broken transfer yields no entries, and the app keeps
			// running.
			assertEquals(1, openGuideList().getCount());
		} finally {
			broken.stop(0);
		}
		BackendServer.start(BackendServer.dataFolder());
		// With the backend back, a fresh helper loads all four entries, so the broken transfer did
		// not stand as the local guide.
		assertEquals(4, new PlistHelper(RuntimeEnvironment.getApplication()).getListCursor().getCount());
	}

	@Test
	public void onlyAHigherVersionOnTheBackendFetchesTheGuideAgain() throws Exception {
		openGuideList();
		PlistHelper first = MyApplication.listHelper;
		// Same version on the backend: checkNewerPlist keeps the existing helper.
		activity.checkNewerPlist();
		idle();
		assertSame(first, MyApplication.listHelper);

		// A copy of the served folder under temp, where the guide and later the shop list are
		// changed and their versions raised.
		File elbe = temp.newFolder("data", "elbe");
		File served = new File(BackendServer.dataFolder(), "data/elbe");
		for (String name : new String[] {"shop.plist", "version_shop.txt"}) {
			Files.copy(new File(served, name).toPath(), new File(elbe, name).toPath());
		}
		String guides = new String(Files.readAllBytes(new File(served, "guides.plist").toPath()), "UTF-8");
		Files.write(new File(elbe, "guides.plist").toPath(), guides
				.replaceFirst("<string>1</string>", "<string>2</string>")
				.replace("Mühlberg on the Elbe", "Mühlberg, new").getBytes("UTF-8"));
		Files.write(new File(elbe, "version.txt").toPath(), "2".getBytes());
		BackendServer.start(temp.getRoot());
		activity.checkNewerPlist();
		idle();
		// A newer guide replaces the helper, because checkNewerPlist deletes the old data and
		// builds a new PlistHelper.
		assertNotSame(first, MyApplication.listHelper);
		assertEquals(2, MyApplication.listHelper.getLocalGuidesTimestamp());
		MyApplication.listHelper.getListCursor().moveToPosition(1);
		// Row 1 of the cursor is the changed entry; column 2 holds its title.
		assertEquals("Mühlberg, new", MyApplication.listHelper.getListCursor().getString(2));

		// A newer shop list alone: the shop page, opened again, lists its apps.
		assertEquals("Elbe-Elster cycle path", firstShopApp());
		String shop = new String(Files.readAllBytes(new File(served, "shop.plist").toPath()), "UTF-8");
		Files.write(new File(elbe, "shop.plist").toPath(), shop
				.replaceFirst("<string>1</string>", "<string>2</string>")
				.replace("Elbe-Elster cycle path", "Cycle path, new").getBytes("UTF-8"));
		Files.write(new File(elbe, "version_shop.txt").toPath(), "2".getBytes());
		activity.checkNewerPlist();
		idle();
		assertEquals(2, MyApplication.listHelper.getLocalShopTimestamp());
		assertEquals("Cycle path, new", firstShopApp());
	}

	/**
	 * Leaves the current page with back and opens the shop from the menu again, so the page is
	 * built from the current shop list.
	 */
	private String firstShopApp() {
		activity.onBackPressed();
		shadowOf(activity).clickMenuItem(R.id.menuitem_shop);
		idle();
		ListView list = (ListView) content().getView().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString();
	}

	@Test
	public void aRowTapFirstOffersTheDownloadThenOpensThePlayerAtThatRow() throws Exception {
		ListView list = openGuideList();
		shadowOf(list).performItemClick(2);
		idle();
		AlertDialog question = latestDialog();
		// 1 MB is the missing size; the progress maximum below is the same size in kilobytes,
		// 1105050 / 1024 = 1079.
		assertEquals("The guide still lacks audio files (1 MB). Download them now?",
				shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(MyApplication.filesDownloaded);
		ProgressDialog progress = (ProgressDialog) latestDialog();
		assertEquals(1105050 / 1024, progress.getMax());
		// Each progress message adds 1 per kilobyte read, so a finished download reaches at least
		// the maximum.
		assertTrue(progress.getProgress() >= progress.getMax());
		assertFalse(progress.isShowing());
		// onPostExecute dismissed the dialog and cleared the application's reference to it.
		assertNull(activity.app.getProgressDialog());
		File audio = new File(MyApplication.listHelper.getAudioDir(), "1_en.mp3");
		// 291900 bytes is the full size of the first entry's English file.
		assertEquals(291900, audio.length());

		// With the files present the same tap opens the player; list row 2 is cursor position 1
		// because row 0 is the intro.
		shadowOf(list).performItemClick(2);
		idle();
		assertTrue(content() instanceof PlayerFragment);
		assertEquals(1, PlayerFragment.cursor.getPosition());
		assertEquals("Mühlberg on the Elbe",
				((TextView) content().getView().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aCancelledDownloadLeavesTheFilesMissing() throws Exception {
		openGuideList();
		activity.checkNewerPlist();
		idle();
		PlistHelper helper = MyApplication.listHelper;
		// Real pool threads for this test only, so the download runs while the main thread holds
		// the queue.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Reset so the loop below waits until the download thread sets it again.
		helper.checking_ = false;
		// The download thread's first progress message waits for the main queue, which this test
		// holds until it has cancelled.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// performClick and idle run on this thread, which already holds the monitor, so they
		// proceed; only the download thread's posts block.
		synchronized (queue) {
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			while (!helper.checking_) {
				Thread.sleep(5);
			}
			// Cancel calls stopDownload while the first file is still incomplete.
			activity.app.getProgressDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		}
		// The download task runs on a pool thread, so its onPostExecute arrives only through later
		// idling.
		waitFor(() -> activity.app.getProgressDialog() == null);
		assertNull(activity.app.getProgressDialog());
		assertFalse(MyApplication.filesDownloaded);
		assertFalse(new File(helper.getAudioDir(), "1_en.mp3").exists());
	}
}
