/*
 * Runs myLocationService under Robolectric, feeds it simulated fixes and checks the notification
 * it posts under ALARM_ID. startApp grants fine location and swaps the AsyncTask executor for one
 * that runs each task and then releases a permit. It then starts the app and the service and waits
 * until a location listener is registered. fixAt advances the main looper by 61 seconds, sends one
 * fix to each provider that has a listener, and blocks for up to 10 seconds until a cursor task
 * finishes before it idles and reads the notification. The semaphore is what keeps the test from
 * reading the notification before the service's task has finished.
 */
package de.valvovel.dbelbeelster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import de.valvovel.dbelbeelster.AppTest;
import de.valvovel.dbelbeelster.GuideListFragment;
import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.R;

public class LocationAlertTest extends AppTest {

	/**
	 * The id under which alerts are posted; the ongoing foreground notification is read through
	 * the service's shadow instead.
	 */
	private static final int ALARM_ID = 3;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Starts with no permits and gains one each time the executor completes a task.
	 */
	private final Semaphore cursorTasks = new Semaphore(0);
	private ShadowLocationManager device;
	private ShadowNotificationManager notifications;
	private myLocationService service;

	private void startApp() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The service's cursor task runs on its location thread; this counts the finished ones.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			cursorTasks.release();
		});
		start(null);
		service = (myLocationService) runService(myLocationService.class).get();
		device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// A fix sent before the service has registered a listener would reach no one.
		waitFor(() -> !device.getLocationUpdateListeners().isEmpty());
	}

	/** A fix a minute after the last one: the service takes at most one a minute. */
	private Notification fixAt(double lat, double lng) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		for (String provider : ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getAllProviders()) {
			if (!device.getLocationUpdateListeners(provider).isEmpty()) {
				Location fix = new Location(provider);
				fix.setLatitude(lat);
				fix.setLongitude(lng);
				// Every fix gets accuracy 50, and its time and elapsed realtime come from the
				// clocks that idleFor has just advanced.
				fix.setAccuracy(50);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				device.simulateLocation(fix);
			}
		}
		// Fails the test if no cursor task ends within 10 seconds, so a fix that starts no task
		// also fails here.
		assertTrue(cursorTasks.tryAcquire(10, TimeUnit.SECONDS));
		idle();
		// Returns null when nothing has been posted under ALARM_ID.
		return notifications.getNotification(ALARM_ID);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void theOngoingNotificationSaysTheServiceRuns() throws Exception {
		startApp();
		assertEquals(app.getString(R.string.push_service_running),
				text(shadowOf(service).getLastForegroundNotification()));
	}

	@Test
	public void aFixInsideAnAlertRadiusAlertsOnceUntilTheDeviceLeaves() throws Exception {
		startApp();
		Notification alert = fixAt(51.5162, 13.3992);
		assertEquals("Bad Liebenwerda is close by.", text(alert));
		// A second fix close by and then one far away both return the very same Notification, so
		// nothing new was posted. Coming back to the first point after leaving posts a new one.
		assertSame(alert, fixAt(51.5165, 13.3995));
		assertSame(alert, fixAt(51.60, 13.50));
		assertNotSame(alert, fixAt(51.5162, 13.3992));
	}

	@Test
	public void aFixBeforeTheGuideDataCouldBeFetchedKeepsLaterAlerts() throws Exception {
		// With the server down, the first fix posts nothing. After the server restarts, the next
		// fix still alerts, so the failed first attempt does not suppress later alerts.
		BackendServer.stop();
		startApp();
		assertNull(fixAt(51.5162, 13.3992));
		BackendServer.start(BackendServer.dataFolder());
		assertEquals("Bad Liebenwerda is close by.", text(fixAt(51.5165, 13.3995)));
	}

	@Test
	public void aFixWithNothingNearLeavesThePlayersEntryForPrevious() throws Exception {
		downloadAudio();
		startApp();
		selectTab(1);
		ListView list = ((GuideListFragment) content()).getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		idle();
		// Drops the permits left by tasks that ran while the player was opening, so the next
		// tryAcquire waits for this fix's own task.
		cursorTasks.drainPermits();
		assertNull(fixAt(52.0, 14.0));
		// The player still steps back from the entry opened at row 2 and lands on cursor position
		// 0, so the empty fix left the player's current entry alone.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.backButton).performClick();
		assertEquals(0, PlayerFragment.cursor.getPosition());
	}

	@Test
	public void tappingTheAlertPlaysItsEntry() throws Exception {
		startApp();
		Notification alert = fixAt(51.5162, 13.3992);
		// A later fix at the same place alerts nothing and must not move the alerted entry.
		assertSame(alert, fixAt(51.5165, 13.3995));
		// The system pauses the running activity before it hands on the new intent.
		controller.pause().newIntent(shadowOf(alert.contentIntent).getSavedIntent()).resume();
		idle();
		assertTrue(content() instanceof PlayerFragment);
		assertEquals(2, PlayerFragment.cursor.getPosition());
		runService(myPlayService.class);
		assertEquals(1, played.size());
		// Cursor position 2 plays 2_en.mp3 from the audio directory, and it is played exactly
		// once.
		assertEquals(DataSource.toDataSource(MyApplication.listHelper.getAudioDir() + "2_en.mp3"), played.get(0));
	}
}
