/*
 * Scans a /24 subnet for the server on a background thread. It tries a TCP connection to the saved
 * port on hosts .1 to .254 built from the first three parts given, and each host number moves the
 * progress dialog. The first host that accepts is resolved into the server address, and message 3
 * goes to the activity handler. The activity's scanCancelled flag, set by the progress dialog's
 * cancel handler, stops the loop early and is reset. The dialog is dismissed at the end.
 */
package app.gps;

import android.app.ProgressDialog;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ScanRunnable implements Runnable {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;
    public final String[] subnetParts;

    public ScanRunnable(MainActivity activity, ProgressDialog progressDialog, String[] subnetParts) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.subnetParts = subnetParts;
    }

    @Override
    public void run() {
        for (int i = 1; i < 255; i++) {
            if (this.activity.scanCancelled) {
                // The flag is reset here so that a later scan is not stopped at once.
                this.activity.scanCancelled = false;
                break;
            }

            // The host number doubles as the progress value, so the dialog's maximum is expected
            // to be about 254.
            progressDialog.setProgress(i);

            // Set host
            String host = subnetParts[0] + "." + subnetParts[1] + "."
                    + subnetParts[2] + "." + i;

            // Check if IP responds and is available.
            try {
                if (i == 1) {
                    // Waits 10 seconds, and only before the first probe.
                    Thread.sleep(10000L);
                }

                int timeoutMs = 1000;
                this.activity.socket = new Socket();
                // A refused connection or the 1-second timeout throws IOException, which is
                // ignored so the next host is tried. A full scan can therefore take about 254
                // seconds plus the first wait.
                this.activity.socket.connect(new InetSocketAddress(host, this.activity.serverAddress.port), timeoutMs);

                if (this.activity.socket != null) {
                    // Reaching this point means the connection succeeded. The probe socket is
                    // closed and cleared before the address is stored.
                    this.activity.socket.close();
                    this.activity.socket = null;
                    // Set Server IP in the app
                    this.activity.serverAddress.resolveAddress(host);
                    this.activity.handler.sendEmptyMessage(3);
                    break;
                } else {
                    Thread.sleep(1500L);
                }
            }
            catch(UnknownHostException ignored) {
                // A host that cannot be resolved is logged as error 4002, and the scan goes on to
                // the next host.
                this.activity.errorEntries.add(
                    new ErrorEntry(
                        4002,
                            "ScanServerWork"
                    )
                );
            } catch (IOException ignored) {
            } catch (InterruptedException ignored) {
                // An interrupted sleep is logged as error 2004, and the scan still continues.
                this.activity.errorEntries.add(
                    new ErrorEntry(
                        2004,
                            "ScanServerWork"
                    )
                );
            }
        }
        // Close progress
        progressDialog.dismiss();
    }
}
