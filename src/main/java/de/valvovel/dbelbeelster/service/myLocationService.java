/*
 * Runs a foreground service that raises a notification when the device comes within range of an
 * alert point from the plist list. A looper thread receives location fixes and hands each to
 * updateLocation, which stores position and accuracy and starts a GetCursorTask. That task loads
 * the list cursor off the main thread and, in onPostExecute, checks every row against the stored
 * position. The fields alreadyAlerted, pos and fetchingCursor, together with
 * TabContainer.playOnResume, carry state from one pass to the next.
 */
package de.valvovel.dbelbeelster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import de.valvovel.dbelbeelster.MyApplication;
import de.valvovel.dbelbeelster.R;
import de.valvovel.dbelbeelster.TabContainer;
import de.valvovel.dbelbeelster.helper.PlistHelper;

public class myLocationService extends Service {

    /**
     * Id of the foreground notification; it differs from ALARM_ID, so alerts appear beside it and
     * do not replace it.
     */
    private static final int     NOTIFICATION_ID = 999;

    /**
     * There is one flag per alert cursor row, indexed by cursor position. The array is sized from
     * the result and kept across updates while the row count stays, so a point alerts once until
     * the device leaves its range.
     */
    boolean[]                    alreadyAlerted  = null;

    /**
     * Fetched again in both displayAlarm and initNotification before use.
     */
    NotificationManager          mNotificationManager;
    Notification                 alarm, notification;

    /**
     * Last fix, written by updateLocation on the location thread and read in onPostExecute on the
     * main thread.
     */
    double                       pos_lat, pos_lng;
    /**
     * Fix accuracy in kilometres; it stays 0 until the first fix arrives.
     */
    float                        accuracy        = 0;
    /**
     * Set in doInBackground and cleared in onPostExecute; a task that finds it set returns no
     * cursor, so that task checks no rows.
     */
    boolean                      fetchingCursor;
    /** The cursor row of the last alert, kept across updates for TabContainer.playOnResume. */
    int                          pos             = 0;

    /**
     * Looked up lazily on the first task run.
     */
    MyApplication                app             = null;
    String                       TAG             = "locationService";

    /**
     * Every alert is posted under this one id, so a new alert replaces the previous one in the
     * shade.
     */
    private static final int     ALARM_ID        = 3;

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.v(TAG, "Service onstartcommand!");
        super.onStartCommand(i, flags, startId);
        addLocationListener();
        this.initNotification(this.getResources().getString(R.string.push_service_running));
        return START_STICKY;
    }

    /**
     * Registers for location updates on a separate looper thread.
     */
    private void addLocationListener() {
        // requestLocationUpdates without a Looper argument delivers callbacks on the calling
        // thread's Looper, so this thread prepares one and then loops.
        Thread locationThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare();
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria crit = new Criteria();
                    crit.setAccuracy(Criteria.ACCURACY_MEDIUM);
                    // Only enabled providers are considered; if none is enabled, best is null and
                    // the request below throws, which ends the thread without updates.
                    String best = lm.getBestProvider(crit, true);
                    LocationListener mlocListener = new MyLocationListener();
                    // Requests updates at most every 60000 ms, with no minimum distance.
                    lm.requestLocationUpdates(best, 60000, 0, mlocListener);
                    Log.v(TAG, "Service RUNNING!");
                    // Blocks here for the thread's lifetime, dispatching location callbacks.
                    Looper.loop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "LocationThread");
        locationThread.start();

    }

    /**
     * Runs on the location thread. Example: an accuracy of 50 m becomes 0.05 km.
     */
    public void updateLocation(Location loc) {
        // accuracy and distances are compared in kilometres
        accuracy = loc.getAccuracy() / 1000;

        pos_lat = loc.getLatitude();
        pos_lng = loc.getLongitude();

        // Each fix starts a fresh task, because an AsyncTask instance can be executed only once.
        new GetCursorTask().execute(this);

    }

    /**
     * Builds the alert notification only; the caller posts it under ALARM_ID.
     */
    private void displayAlarm(String title) {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) getSystemService(ns);

        int icon = R.drawable.ic_stat_alert;
        CharSequence tickerText = title;
        long when = System.currentTimeMillis();

        alarm = new Notification(icon, tickerText, when);
        // The alert clears itself when tapped and uses the default sound and lights.
        alarm.flags = Notification.FLAG_AUTO_CANCEL;
        alarm.defaults |= Notification.DEFAULT_SOUND;
        alarm.defaults |= Notification.DEFAULT_LIGHTS;

        Context context = getApplicationContext();
        CharSequence contentTitle = getResources().getString(R.string.push_notification_title);
        CharSequence contentText = title;
        Intent notificationIntent = new Intent(this, TabContainer.class);
        // TabContainer reads this extra to open the player; SINGLE_TOP reuses an instance already
        // on top.
        notificationIntent.putExtra("de.valvovel.dbelbeelster.open", "player");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 keeps this PendingIntent apart from the foreground notification's, which
        // uses code 1.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        alarm.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    }

    /**
     * Builds the persistent notification and hands it to startForeground, which keeps the service
     * in the foreground.
     */
    private void initNotification(String title) {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) getSystemService(ns);

        int icon = R.drawable.ic_stat_player_icon;
        CharSequence tickerText = title;
        long when = 0;

        notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;

        Context context = getApplicationContext();
        CharSequence contentTitle = getResources().getString(R.string.app_name);
        CharSequence contentText = title;
        Intent notificationIntent = new Intent(this, TabContainer.class);
        notificationIntent.putExtra("de.valvovel.dbelbeelster.open", "player");
        notificationIntent.setAction("action1");
        // CLEAR_TOP together with SINGLE_TOP brings an existing TabContainer forward and closes
        // the activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        this.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Forwards every fix to updateLocation; provider status changes are ignored.
     */
    class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            updateLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start commands.
        return null;
    }

    private class GetCursorTask extends AsyncTask<Context, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Context... arg0) {
            Cursor cur = null;
            try {
                if (!fetchingCursor) {
                    fetchingCursor = true;
                    if (app == null)
                        app = (MyApplication) getApplication();
                    // The helper is stored on the application object, so a helper created here is
                    // reused by later tasks.
                    if (app.listHelper == null) {
                        app.listHelper = new PlistHelper(myLocationService.this);
                    }
                    cur = app.listHelper.getListCursor();
                }
            } catch (Error e) {
            }
            return cur;
        }

        @Override
        protected void onPostExecute(Cursor cur) {
            if (cur != null) {
                // A change in row count resets every flag; for example, going from 5 rows to 6
                // gives a fresh all-false array, so all points may alert again.
                if (alreadyAlerted == null || alreadyAlerted.length != cur.getCount()) {
                    alreadyAlerted = new boolean[cur.getCount()];
                }

                // Saves the cursor's current row, so the cursor can be moved back there
                // afterwards.
                int shown = cur.getPosition();
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    double alertLat = cur.getDouble(cur.getColumnIndex("alert_lat"));
                    double alertLng = cur.getDouble(cur.getColumnIndex("alert_lng"));
                    int alertRadius = cur.getInt(cur.getColumnIndex("alert_radius"));
                    String plistTitle = cur.getString(cur.getColumnIndex("title"));
                    float[] res = new float[1];
                    Location.distanceBetween(alertLat, alertLng, pos_lat, pos_lng, res);
                    // Converts metres to kilometres; alert_radius is compared in the same unit.
                    float distance = res[0] / 1000;

                    // Example: a distance of 1.02 km, an accuracy of 0.05 and a radius of 1 give a
                    // threshold of 1.05, so the row alerts unless its flag is already set.
                    if (distance <= accuracy + alertRadius && alreadyAlerted[cur.getPosition()] == false) {
                        alreadyAlerted[cur.getPosition()] = true;
                        // The whole cursor is shared with TabContainer; its current row is what
                        // the player uses.
                        TabContainer.playOnResume = cur;
                        String message = String.format(getResources().getString(
                                R.string.push_notification_message), plistTitle);
                        displayAlarm(message);
                        mNotificationManager.notify(ALARM_ID, alarm);
                        pos = cur.getPosition();
                    } else if (distance > accuracy + alertRadius) {
                        alreadyAlerted[cur.getPosition()] = false;
                    }
                    cur.moveToNext();
                }
                // The loop leaves the cursor past the last row. This moves it back to the row of
                // the last alert, also when nothing alerted in this pass; without an alert, back
                // to the row it was on, which the list and the player share.
                if (TabContainer.playOnResume != null) {
                    TabContainer.playOnResume.moveToPosition(pos);
                } else {
                    cur.moveToPosition(shown);
                }
            }
            // Cleared even when the task returned no cursor.
            fetchingCursor = false;
        }
    }
}
