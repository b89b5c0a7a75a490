package app.gps;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Tests one host on a background thread. Only params[0] is used.
 */
public final class ReachabilityTask extends AsyncTask<InetAddress, Void, Boolean> {
    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    public Boolean doInBackground(InetAddress... params) {
        Boolean bReachable;
        try {
            // The timeout is 2 milliseconds, so only very fast replies count. An I/O error counts
            // as unreachable.
            bReachable = params[0].isReachable(2);
        } catch (IOException unused) {
            bReachable = Boolean.FALSE;
        }
        return bReachable;
    }
}
