/*
 * Stand-in for the Baidu location SDK client (com.baidu.location.LocationClient). start() takes
 * the platform's newest last known location over the enabled providers (GPS only with
 * setOpenGps(true)), adds province and city from the Geocoder when an address is asked for and
 * one is found, and reports it once to the registered listeners on the main thread; with no
 * location (or no permission) it reports TypeCriteriaException. Nothing is reported after stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Locates once per start and never reads scanSpan, unlike the Baidu SDK, which repeats
        // every scanSpan milliseconds when it is 1000 or more.
        final LocationClientOption opt = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(opt);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate(LocationClientOption opt) {
        BDLocation result = new BDLocation();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.GPS_PROVIDER.equals(provider) && !opt.openGps) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (best == null) {
            return result;
        }
        // GPS or network is the only type set from a fix, chosen by its provider; the Baidu SDK
        // also reports others, such as TypeNetWorkException and TypeServerError.
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        if (opt.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.province = addresses.get(0).getAdminArea();
                    result.city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
