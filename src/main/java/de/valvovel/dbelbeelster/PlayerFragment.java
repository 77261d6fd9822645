package de.valvovel.dbelbeelster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import de.valvovel.dbelbeelster.helper.PlistHelper;
import de.valvovel.dbelbeelster.helper.TabHelper;
import de.valvovel.dbelbeelster.service.myPlayService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment extends SherlockFragment implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Action of the broadcast that onProgressChanged sends, carrying the user's chosen position in
	 * the "seekpos" extra.
	 */
	public static final String BROADCAST_SEEKBAR = "de.valvovel.dbelbeelster.sendseekbar";

	/**
	 * Shared list of guides, assigned outside this class; its current row supplies every field
	 * setGuide shows and the subtitle and thumb playAudio sends, so it must be non-null before the
	 * view is created.
	 */
	public static Cursor cursor = null;
	private PopupWindow playerWin = null;
	LayoutInflater inflater = null;
	/**
	 * Row index applied to the cursor when the view is created; rewind and fast-forward store the
	 * new row here, so a new instance starts at the last track chosen.
	 */
	private static int position = 0;
	Intent serviceIntent;
	/**
	 * Row _id of the current guide, sent to the service as sentAudioLink.
	 */
	public static String guideId = "0";
	private TextView posCurrent;
	private TextView posMax;
	private SeekBar seekBar;
	ImageButton buttonPlayStop;
	/**
	 * With boolMusicPaused this gives the three states onPlayPause chooses from: neither flag set
	 * starts anew, paused alone resumes, playing pauses.
	 */
	public static boolean boolMusicPlaying = false;
	public static boolean boolMusicPaused = false;
	public static boolean speakerPhone = false;
	/**
	 * Parsed from the song_ended extra; a value of 1 switches the popup button back to its play
	 * image.
	 */
	private static int songEnded = 0; // for song-end-notification from service
	/**
	 * Null until the popup first opens; replaced on each button press, so the popup closes 7
	 * seconds after the last interaction.
	 */
	Timer timer = null;
	Intent intent;
	/**
	 * Last track length in milliseconds from the service, kept so a newly built popup starts with
	 * the right seek bar maximum.
	 */
	private int seekMax;
	String imageUrl = null;
	String copyright = null;
	String description = null;
	String title = null;
	MyApplication app = null;
	/**
	 * Static, so every instance shares one registration state; each register and unregister path
	 * checks and updates it so the receiver is not registered twice.
	 */
	static boolean mBroadcastIsRegistered;
	View fragmentView;
	/**
	 * Last playback position in milliseconds, stored even while no popup is shown.
	 */
	private int seekProgress = 0;
	TabHelper tabHelper;
	AQuery aq = null;

	private Context mContext;

	/**
	 * Positions the cursor, inflates the layout, prepares the service and seek intents and fills
	 * in the guide. The popup is opened from a runnable posted to the frame, so the frame is
	 * attached to a window when showPlayerWin anchors the popup to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// position 99 means: keep the cursor where it is
		if (position != 99) {
			cursor.moveToPosition(position);
		}
		inflater = inf;
		fragmentView = inflater.inflate(
				R.layout.player_fragment_view, container, false);
		// Try to show window here
		fragmentView.findViewById(R.id.frame).post(new Runnable() {
			@Override
			public void run() {
				togglePlayerWin();
				RelativeLayout frameView = (RelativeLayout) fragmentView
						.findViewById(R.id.frame);
				// Tapping the frame toggles the popup and redraws its play button; if the tap just
				// closed the popup, the redraw finds no window and does nothing.
				frameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						togglePlayerWin();
						setPlayPauseButton();
					}
				});
			}
		});
		try {
			serviceIntent = new Intent(mContext, myPlayService.class);
			// intent für Progress
			intent = new Intent(BROADCAST_SEEKBAR);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext,
					e.getClass().getName() + " " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		// Runs after inflation because setGuide looks its views up in fragmentView.
		setGuide();
		return fragmentView;
	}

	/**
	 * Keeps the activity as context, switches the action bar to standard navigation and points the
	 * AQuery image cache at an aqcache directory under the app's external files path, which is
	 * first passed to PlistHelper._dirChecker.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (MyApplication) activity.getApplication();
		mContext = activity;
		((TabContainer) activity).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		
		// init AQuery
		if (aq == null)
			aq = new AQuery(mContext);
		String dirStr = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ activity.getPackageName() + "/files/aqcache/";
		PlistHelper._dirChecker(dirStr);
		File cacheDir = new File(dirStr);
		AQUtility.setCacheDir(cacheDir);
	}

	/**
	 * onAttach runs before onCreate, so mContext is already the activity here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tabHelper == null)
			tabHelper = new TabHelper((SherlockFragmentActivity) mContext);
	}

	// Register our listeners

	private void setListeners() {
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Receives both the seek-progress and the buffer broadcasts from the service and hands them to
	 * updateUI.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent serviceIntent) {
			updateUI(serviceIntent);
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment, so ClosePlayerWinTask can
	 * close the popup from the Timer thread by sending a message here.
	 */
	Handler killWindowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The popup may have been closed since the timer posted this.
			if (playerWin != null) {
				playerWin.dismiss();
				playerWin = null;
			}
		}
	};

	// Update the UI by processing the intent
	private void updateUI(Intent serviceIntent) {
		// Intents with a status extra report playback state; those without it carry counter,
		// mediamax and song_ended as strings holding integers.
		if (serviceIntent.hasExtra("status")) {
			int status = serviceIntent.getIntExtra("status", 0);
			// playing
			if (status == 1) {
				boolMusicPlaying = true;
				setPlayPauseButton();
				// has finished
			} else if (status == 2) {
				boolMusicPlaying = false;
				((TabContainer) getActivity()).checkNewerPlist();
				setPlayPauseButton();
				// stopped
			} else {
				boolMusicPlaying = false;
				setPlayPauseButton();
			}
		} else {
			String counter = serviceIntent.getStringExtra("counter");
			String mediamax = serviceIntent.getStringExtra("mediamax");
			String strSongEnded = serviceIntent.getStringExtra("song_ended");
			// Progress and length are stored even while the popup is closed, so togglePlayerWin
			// can restore the seek bar when it reopens.
			seekProgress = Integer.parseInt(counter);
			seekMax = Integer.parseInt(mediamax);
			if (playerWin != null) {
				songEnded = Integer.parseInt(strSongEnded);
				seekBar.setMax(seekMax);
				seekBar.setProgress(seekProgress);
				String s;
				// Formats milliseconds as zero-padded mm:ss; 125000 ms gives 2 minutes and 5
				// seconds, shown as 02:05. Minutes are taken modulo 60, so 3725000 ms also shows
				// 02:05.
				int seconds = (seekProgress / 1000) % 60;
				if (seconds <= 9) {
					s = "0" + String.valueOf(seconds);
				} else {
					s = String.valueOf(seconds);
				}
				int minutes = (seekProgress / (1000 * 60)) % 60;
				String m;
				if (minutes <= 9) {
					m = "0" + String.valueOf(minutes);
				} else {
					m = String.valueOf(minutes);
				}
				posCurrent.setText(m + ":" + s);
				// Same formatting for the track length.
				seconds = (seekMax / 1000) % 60;
				if (seconds <= 9) {
					s = "0" + String.valueOf(seconds);
				} else {
					s = String.valueOf(seconds);
				}
				minutes = ((seekMax) / (1000 * 60)) % 60;
				if (minutes <= 9) {
					m = "0" + String.valueOf(minutes);
				} else {
					m = String.valueOf(minutes);
				}
				posMax.setText(m + ":" + s);
				if (songEnded == 1) {
					buttonPlayStop.setImageResource(R.drawable.ic_button_play_unselected);
				}
			}
		}
	}

	// Start playing audio
	private void playAudio() {
		// Unregisters the receiver, starts the service with the id, title, subtitle and thumb of
		// the cursor's current row, then registers the receiver again. Each failure is shown as a
		// toast with the exception class and message.
		stopMyPlayService();
		try {
			serviceIntent.putExtra("sentAudioLink", guideId);
			serviceIntent.putExtra("title", title);
			serviceIntent.putExtra("subtitle",
					cursor.getString(cursor.getColumnIndex("subtitle")));
			serviceIntent.putExtra("thumb",
					cursor.getString(cursor.getColumnIndex("thumb")));
			mContext.startService(serviceIntent);
			boolMusicPlaying = true;
			boolMusicPaused = false;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext.getApplicationContext(),
					e.getClass().getName() + " " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		try {
			// Both filters use one receiver, so a single unregisterReceiver call later removes
			// both.
			if (!mBroadcastIsRegistered) {
				mContext.registerReceiver(broadcastReceiver, new IntentFilter(
						"de.valvovel.dbelbeelster.seekprogress"));
				mContext.registerReceiver(broadcastReceiver, new IntentFilter(
						"de.valvovel.dbelbeelster.broadcastbuffer"));
				mBroadcastIsRegistered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext.getApplicationContext(),
					e.getClass().getName() + " " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends nothing to the service; it only stops this fragment hearing its broadcasts and clears
	 * the playing flag.
	 */
	private void stopMyPlayService() {
		// Unregister the receiver and mark playback as stopped
		if (mBroadcastIsRegistered) {
			try {
				mContext.unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext.getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}

		boolMusicPlaying = false;
	}

	/**
	 * onPause already unregisters, so this acts only if playAudio registered the receiver again
	 * after that.
	 */
	@Override
	public void onDestroy() {

		// Unregister the BroadcastReceiver when the fragment is destroyed.
		if (mBroadcastIsRegistered) {
			try {
				mContext.unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	// Pause audio while running
	private void pauseAudio() {
		// Sends the shared intent with playStatus set, then removes the extra so later starts of
		// the same intent do not carry it.
		boolMusicPaused = true;
		boolMusicPlaying = false;
		serviceIntent.putExtra("playStatus", "paused");
		mContext.startService(serviceIntent);
		serviceIntent.removeExtra("playStatus");
	}

	// Resume audio after pause
	private void resumeAudio() {
		boolMusicPaused = false;
		// Same pattern as pauseAudio, asking the service to continue.
		serviceIntent.putExtra("playStatus", "playing");
		mContext.startService(serviceIntent);
		serviceIntent.removeExtra("playStatus");
	}

	// This sets up the guide's GUI
	public void setGuide() {
		// Copies the current row into the fields and fills the views. A bundled drawable named "t"
		// plus the row's nr wins, so nr 3 looks up t3; getIdentifier returns 0 when none exists,
		// and AQuery then loads imageUrl with memory and file caching on.
		guideId = cursor.getString(cursor.getColumnIndex("_id"));
		imageUrl = cursor.getString(cursor.getColumnIndex("image"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		description = cursor.getString(cursor.getColumnIndex("image_desc"));
		copyright = cursor.getString(cursor.getColumnIndex("image_copyright"));
		ImageView i = (ImageView) fragmentView.findViewById(R.id.detailImage);
		TextView t = (TextView) fragmentView.findViewById(R.id.title);
		TextView c = (TextView) fragmentView.findViewById(R.id.copyright);
		TextView d = (TextView) fragmentView.findViewById(R.id.description);
		// Warning: nameing is strictly connected with key in database
		int imageIdent = mContext.getResources().getIdentifier(
				"t" + cursor.getString(cursor.getColumnIndex("nr")),
				"drawable", mContext.getPackageName());
		Log.d("imagee", imageIdent + " "
				+ cursor.getString(cursor.getColumnIndex("nr")));
		if (imageIdent != 0)
			i.setImageResource(imageIdent);
		else
			aq.id(i).image(imageUrl, true, true, 0, 0, null, 0);

		aq.id(t).text(title);
		aq.id(c).text(copyright);
		aq.id(d).text(description);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Closes the popup and its timer, shows the activity's player bar again and unregisters the
	 * receiver.
	 */
	@Override
	public void onPause() {
		try {
		playerWin.dismiss();
		playerWin = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer.cancel();

		((TabContainer) mContext).findViewById(R.id.playerBar).setVisibility(
				View.VISIBLE);

		if (mBroadcastIsRegistered) {
			mContext.unregisterReceiver(broadcastReceiver);
			mBroadcastIsRegistered = false;
		}

		super.onPause();
	}

	/**
	 * Hides the activity's player bar while this screen is visible, then starts the current guide
	 * and sends the speaker setting.
	 */
	@Override
	public void onResume() {
		((TabContainer) mContext).findViewById(R.id.playerBar).setVisibility(
				View.GONE);

		if (!mBroadcastIsRegistered) {
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
					"de.valvovel.dbelbeelster.seekprogress"));
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
					"de.valvovel.dbelbeelster.broadcastbuffer"));
			mBroadcastIsRegistered = true;
		}
		super.onResume();
		// playAudio unregisters and registers again, so the registration above is replaced rather
		// than doubled.
		playAudio();
		setSpeaker();
	}

	/**
	 * Shows pause while playing and play otherwise; with no popup the lookup throws and the empty
	 * catch makes the call do nothing.
	 */
	public void setPlayPauseButton() {
		try {
			ImageButton button = (ImageButton) playerWin.getContentView()
					.findViewById(R.id.playPauseButton);
			if (boolMusicPlaying) {
				button.setImageResource(R.drawable.ic_tab_button_pause);
			} else {
				button.setImageResource(R.drawable.ic_button_play_unselected);
			}
		} catch (Exception e) {
		}
	}

	public void setSpeakerButton() {
		try {
			// Like setPlayPauseButton, nothing to do while the popup is closed.
			setSpeakerButton(playerWin.getContentView().findViewById(R.id.speakerButton));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hides the button while a wired headset is connected; otherwise its image is the opposite of
	 * the speakerPhone flag.
	 */
	public void setSpeakerButton(View v) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) {
			v.setVisibility(View.GONE);
		} else {
			ImageButton button = (ImageButton) v;
			if (speakerPhone) {
				button.setImageResource(R.drawable.button_speakerphone_off);
			} else {
				button.setImageResource(R.drawable.button_speakerphone_on);
			}
		}
	}

	/**
	 * Sends the shared intent with internal set to speakerPhone; the extra stays on the intent, so
	 * later playAudio, pause and resume starts carry it too.
	 */
	private void setSpeaker() {
		if (speakerPhone) {
			serviceIntent.putExtra("internal", true);
			mContext.startService(serviceIntent);
		} else {
			serviceIntent.putExtra("internal", false);
			mContext.startService(serviceIntent);
		}
	}

	/**
	 * Like each popup button handler, first restarts the close timer, then flips the static
	 * speaker flag, tells the service and redraws the button.
	 */
	public void onSwitchSpeaker(View v) {
		timer.cancel();
		timer = new Timer();
		// First run after 7 seconds; the 10-second period never repeats because the task cancels
		// the timer on its first run.
		timer.schedule(new ClosePlayerWinTask(this), 7000, 10000);
		speakerPhone = !speakerPhone;
		setSpeaker();
		setSpeakerButton(v);
	}

	/**
	 * Steps back one row unless already at the first, then loads and starts that guide, clears the
	 * seek display and stores the new row in position.
	 */
	public void onRewind(View v) {
		timer.cancel();
		timer = new Timer();
		timer.schedule(new ClosePlayerWinTask(this), 7000, 10000);
		if (cursor.isFirst() != true) {
			if (cursor.moveToPrevious()) {
				setGuide();
				playAudio();
				setPlayPauseButton();
				resetPlayerWin();
				position = cursor.getPosition();
			}
		}
	}
	
	/**
	 * Touches the widgets only while a popup exists; the next progress broadcast fills in the real
	 * length.
	 */
	private void resetPlayerWin() {
		//reset player to zero
		if (playerWin!=null){
			try{
			seekBar.setProgress(0);
			posMax.setText("");
			posCurrent.setText("00:00");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror of onRewind toward the last row, also redrawing the speaker button.
	 */
	public void onFastForward(View v) {
		timer.cancel();
		timer = new Timer();
		timer.schedule(new ClosePlayerWinTask(this), 7000, 10000);
		if (cursor.isLast() != true) {
			if (cursor.moveToNext()) {
				setGuide();
				playAudio();
				setPlayPauseButton();
				setSpeakerButton();
				resetPlayerWin();
				position = cursor.getPosition();
			}
		}
	}

	/**
	 * Timer restart has its own try because timer is null until a popup has been opened.
	 */
	public void onPlayPause(View v) {
		try {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new ClosePlayerWinTask(this), 7000, 10000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// After each call the playing flag is set again to the new state so the button redraw
			// below matches it.
			if (!boolMusicPlaying && !boolMusicPaused) {
				playAudio();
				boolMusicPlaying = true;
			} else if (!boolMusicPlaying && boolMusicPaused) {
				resumeAudio();
				boolMusicPlaying = true;
			} else if (boolMusicPlaying) {
				pauseAudio();
				boolMusicPlaying = false;
			}
			setPlayPauseButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No-argument form called by the popup's play button.
	 */
	public void onPlayPause() {
		onPlayPause(null);
	}

	// Show the popup player window, or hide it if it's already shown
	public void togglePlayerWin() {
		// Builds a new popup on each opening: full display width, height reduced by 150 dp in
		// pixels (300 px at density 2), the four buttons and the background wired up, the seek bar
		// restored from stored values, then shown and the close timer started. Closing dismisses
		// it, drops the reference and cancels the timer.
		if (playerWin == null) {
			try {

				Display display = ((Activity) mContext).getWindowManager()
						.getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();

				int offset = 150;
				Resources r = this.getResources();
				offset = Math.round(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, offset, r.getDisplayMetrics()));

				playerWin = new PopupWindow(inflater.inflate(
						R.layout.player_popup, null), width, height - offset);

				// Implement buttons
				ImageButton button = (ImageButton) playerWin.getContentView()
						.findViewById(R.id.playPauseButton);
				

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPlayPause();
					}

				});
				
				ImageButton fwButton = (ImageButton) playerWin.getContentView()
						.findViewById(R.id.nextButton);
				
				fwButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFastForward(null);
					}
					
				});
				
				ImageButton prevButton = (ImageButton) playerWin.getContentView()
						.findViewById(R.id.backButton);
				
				prevButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onRewind(null);
					}
					
				});
				
				ImageButton speakerButton = (ImageButton) playerWin.getContentView()
						.findViewById(R.id.speakerButton);

				speakerButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSwitchSpeaker(v);
					}

				});

				setPlayPauseButton();
				setSpeakerButton();
				playerWin.setAnimationStyle(android.R.style.Animation_Dialog);
				posCurrent = (TextView) playerWin.getContentView().findViewById(
						R.id.currentTime);
				posMax = (TextView) playerWin.getContentView().findViewById(
						R.id.length);
				seekBar = (SeekBar) playerWin.getContentView().findViewById(
						R.id.seekBar);
				seekBar.setMax(seekMax);
				seekBar.setProgress(seekProgress);
				buttonPlayStop = (ImageButton) playerWin.getContentView()
						.findViewById(R.id.playPauseButton);

				this.setListeners();
				RelativeLayout popupFrameView = (RelativeLayout) playerWin
						.getContentView().findViewById(R.id.popup);
				popupFrameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						togglePlayerWin();
					}

				});

				showPlayerWin(offset);

				timer = new Timer();
				timer.schedule(new ClosePlayerWinTask(this), 7000, 10000);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				playerWin.dismiss();
				playerWin = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			timer.cancel();
		}
	}
	
	/**
	 * Centres the popup on the frame's window, shifted down by offset pixels.
	 */
	public void showPlayerWin(int offset){
		playerWin.showAtLocation((View) fragmentView.findViewById(R.id.frame),
				Gravity.CENTER, 0, offset);
	}

	/**
	 * The tab helper's result decides whether the menu item counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return tabHelper.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the Timer thread, so it only posts to killWindowHandler, which dismisses the popup,
	 * and then cancels the timer so it fires once.
	 */
	class ClosePlayerWinTask extends TimerTask {

		PlayerFragment mFragment;

		public ClosePlayerWinTask(PlayerFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				msg.obj = "text";
				killWindowHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only user drags are sent, so progress set by updateUI is not echoed back; the reused intent
	 * carries the latest seekpos.
	 */
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		if (fromUser) {
			int seekPos = sb.getProgress();
			intent.putExtra("seekpos", seekPos);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Static accessors let other classes choose the row shown when the view is next created; 99
	 * keeps the cursor where it is.
	 */
	public static int getPosition() {
		return position;
	}
	
	public static void setPosition(int pos) {
		position = pos;
	}
}
