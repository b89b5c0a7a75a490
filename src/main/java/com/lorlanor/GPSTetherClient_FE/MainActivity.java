/*
 * Lets the user pick a server by typing it, reusing the saved one or scanning a subnet. It then
 * checks that location is on and that a test provider named gps can be added, and only after that
 * starts BackgroundWork with the saved settings and two Messengers. Replies come back to
 * replyHandler, which fills serverText, the coordinates and errorEntries before refreshing the
 * views. Status changes go through updateStatus, which records the state code, sets statusText and
 * posts or clears one notification; state 0 also stops the service through handler. A one-shot
 * timer ends the session after RUN_TIME_MINUTES.
 */
package com.lorlanor.GPSTetherClient_FE;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.location.LocationManagerCompat;

import app.gps.CancelDialogListener;
import app.gps.CloseDialogListener;
import app.gps.CloseMockDialogListener;
import app.gps.ErrorEntry;
import app.gps.GotoSettingsListener;
import app.gps.LatLngClickListener;
import app.gps.LocationData;
import app.gps.NotificationState;
import app.gps.OpenSettingsListener;
import app.gps.PeriodicTickTask;
import app.gps.PrefsStore;
import app.gps.ProgressCancelListener;
import app.gps.RunTimeLimitTask;
import app.gps.ScanRunnable;
import app.gps.ServerAddress;
import app.gps.SetIpListener;

import com.google.gson.Gson;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Main screen: asks for the server, starts BackgroundWork and shows what it replies. Timer threads
 * (RunTimeLimitTask, ScanRunnable) call in too, so views change only on the UI thread, in
 * updateUi() and the handlers.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Sent to BackgroundWork as RunTime and also used for the local limit timer, so 5 gives 5 *
     * 60000 = 300000 ms before RunTimeLimitTask runs.
     */
    public static final int RUN_TIME_MINUTES = 5;
    /**
     * The same name is registered as a test provider in startConnection and passed to
     * BackgroundWork as locationProvider, so the two must match.
     */
    public static final String LOCATION_PROVIDER = "gps";
    /**
     * Every notify and cancel uses this one ID, so each status change replaces the previous
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * The channel is created in onCreate on API 26 and later, where NotificationCompat needs this
     * ID to post.
     */
    public static final String CHANNEL_ID = "status";
    public static boolean altMode = false;

    public Context context;
    public boolean isActive = false;
    public TextView latLngText;
    public ServerAddress serverAddress;
    public PrefsStore prefs;
    public boolean scanCancelled = false;
    public Socket socket;
    public Handler handler;
    /**
     * One entry is added per error reply; updateUi shows only the last one.
     */
    public ArrayList<ErrorEntry> errorEntries = new ArrayList<>();
    /**
     * Holds the last code given to setState: 0 off, 20 connecting, 21 connected, 22 error, 25 run
     * time ended, as mapped in updateStatus. It starts at 0.
     */
    public NotificationState notifState = new NotificationState(0);
    /**
     * Name of the app-private file that holds the session end in milliseconds after
     * RunTimeLimitTask runs, as MainActivityTest reads it back.
     */
    public String runTimeFileName = "runTimeEnd";
    /**
     * Keeps startConnection from scheduling a second limit timer while one is pending;
     * RunTimeLimitTask sets it back to false when it fires.
     */
    public boolean runTimerActive = false;
    public Timer runTimer;

    /**
     * Written by updateStatusWithText, which timer threads may call, and read on the UI thread by
     * updateUi, hence volatile.
     */
    public volatile String statusText = "";
    public String serverText = "";
    public TextView statusView;
    public TextView serverView;
    public TextView errorView;
    /**
     * Ticks PeriodicTickTask once a second on its own thread and is cancelled in onDestroy.
     */
    public Timer uiTimer;
    // Replies of BackgroundWork through the Messengers handlerServerInfo and handlerLocationData
    public Handler replyHandler;

    /**
     * Registered in onCreate for the end broadcast and unregistered in onDestroy.
     */
    public final BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // State 0 with no new notification: the text becomes status_off, handler stops
            // BackgroundWork and the existing notification is cancelled.
            updateStatus(0, false, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        prefs = new PrefsStore(this);
        // Restores the last saved server; the defaults "0" and 0 apply when nothing has been saved
        // yet.
        serverAddress = new ServerAddress(prefs.getString("serverIP", "0"), prefs.prefs.getInt("serverPort", 0));
        statusText = getString(R.string.status_off);

        statusView = findViewById(R.id.statusText);
        serverView = findViewById(R.id.serverText);
        errorView = findViewById(R.id.errorText);
        latLngText = findViewById(R.id.latLngText);
        // Tapping the coordinates copies them to the clipboard, which MainActivityTest checks with
        // " 48.1173, 11.5167".
        latLngText.setOnClickListener(new LatLngClickListener(this));
        findViewById(R.id.connectButton).setOnClickListener(v -> showIpDialog());
        findViewById(R.id.settingsButton).setOnClickListener(
                v -> startActivity(new Intent(context, PreferencesSettings.class)));

        // Bound to the main looper, so stopService and startConnection run on the UI thread even
        // when the message comes from a timer or scan thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // what 0 is sent by updateStatusWithText for state 0.
                    stopService(new Intent(context, BackgroundWork.class));
                } else if (msg.what == 3) {
                    // ScanRunnable found a server
                    prefs.putString("serverIP", serverAddress.address.getHostAddress());
                    startConnection();
                }
            }
        };
        // Both Messengers given to BackgroundWork wrap this handler, so server info, locations and
        // errors all arrive here. One message may carry several keys, and each is handled on its
        // own.
        replyHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (data.containsKey("serverIP")) {
                    serverText = data.getString("serverIP") + ":" + data.getInt("serverPort");
                    // State 21 refreshes the ongoing notification.
                    updateStatus(21, true, true);
                }
                if (data.containsKey("location")) {
                    // For the JSON {"latitude":"48.1173","longitude":"11.5167"} the view shows
                    // "Lat/Lng: 48.1173, 11.5167".
                    LocationData location = new Gson().fromJson(data.getString("location"), LocationData.class);
                    latLngText.setText("Lat/Lng: " + location.latitude + ", " + location.longitude);
                }
                if (data.containsKey("error")) {
                    String[] error = data.getStringArray("error");
                    // The array holds the code as decimal text at index 0 and its source at index
                    // 1, so {"9001","SocketConnection"} shows as "Error 9001: SocketConnection".
                    errorEntries.add(new ErrorEntry(Integer.parseInt(error[0]), error[1]));
                    // The status becomes status_error, but notify is false, so the notification
                    // keeps its last text.
                    updateStatus(22, false, false);
                }
                // Runs after every reply, whatever keys it carried, so the views catch up with
                // serverText, statusText and errorEntries.
                updateUi();
            }
        };

        // Notification channels exist from API 26; IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // TerminateBG, opened from the notification, sends this broadcast
        IntentFilter endFilter = new IntentFilter("serverclient.END_BGSERVER");
        // The overload that takes flags arrives with API 33; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(endReceiver, endFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(endReceiver, endFilter);
        }
        uiTimer = new Timer();
        // First tick at once, then every 1000 ms.
        uiTimer.schedule(new PeriodicTickTask(this), 0L, 1000L);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, then drops the receiver that onCreate registered.
        uiTimer.cancel();
        unregisterReceiver(endReceiver);
        super.onDestroy();
    }

    // The IP dialog: OK sets the IP and asks for the port, Cancel connects as set, Scan searches.
    public void showIpDialog() {
        // The dialog supplies the parent view, so none is given here.
        View promptsView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_box1, null);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        // Prefills the field with the saved IP; with none saved, the field stays empty.
        String savedIp = prefs.getString("serverIP", null);
        if (savedIp != null) {
            userInput.setText(savedIp);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogBox1);
        alertDialogBuilder.setTitle("Please enter server's IP :");
        alertDialogBuilder.setMessage("Example : 192.168.1.10");
        alertDialogBuilder.setView(promptsView);
        // Back presses and outside taps don't close it, so one of the three buttons must be
        // pressed.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new SetIpListener(this, userInput));
        alertDialogBuilder.setNegativeButton("Cancel", new CancelDialogListener(this));
        // The scan starts from the text as typed now, not from the saved IP.
        alertDialogBuilder.setNeutralButton("Scan", (dialog, id) -> startScan(userInput.getText().toString()));
        alertDialogBuilder.create().show();
    }

    // Probes the hosts of the typed IP's subnet on the saved port
    public void startScan(String ip) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Searching for the server");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(254);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.show();
        new Thread(new ScanRunnable(this, progressDialog, ip.split("\\."))).start();
    }

    public void startConnection() {
        // No server has been chosen yet, so this returns without a dialog and starts nothing.
        if (serverAddress.address == null) {
            return; // no server set yet
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checked before addTestProvider, so a user with location off gets the location settings
        // dialog instead.
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            showSettingsDialog("Location is off. Turn it on in the settings.",
                    new OpenSettingsListener(this), new CloseDialogListener(this));
            return;
        }
        try {
            // The arguments mean no network, satellite or cell requirement and no cost, with
            // altitude, speed and bearing support. Android throws SecurityException here when this
            // app is not the selected mock location app.
            locationManager.addTestProvider(LOCATION_PROVIDER, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        } catch (SecurityException e) {
            showSettingsDialog("Mock locations are not allowed. Choose this app as the mock location app in the developer options.",
                    new GotoSettingsListener(this), new CloseMockDialogListener(this));
            return;
        }

        Intent intent = new Intent(context, BackgroundWork.class);
        intent.putExtra("serverIP", serverAddress.address.getHostAddress());
        intent.putExtra("serverPort", serverAddress.port);
        intent.putExtra("key1", 89486);
        intent.putExtra("encryptionEnabled", prefs.getBoolean("encryptionEnabled", false));
        // The default is an empty string when no key is saved.
        intent.putExtra("encryptionKey", prefs.getString("encryptionKey", ""));
        intent.putExtra("isNMEAEnabled", prefs.getBoolean("isNMEAEnabled", false));
        intent.putExtra("isNMEAChecksumEnabled", prefs.getBoolean("isNMEAChecksumEnabled", false));
        intent.putExtra("RunTime", RUN_TIME_MINUTES);
        intent.putExtra("locationProvider", LOCATION_PROVIDER);
        intent.putExtra("handlerServerInfo", new Messenger(replyHandler));
        // The same handler sits behind both Messengers.
        intent.putExtra("handlerLocationData", new Messenger(replyHandler));
        // If BackgroundWork is already running, this delivers another start with the new extras,
        // as LocationDataTest checks.
        startService(intent);
        isActive = true;
        // State 20 with an ongoing notification that the user can't swipe away.
        updateStatus(20, true, true);

        if (!runTimerActive) {
            runTimer = new Timer();
            // One-shot, firing after 5 * 60000 = 300000 ms.
            runTimer.schedule(new RunTimeLimitTask(this), RUN_TIME_MINUTES * 60000L);
            runTimerActive = true;
        }
    }

    public void showSettingsDialog(String message, DialogInterface.OnClickListener settings,
                                   DialogInterface.OnClickListener close) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("Settings", settings).setNegativeButton("Close", close).create().show();
    }

    public void setState(int state) {
        notifState.value = state;
    }

    /**
     * Maps a state code to its status string; any code not listed, 0 included, gives status_off.
     * For example, 25 gives status_run_time_ended.
     */
    public void updateStatus(int state, boolean notify, boolean ongoing) {
        int word;
        switch (state) {
            case 20: word = R.string.status_connecting; break;
            case 21: word = R.string.status_connected; break;
            case 22: word = R.string.status_error; break;
            case 25: word = R.string.status_run_time_ended; break;
            default: word = R.string.status_off;
        }
        updateStatusWithText(state, getString(word), notify, ongoing);
    }

    // '@' in text is a line break. State 0 stops BackgroundWork and removes the notification.
    public void updateStatusWithText(int state, String text, boolean notify, boolean ongoing) {
        setState(state);
        // Each '@' becomes a newline, so "a@b" shows on two lines.
        statusText = text.replace('@', '\n');
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (state == 0) {
            // Stopping goes through handler, so it runs on the UI thread whichever thread called.
            handler.sendEmptyMessage(0);
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (notify) {
            // Tapping the notification opens TerminateBG, which sends the end broadcast;
            // FLAG_IMMUTABLE is required from API 31.
            PendingIntent terminate = PendingIntent.getActivity(context, 0,
                    new Intent(context, TerminateBG.class), PendingIntent.FLAG_IMMUTABLE);
            // The same ID each time, so this replaces the current notification.
            notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(statusText)
                    .setOngoing(ongoing)
                    .setContentIntent(terminate)
                    .build());
        }
    }

    /**
     * Touches views, so call it only on the UI thread; replyHandler calls it after each reply.
     */
    public void updateUi() {
        statusView.setText(statusText);
        serverView.setText(serverText);
        // With no errors yet, errorView keeps whatever it already shows.
        if (!errorEntries.isEmpty()) {
            ErrorEntry newest = errorEntries.get(errorEntries.size() - 1);
            errorView.setText("Error " + newest.code + ": " + newest.source);
        }
    }
}
