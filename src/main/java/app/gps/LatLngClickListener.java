/*
 * Click handler that copies the coordinates shown in the activity's lat/long text view to the
 * clipboard, then confirms with a short toast.
 */
package app.gps;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class LatLngClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public LatLngClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);

        String sourceString = (String) this.activity.latLngText.getText();
        // Keeps only the text after the first colon, so "Lat/Lng: 48.1,11.5" gives " 48.1,11.5"
        // with its leading space. With no colon, indexOf returns -1 and the whole text is copied.
        String subString = sourceString.substring(sourceString.indexOf(":")+1);

        clipboard.setText(subString);
        Toast.makeText(this.activity.context, "Latitude & Longitude copied to text clipboard.", Toast.LENGTH_SHORT).show();
    }
}
