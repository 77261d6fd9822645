/*
 * Plays one guide entry's audio at a time on a MediaPlayer it creates per entry and releases
 * before the next. Each start command may begin a new entry, pause or resume the current one, and
 * switch the speakerphone, in that order. While playing, a Runnable reposted on the main handler
 * broadcasts progress each second; on completion a last progress carries song_ended "1". Seek
 * requests come back through a receiver registered in onCreate and unregistered in onDestroy.
 */
package de.valvovel.dbelbeelster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.PlayerFragment;
import de.valvovel.dbelbeelster.helper.PlistHelper;

import java.io.IOException;

/**
 * Plays an entry's downloaded audio file. PlayerFragment sends every command as a start intent
 * carrying the entry's extras; the service answers with the broadcasts seekprogress (each second
 * while playing) and broadcastbuffer (status 1 playing, 2 finished, 0 stopped).
 */
public class myPlayService extends Service implements MediaPlayer.OnCompletionListener {

	public static final String BROADCAST_PROGRESS = "de.valvovel.dbelbeelster.seekprogress";
	public static final String BROADCAST_BUFFER = "de.valvovel.dbelbeelster.broadcastbuffer";

	MediaPlayer mediaPlayer = null;
	private String audioLink = null;
	private boolean paused = false;
	private String title, subtitle, thumb;
	/** The last "internal" extra: every later command repeats it, only a speaker tap changes it. */
	private boolean internal = false;
	private final Handler handler = new Handler();

	/**
	 * It reposts itself only while the player plays, so pause and the end stop the chain;
	 * stopAudio and pause remove it before it is posted again, so ticks aren't doubled.
	 */
	private final Runnable sendProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				broadcastProgress("0");
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mediaPlayer != null) {
				// seekpos is in milliseconds, the unit of seekTo; a seek with no player is
				// ignored.
				mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The static reference lets other code reach the running service; onDestroy clears it.
		MyApplication.pServ = this;
		registerReceiver(seekReceiver, new IntentFilter(PlayerFragment.BROADCAST_SEEKBAR));
	}

	/**
	 * The same entry is not started again while it plays or is paused, nor by a speaker tap, since
	 * every command repeats the entry's extras.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String link = intent.getStringExtra("sentAudioLink");
		// Example: internal is false and the intent carries true, so this is a speaker tap and the
		// current entry isn't restarted. An intent without the extra falls back to the field and
		// never counts as a tap.
		boolean speakerTap = intent.getBooleanExtra("internal", internal) != internal;
		// Plays when there is no player, the link differs from the loaded one, or the player is
		// neither playing nor paused, as after the file ended.
		if (link != null && !speakerTap && (mediaPlayer == null || !link.equals(audioLink)
				|| (!mediaPlayer.isPlaying() && !paused))) {
			playAudio(link, intent);
		}
		String status = intent.getStringExtra("playStatus");
		// Only a playing player is paused, so a repeated pause sends no second status.
		if ("paused".equals(status) && mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
			handler.removeCallbacks(sendProgress);
			sendStatus(0);
		} else if ("playing".equals(status) && paused) {
			mediaPlayer.start();
			paused = false;
			sendStatus(1);
			handler.post(sendProgress);
		}
		// Applied after the play and pause steps; the field keeps the value that the next
		// command's tap check compares against.
		if (intent.hasExtra("internal")) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			internal = intent.getBooleanExtra("internal", false);
			audioManager.setSpeakerphoneOn(internal);
		}
		// The system does not recreate the service after killing it; playback restarts only
		// through a new command.
		return START_NOT_STICKY;
	}

	/**
	 * Plays <id>_<language>.mp3 from PlistHelper's audio folder from the start.
	 */
	private void playAudio(String link, Intent intent) {
		// Releases the previous player and its pending progress posts before the fields switch to
		// the new entry.
		stopAudio();
		audioLink = link;
		title = intent.getStringExtra("title");
		subtitle = intent.getStringExtra("subtitle");
		thumb = intent.getStringExtra("thumb");
		if (MyApplication.listHelper == null) {
			MyApplication.listHelper = new PlistHelper(getApplicationContext());
		}
		PlistHelper helper = MyApplication.listHelper;
		// Example: link "1" with language "en" gives the audio folder followed by 1_en.mp3, the
		// name the download writes.
		String path = helper.getAudioDir() + link + "_" + helper.language + ".mp3";
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setDataSource(path);
			// prepare is synchronous, so the file is read on the main thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();
			sendStatus(1);
			handler.post(sendProgress);
		} catch (IOException e) {
			Log.e("myPlayService", "cannot play " + path, e);
			stopAudio();
			sendStatus(0);
		}
	}

	private void stopAudio() {
		handler.removeCallbacks(sendProgress);
		paused = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(sendProgress);
		// The final progress is sent before status 2, while the player is still held, so position
		// and duration can be read.
		broadcastProgress("1");
		sendStatus(2);
	}

	private void broadcastProgress(String songEnded) {
		Intent progress = new Intent(BROADCAST_PROGRESS);
		// Position and duration are in milliseconds, sent as strings; both callers have a non-null
		// player.
		progress.putExtra("counter", String.valueOf(mediaPlayer.getCurrentPosition()));
		progress.putExtra("mediamax", String.valueOf(mediaPlayer.getDuration()));
		progress.putExtra("song_ended", songEnded);
		progress.putExtra("title", title);
		progress.putExtra("subtitle", subtitle);
		progress.putExtra("thumb", thumb);
		sendBroadcast(progress);
	}

	private void sendStatus(int status) {
		Intent buffer = new Intent(BROADCAST_BUFFER);
		buffer.putExtra("status", status);
		sendBroadcast(buffer);
	}

	@Override
	public void onDestroy() {
		stopAudio();
		unregisterReceiver(seekReceiver);
		sendStatus(0);
		MyApplication.pServ = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
