package de.valvovel.dbelbeelster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.valvovel.dbelbeelster.helper.PlistHelper;
import de.valvovel.dbelbeelster.helper.TabHelper;

/**
 * Runs the app as a user would: the backend stand-in serving, TabContainer started, the services
 * it starts run one instance each, audio files known to the MediaPlayer shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CopyingContextImpl.class)
public abstract class AppTest {

	/**
	 * The system takes a copy of a started service's Intent, where Robolectric keeps the Intent
	 * itself; PlayerFragment changes its Intent right after starting the service.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class CopyingContextImpl extends ShadowContextImpl {
		@Override
		@Implementation
		protected ComponentName startService(Intent service) {
			return super.startService(new Intent(service));
		}
	}

	protected TabContainer activity;
	protected ActivityController<TabContainer> controller;
	protected final Map<String, ServiceController<?>> services = new HashMap<>();
	/** The files the MediaPlayer was given, in order. */
	protected final List<DataSource> played = new ArrayList<>();

	@Before
	public void startBackend() throws Exception {
		BackendServer.start(BackendServer.dataFolder());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(200000, 0);
		});
		// The app keeps these in static fields, which outlive a test.
		MyApplication.listHelper = null;
		MyApplication.filesDownloaded = false;
		TabHelper.fragment_player = null;
		TabContainer.playOnResume = null;
		PlayerFragment.cursor = null;
		PlayerFragment.setPosition(0);
		PlayerFragment.boolMusicPlaying = false;
		PlayerFragment.boolMusicPaused = false;
		PlayerFragment.speakerPhone = false;
		PlayerFragment.mBroadcastIsRegistered = false;
		PlayerBarFragment.mBroadcastIsRegistered = false;
	}

	@After
	public void stopApp() {
		if (controller != null && !activity.isFinishing()) {
			controller.pause().stop().destroy();
		}
		BackendServer.stop();
	}

	protected TabContainer start(Intent intent) {
		controller = Robolectric.buildActivity(TabContainer.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work done on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
	}

	/** Delivers the start intents sent so far to the service of that class, as the system would. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected ServiceController<?> runService(Class cls) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(cls.getName())) {
				ServiceController<?> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(cls, intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		idle();
		return services.get(cls.getName());
	}

	protected Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected void selectTab(int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		idle();
	}

	/** The download a user agrees to, done directly. */
	protected static void downloadAudio() {
		if (MyApplication.listHelper == null) {
			MyApplication.listHelper = new PlistHelper(RuntimeEnvironment.getApplication());
		}
		MyApplication.listHelper.checkData(true);
		MyApplication.filesDownloaded = true;
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
