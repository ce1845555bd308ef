/*
 * Gets a one-time device location through the Baidu location SDK and keeps the latest accepted
 * result in a static field. Call setUpClient, then startClient; the listener then takes one result
 * and tears the client down.
 */
package com.velderex.facewin.repository;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;

public class LocationHelper {
    private static BDLocation lastLocation = null;

    private static LocationClient client = null;
    private static BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int errorCode = location.getLocType();
                if (errorCode == BDLocation.TypeGpsLocation
                        || errorCode == BDLocation.TypeNetWorkLocation
                        || errorCode == 65
                        || errorCode == 66) {
                    // Other location types are ignored, leaving any earlier accepted location in
                    // place.
                    lastLocation = location;
                }
            }
            // release the client after the first result
            client.unRegisterLocationListener(locationListener);
            client.stop();
            // Clearing the field lets a later setUpClient build a new client, since setUpClient
            // does nothing while one exists.
            client = null;
        }

    };

    public static void setUpClient(Context context) {
        if (client == null) {
            client = new LocationClient(context);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setIsNeedAddress(true);
            option.setOpenGps(false);
            // A scan span of 0 asks for a single fix rather than repeated updates, which matches
            // the listener stopping after its first result.
            option.setScanSpan(0);
            option.setIsNeedLocationDescribe(false);
            client.registerLocationListener(locationListener);
            client.setLocOption(option);
        }
    }

    public static void startClient() {
        if (client != null) {
            client.start();
        }
    }

    /**
     * Returns null until a location with an accepted type has arrived.
     */
    public static BDLocation getLastLocation() {
        return lastLocation;
    }
}
