// Stand-in for Baidu location's client (com.baidu.location.LocationClient): no device here, it reports only a fix the host handed in.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation hostLocation;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    /**
     * The fix the next start() reports; null (the default) means no fix.
     */
    public static void setHostLocation(BDLocation location) {
        hostLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (hostLocation == null) return;
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(hostLocation);
        }
    }
}
