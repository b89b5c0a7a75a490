package app.gps;

import android.os.NetworkOnMainThreadException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * address stays null until a numeric IP is accepted.
 */
public class ServerAddress {
    public InetAddress address;
    public int port = 0;

    public ServerAddress(String ipAddressString, int portInt) {
        this.resolveAddress(ipAddressString);
        this.port = portInt;
    }

    /**
     * Accepts only a literal IP whose resolved host address equals the input. Host names and
     * shorter strings leave address as it was.
     */
    public final void resolveAddress(String ipAddressString) {
        boolean isIP = false;
        // check if hosts (User entered IP) is seemingly
        // a valid numbers-and-dots IP address
        if (ipAddressString != "0" && ipAddressString.length() >= 7) { // x.x.x.x
            try {
                InetAddress a = InetAddress.getByName(ipAddressString);
                isIP = a.getHostAddress().equals(ipAddressString);
            }
            // A host name is looked up, which the UI thread may not do; it is not an IP either way
            catch( UnknownHostException | NetworkOnMainThreadException ignored ) {}
        }
        // if hosts is IP address, will query to see if it is valid
        if (isIP) {
            try {
                if (InetAddress.getByName(ipAddressString) != null)
                    this.address = InetAddress.getByName(ipAddressString);
            }
            catch( UnknownHostException ignored ) {}
        }
    }
}
