package com.lorlanor.GPSTetherClient_FE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the broadcast that asks the background server to end, then closes. The activity itself
 * does nothing else.
 */
public class TerminateBG extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent i = new Intent();
        i.setAction("serverclient.END_BGSERVER");
        sendBroadcast( i );
        finish();


    }
}
