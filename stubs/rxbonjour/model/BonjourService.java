/*
 * Stand-in replacement written for this project for the rxbonjour library the app calls (that
 * library is not served here): a service found by RxBonjour, read from a jmdns ServiceInfo.
 */
package rxbonjour.model;

import java.net.Inet4Address;

import javax.jmdns.ServiceInfo;

public class BonjourService {

    private final ServiceInfo mInfo;

    public BonjourService(ServiceInfo info) {
        mInfo = info;
    }

    public String getName() {
        return mInfo.getName();
    }

    public Inet4Address getV4Host() {
        Inet4Address[] addresses = mInfo.getInet4Addresses();
        return addresses.length > 0 ? addresses[0] : null;
    }

    public int getPort() {
        return mInfo.getPort();
    }

    public String getTxtRecord(String key) {
        return mInfo.getPropertyString(key);
    }
}
