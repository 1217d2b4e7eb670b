package localisation;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Looks for the phone's position as soon as it is created, on every location provider that is
 * switched on, and sends the first fix to the app as the "LocationChanged" broadcast with the
 * "location" extra, then stops. stopUsingGPS() stops the search before a fix.
 */
public class Position implements LocationListener {

    private final Context mContext;
    private final LocationManager locationManager;

    public Position(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Each provider that is switched on is asked; whichever gives a fix first wins. Zero
            // time and distance ask for a fix as soon as possible. Callbacks arrive on the main
            // thread even if this is built on a thread without a Looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: the caller's timeout takes over
        }
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed before the broadcast, so only the first fix is ever sent.
        stopUsingGPS();
        // setPackage keeps the broadcast inside this app.
        mContext.sendBroadcast(new Intent("LocationChanged").putExtra("location", location).setPackage(mContext.getPackageName()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
