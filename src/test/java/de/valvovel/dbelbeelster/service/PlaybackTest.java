/*
 * Drives the player through the guide list, the popup of controls and the player bar, and checks
 * which data sources the played list records for myPlayService. openPlayerAt downloads the audio,
 * opens tab 1, clicks a list row, runs the service and keeps the latest popup. tap clicks a view
 * in that popup, idles and runs the service again, so checks on played come after each service
 * run. Time moves on only through idleFor on the main looper, which drives the progress broadcasts
 * and the end of a track.
 */
package de.valvovel.dbelbeelster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import de.valvovel.dbelbeelster.AppTest;
import de.valvovel.dbelbeelster.GuideListFragment;
import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.R;

public class PlaybackTest extends AppTest {

	/**
	 * The popup found right after opening; the later taps and reads all go to this instance.
	 */
	private PopupWindow popup;

	/** With the audio downloaded, taps the guide list's row at that position. */
	private myPlayService openPlayerAt(int position) {
		downloadAudio();
		start(null);
		selectTab(1);
		ListView list = ((GuideListFragment) content()).getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle();
		runService(myPlayService.class);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns MyApplication.pServ, not the value that runService produced.
		return MyApplication.pServ;
	}

	private View inPopup(int id) {
		return popup.getContentView().findViewById(id);
	}

	private void tap(int id) {
		inPopup(id).performClick();
		idle();
		runService(myPlayService.class);
	}

	private void assertLastPlayed(String file) {
		// Compares only the last entry, so played must not be empty; earlier plays are not
		// checked.
		assertEquals(DataSource.toDataSource(MyApplication.listHelper.getAudioDir() + file), played.get(played.size() - 1));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void openingAnEntryPlaysItsFileAndShowsItsTextsAndThePopup() throws Exception {
		// Row 3 plays 2_en.mp3, the entry at cursor position 2. In these tests, list rows run one
		// ahead of cursor positions.
		myPlayService service = openPlayerAt(3);
		assertLastPlayed("2_en.mp3");
		assertTrue(service.mediaPlayer.isPlaying());
		View player = content().getView();
		assertEquals("Bad Liebenwerda", text(player, R.id.title));
		assertEquals("© valvovel", text(player, R.id.copyright));
		assertEquals("Spa town on the Black Elster.", text(player, R.id.description));
		assertTrue(popup.isShowing());
		// The popup hides on its own after a while, and waitFor polls until it has. A tap on the
		// frame then shows a popup again.
		waitFor(() -> !popup.isShowing());
		assertFalse(popup.isShowing());
		player.findViewById(R.id.frame).performClick();
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void playPausePausesAndResumesTheSameEntry() {
		myPlayService service = openPlayerAt(2);
		ImageButton button = (ImageButton) inPopup(R.id.playPauseButton);
		// getCreatedFromResId tells which drawable the button shows: the pause icon while playing
		// and the play icon once paused.
		assertEquals(R.drawable.ic_tab_button_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		tap(R.id.playPauseButton);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_button_play_unselected, shadowOf(button.getDrawable()).getCreatedFromResId());
		tap(R.id.playPauseButton);
		assertTrue(service.mediaPlayer.isPlaying());
		// Resuming continues the same data source rather than starting a new one.
		assertEquals(1, played.size());
		// However quick the pause and play, one progress broadcast a second.
		int progress = progressBroadcasts();
		idleFor(10);
		// Ten seconds of looper time add 10 broadcasts, not 20, even after the pause and resume.
		assertEquals(10, progressBroadcasts() - progress);
	}

	private static int progressBroadcasts() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (myPlayService.BROADCAST_PROGRESS.equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void nextAndPreviousPlayTheNeighboursAndStopAtTheEnds() {
		// Row 4 is the last entry, so next plays nothing and played stays at 1. Back plays 2_en,
		// two more backs reach 999_en, "Introduction" at position 0, for 4 plays, and a further
		// back adds none. Next then plays 1_en at position 1.
		openPlayerAt(4);
		tap(R.id.nextButton);
		assertEquals(1, played.size());
		tap(R.id.backButton);
		assertLastPlayed("2_en.mp3");
		tap(R.id.backButton);
		tap(R.id.backButton);
		tap(R.id.backButton);
		assertEquals(4, played.size());
		assertLastPlayed("999_en.mp3");
		assertEquals("Introduction", text(content().getView(), R.id.title));
		tap(R.id.nextButton);
		assertLastPlayed("1_en.mp3");
		assertEquals(1, PlayerFragment.getPosition());
	}

	@Test
	public void draggingTheSeekBarSeeksTheMediaPlayer() {
		myPlayService service = openPlayerAt(2);
		idleFor(1);
		SeekBar bar = (SeekBar) inPopup(R.id.seekBar);
		// setProgress reports fromUser as false, so the listener is called by hand with true; the
		// 50000 ms then becomes the player's position.
		bar.setProgress(50000);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50000, true);
		idle();
		assertEquals(50000, service.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void theSpeakerButtonSwitchesTheRoute() {
		myPlayService service = openPlayerAt(2);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		ImageButton speaker = (ImageButton) inPopup(R.id.speakerButton);
		assertFalse(audio.isSpeakerphoneOn());
		tap(R.id.speakerButton);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.button_speakerphone_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		tap(R.id.speakerButton);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(1, played.size());
		// After the track's end a speaker tap only switches the route; play starts it again.
		idleFor(201);
		tap(R.id.speakerButton);
		assertTrue(audio.isSpeakerphoneOn());
		assertFalse(service.mediaPlayer.isPlaying());
		tap(R.id.playPauseButton);
		assertTrue(service.mediaPlayer.isPlaying());
		// Play after the end starts the file again as a second data source.
		assertEquals(2, played.size());
	}

	@Test
	public void progressShowsInThePopupAndInThePlayerBarWhichOpensThePlayer() {
		openPlayerAt(3);
		idleFor(125);
		// 125 s of looper time shows as 02:05 against the 03:20 length.
		assertEquals("02:05", text(popup.getContentView(), R.id.currentTime));
		assertEquals("03:20", text(popup.getContentView(), R.id.length));
		activity.onBackPressed();
		idle();
		idleFor(1);
		View bar = activity.findViewById(R.id.playerBarContainer);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Bad Liebenwerda", text(bar, R.id.playerBarTitle));
		assertEquals("0:21 Min", text(bar, R.id.playerBarSubtitle));
		bar.performClick();
		idle();
		runService(myPlayService.class);
		assertTrue(content() instanceof PlayerFragment);
		// Opening the player from the bar does not restart playback.
		assertEquals(1, played.size());
		activity.onBackPressed();
		idle();
		// 125 + 1 + 80 = 206 s passes the 200 s track, after which the bar is GONE.
		idleFor(80);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aFinishedTrackChecksTheDataAgain() {
		openPlayerAt(2);
		// 3_en.mp3 belongs to position 3. With it deleted, the check at the end of the track
		// reports missing audio.
		new File(MyApplication.listHelper.getAudioDir(), "3_en.mp3").delete();
		idleFor(201);
		assertEquals("The guide still lacks audio files (0 MB). Download them now?",
				shadowOf(latestDialog()).getMessage().toString());
		// Once the track has ended and the dialog is up, the play/pause button shows the play
		// icon.
		assertEquals(R.drawable.ic_button_play_unselected,
				shadowOf(((ImageButton) inPopup(R.id.playPauseButton)).getDrawable()).getCreatedFromResId());
	}
}
