package com.lorlanor.GPSTetherClient_FE;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.gps.ErrorEntry;
import app.gps.GpsReaderTask;
import app.gps.LocationData;
import app.gps.SocketSearchTask;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;

/**
 * IntentService that reads setup from the start intent, starts the two timer tasks and then keeps
 * its worker thread alive until the service is destroyed or the next start intent arrives.
 */
public class BackgroundWork extends IntentService {

    public int tickCount = 0;
    public int retryCount = 0;
    public boolean timerRunning = false;
    public volatile boolean destroyed = false;

    public Socket socket = null; // The socket connection
    public Gson jsonParser = new Gson();
    public int loopDelayMS = 200;	// Sleep interval of the keep-alive loop in ms
    public LocationData jsonLocation;
    public Messenger serverInfoMessenger;
    public Messenger locationDataMessenger;


    public String serverIP;//Server IP
    public int serverPort;//Server port
    public Timer readTimer;
    public LocationManager locationManager; //Handles gps/network
    public String locationProvider;
    public boolean isNMEAEnabled;
    public boolean isNMEAChecksumEnabled;



    //Encryption Variables
    public boolean encryptionEnabled;
    public String encryptionKey;

    //Connected server
    public ConnectionInfo connection;
    public Timer searchTimer;
    public class ConnectionInfo {
        public String address = "";
        public int port = 0;
        public int localPort = 0;


        public ConnectionInfo(String address, int port, int localPort) {
            this.address = address;
            this.port = port;
            this.localPort = localPort;
        }
    }
    /**
     * Only the newest entry is sent, and the whole list is cleared afterwards, so older errors are
     * dropped. A send failure is recorded after the clear check but then cleared too.
     */
    public final void sendErrorReply(Messenger replyTo) { // sends the latest error to replyTo and clears the list

        if ( !errors.isEmpty()) {
            Message reply = Message.obtain();
            Bundle replyBundle = new Bundle();

            try {
                String[] errorData = { String.valueOf( errors.get(errors.size()-1).code), errors.get(errors.size()-1).source};
                replyBundle.putStringArray("error",errorData);
                reply.setData(replyBundle);
                replyTo.send(reply);
            } catch (RemoteException RE) {
                errors.add(new ErrorEntry(9010, "bgWorkErrorHandler"));
            }
        }
        errors.clear();

    }

    // Collected errors
    public ArrayList<ErrorEntry> errors = new ArrayList<>();
    public BackgroundWork() {
        super("BackgroundWork");

    }
    @Override
    public void onHandleIntent(Intent intent) {
        Log.d("Intent", "Has entered backgroundWork intent. ");
        Bundle extras = intent.getExtras();

            //inititalizes serverIP and port info

            if ( extras.getString ("serverIP") != null ) {
                serverIP = extras.getString ("serverIP");
                serverPort = extras.getInt("serverPort");
            }
            // Any other key value returns without starting timers, so the service does nothing for
            // that intent.
            switch ( extras.getInt("key1") ) {// only continue when the expected launch key was passed
                case (89486):
                    encryptionEnabled = extras.getBoolean("encryptionEnabled", false);
                    encryptionKey = extras.getString("encryptionKey");
                    // Left-pads a short key with '0' to exactly 16 characters, e.g. "abc" becomes
                    // "0000000000000abc". Longer keys are kept as they are. A missing key throws
                    // here.
                    if (encryptionKey.length() < 16)
                        encryptionKey = String.format("%16s", encryptionKey).replace(' ', '0');
                    // The value read here is not stored.
                    extras.getInt("RunTime", 5 );
                    isNMEAEnabled = extras.getBoolean ( "isNMEAEnabled", false );
                    isNMEAChecksumEnabled = extras.getBoolean ( "isNMEAChecksumEnabled", false );

                    serverInfoMessenger = (Messenger) intent.getExtras().get("handlerServerInfo");
                    locationDataMessenger = (Messenger) intent.getExtras().get("handlerLocationData");
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);//Handles gps/network
                    locationProvider = extras.getString("locationProvider");
                    Log.d("Intent", "Starting timer task. Is NMEA enabled : "+ isNMEAEnabled );

                    // Any earlier timers are cancelled before new ones are created, so a repeated
                    // start intent never leaves two copies of each task running.
                    timerRunning = false;
                    if ( searchTimer != null )
                        searchTimer.cancel();
                    searchTimer = new Timer();

                    // Socket search runs every 2000 ms, with the first run after 2000 ms.
                    searchTimer.schedule(new SocketSearchTask(this), 2000L, 2000L);
                    Log.d("Timer", "startTimerGetLocData() ");
                    tickCount = 0; retryCount = 0;                           // set to the start values
                    if ( readTimer != null ){
                        readTimer.cancel(); // remove it, we will recreate the timer
                    }
                    readTimer = new Timer();
                    // GPS reading starts after 500 ms and repeats every 300 ms.
                    readTimer.schedule(new GpsReaderTask(this), 500L, 300L);
                    break;
                default:
                    return;
            }
            // Setup complete, keep the intent thread alive until the service is destroyed or the
            // next start intent is waiting

            while(!destroyed && Looper.myQueue().isIdle()) {
                try {
                    Thread.sleep(loopDelayMS);
                } catch (InterruptedException e) {
                    errors.add(new ErrorEntry(2004, "onHandleIntent"));
                    return;
                }
            }

    }

    public void checkConnection(){
        // Reading the field once avoids a race with onDestroy, which sets it to null.
        Socket socketCopy = socket;
        if ( socketCopy != null && socketCopy.isBound() ) {
            try {
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketCopy.getOutputStream())), true);
                // checkError flushes the writer and reports a failure through its return value
                // rather than by throwing.
                out.checkError();
            } catch (IOException e) { // no connection
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Intent", "Closing socket connection & timer in intent");
        destroyed = true;
        try {
            // This short pause comes before the socket is closed.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            errors.add(new ErrorEntry(2004, "onDestroy"));
        }
        Socket socketCopy = socket;
        if ( socketCopy != null ) {
            try {
                socketCopy.close();
            } catch (IOException e) {
                errors.add(new ErrorEntry(9001, "onDestroy"));
            }
        }
        // The field is cleared even if close failed, so later checks see no connection.
        socket = null;
        try {
            // Removing a provider that is not a test provider, or doing so without mock-location
            // rights, throws. Both cases are recorded as errors so shutdown can continue. Without a
            // handled start intent there is no location manager.
            if ( locationManager != null )
                locationManager.removeTestProvider(locationProvider);
        } catch (IllegalArgumentException e) {
            errors.add(new ErrorEntry(9013, "serverStopBg"));
        } catch (SecurityException e) {
            errors.add(new ErrorEntry(9012, "serverStopBg"));
        }
        // The timers are cancelled last so their tasks stop after the socket is gone.
        if ( searchTimer != null )
            searchTimer.cancel();
        if ( readTimer != null )
            readTimer.cancel();
        super.onDestroy();
    }
}
