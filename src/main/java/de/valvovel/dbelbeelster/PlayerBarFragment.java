/*
 * Shows a compact now-playing bar that follows broadcasts from playback and opens the full player
 * when tapped. onResume registers one receiver for the seek-progress and buffer actions, and
 * onPause unregisters it, with a static flag guarding against double registration. A broadcast
 * carrying a status extra only shows or hides the bar. Any other broadcast counts as a progress
 * update: it refreshes title, subtitle and thumbnail when the title changes and, if a player
 * window is set, the seek bar and time labels.
 */
package de.valvovel.dbelbeelster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;

public class PlayerBarFragment extends SherlockFragment implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView posCurrent;
	private int seekMax;
	private TextView posMax;
	private Context mContext;
	PopupWindow playerWin = null;
	LayoutInflater inflater = null;
	Cursor cursor = null;
	public static boolean boolMusicPlaying = false;
	public static boolean boolMusicPaused = false;
	public static final String BROADCAST_SEEKBAR = "de.valvovel.dbelbeelster.sendseekbar";
	public static boolean speakerPhone = false;
	/**
	 * Static, so the registration state is shared by every instance of this fragment.
	 */
	static boolean  mBroadcastIsRegistered;
	String thumbUrl = null;
	String subtitle = null;
	String title = null;
	private static int songEnded = 0;
	MyApplication app = null;
	View fragmentView;
	private int seekProgress = 0;
	AQuery aq = null;
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = inf;
		fragmentView = inflater.inflate(R.layout.player_bar_fragment_view, container, false);
		// Tapping anywhere on the bar swaps the full player fragment into the content container
		// and puts it on the back stack.
		fragmentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content,TabContainer.tabHelper.getPlayerFragment());
				ft.addToBackStack(null);
		    	ft.commit();
			}
			
		});
	    return fragmentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (MyApplication) activity.getApplication();
		mContext = activity;
		((SherlockFragmentActivity) activity).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		if (aq == null) {
			aq = new AQuery(mContext);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	private void setListeners() {
		//Set SeekBar listener
	    seekBar.setOnSeekBarChangeListener(this);
		
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent serviceIntent) {
			updateUI(serviceIntent);
		}
	};
	
	private void updateUI(Intent serviceIntent) {
		if ( serviceIntent.hasExtra("status")) {
			int status = serviceIntent.getIntExtra("status",0);
			// Status 1 shows the bar; any other value, including the default 0 for a missing int,
			// hides it.
			if (status == 1) {
				showBar();
			} else {
				hideBar();
			}
		} else {
			showBar();
				// counter must be present and numeric, since Integer.parseInt throws otherwise;
				// mediamax and song_ended must be too when playerWin is set.
				String counter = serviceIntent.getStringExtra("counter");
				String mediamax = serviceIntent.getStringExtra("mediamax");
				String strSongEnded = serviceIntent.getStringExtra("song_ended");
				
				// A progress broadcast must carry a title, or equals is called on null; the views
				// are refreshed only when the title differs from the one shown.
				if (!serviceIntent.getStringExtra("title").equals(title)) {
					title = serviceIntent.getStringExtra("title");
					subtitle = serviceIntent
									.getStringExtra("subtitle");
					thumbUrl = serviceIntent
									.getStringExtra("thumb");
					
					setGuide();
				}
			
			seekProgress = Integer.parseInt(counter);
			
			if (playerWin != null) {
			
				seekMax = Integer.parseInt(mediamax);
				songEnded = Integer.parseInt(strSongEnded);
			
				seekBar.setMax(seekMax);
				seekBar.setProgress(seekProgress);
			
				String secondsString = "";
				String minutesString = "";
			
				// Milliseconds become zero-padded mm:ss with minutes taken modulo 60, so hours are
				// dropped: 754000 gives 12:34 and 3700000 gives 01:40.
				if ((seekProgress / 1000) % 60 <= 9) {
					secondsString = "0"
										+ String.valueOf((seekProgress / 1000) % 60);
				} else {
					secondsString = String.valueOf((seekProgress / 1000) % 60);
				}
				if ((seekProgress / 60000) % 60 <= 9) {
					minutesString = "0"
										+ String.valueOf((seekProgress / 60000) % 60);
				} else {
					minutesString = String.valueOf((seekProgress / 60000) % 60);
				}
				posCurrent.setText(minutesString + ":" + secondsString);
			
				// The same formatting is applied to the track length for the right-hand label.
				if ((seekMax / 1000) % 60 <= 9) {
					secondsString = "0" + String.valueOf((seekMax / 1000) % 60);
				} else {
					secondsString = String.valueOf((seekMax / 1000) % 60);
				}
				if ((seekMax / 60000) % 60 <= 9) {
					minutesString = "0" + String.valueOf((seekMax / 60000) % 60);
			
				} else {
					minutesString = String.valueOf((seekMax / 60000) % 60);
					
				}
				posMax.setText(minutesString + ":" + secondsString);
				
				  
				if (songEnded == 1) {
				}
			}
		}
	}
	
	private View barContainer = null;
	
	private void hideBar() {
		// The container lookup is cached after the first call; fragmentView must already exist, so
		// this only works after onCreateView.
		if (barContainer == null) {
			barContainer = fragmentView.findViewById(R.id.playerBarContainer);
		}
		barContainer.setVisibility(View.GONE);
	}
	
	private void showBar() {
		if (barContainer == null) {
			barContainer = fragmentView.findViewById(R.id.playerBarContainer);
		}
		barContainer.setVisibility(View.VISIBLE);
	}
	
	public void setGuide() {
		
		// When no broadcast title has arrived yet, the texts come from the current row of cursor;
		// with neither available the bar is hidden.
		if (cursor != null || title != null) {
			if (title == null) {
				thumbUrl = cursor.getString(cursor
									.getColumnIndex("thumb"));
				title = cursor.getString(cursor.getColumnIndex("title"));
				subtitle = cursor.getString(cursor
									.getColumnIndex("subtitle"));
			}
			showBar();
			ImageView i = (ImageView) fragmentView.findViewById(R.id.playerBarImage);
			TextView t = (TextView) fragmentView.findViewById(R.id.playerBarTitle);
			TextView d = (TextView) fragmentView.findViewById(R.id.playerBarSubtitle);
			aq.id(i).image(thumbUrl,true,true);
			aq.id(t).text(title);
			aq.id(d).text(subtitle);
		} else {
			hideBar();
		}
		
	}
	
	@Override
	public void onPause() {
		// Pairs with registration in onResume, so no broadcast reaches updateUI while the fragment
		// is paused.
		if (mBroadcastIsRegistered) {
	        mContext.unregisterReceiver(broadcastReceiver);
	        mBroadcastIsRegistered = false;
			
	    }
		super.onPause();
	}
	 
	@Override
	public void onResume() {
		if (!mBroadcastIsRegistered) {
			// Both actions go to the same receiver, so status and progress broadcasts are both
			// handled by updateUI.
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
	                "de.valvovel.dbelbeelster.seekprogress"));
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(
	                "de.valvovel.dbelbeelster.broadcastbuffer"));
			mBroadcastIsRegistered = true;
		}
		super.onResume();
		
		// setGuide may show the bar, but hideBar then hides it, so after resuming the bar stays
		// hidden until a broadcast calls showBar.
		setGuide();
		hideBar();
	}
	
	private void resetPlayerWin() {
		if (playerWin != null) {
			try {
				seekBar.setProgress(0);
				posMax.setText("");
				posCurrent.setText("00:00");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean touched) {
		if (touched) {
			progress = sb.getProgress();
		}
		
	}

	
}
