/*
 * Decides whether the app can use the device position: fine location permission must be granted
 * and at least one of the GPS or network providers must be switched on. requestPermissions asks
 * for fine location only. When Android says a rationale is due, it first shows an indefinite
 * Snackbar whose OK action makes the request. The answer reaches the activity's
 * onRequestPermissionsResult under REQUEST_PERMISSIONS_REQUEST_CODE, the code MapActivity checks
 * for.
 */
package localisation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.selmeTra.R;

public class CheckLocation {
    private static final String TAG = CheckLocation.class.getSimpleName() ;

    // Code used in requesting runtime permissions.
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    // Used to check if user allowed the app to access his position.
    public static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS_SELECT_DEVICE = 35;


    /**
     * Both conditions must hold: a granted permission with the GPS and network providers both off
     * still gives false.
     */
    public static Boolean isValidateAccessPermissions(Context context){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (checkLocationEnabled(context))
                return true ;
        }
        return false ;
    }

    /**
     * Only GPS and network are queried; the passive provider is not counted, so a device with just
     * that provider on reports location as disabled.
     */
    public static Boolean checkLocationEnabled(@NonNull Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Boolean gps_enabled = false, network_enabled = false ;

        // An exception from either provider query is caught and leaves that provider counted as
        // off, so the other query still runs and can make the result true.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.getLocalizedMessage();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.getLocalizedMessage();
        }

        // For example, GPS off and network on gives true; both off gives false.
        if(!gps_enabled && !network_enabled) {
            return  false;
        }
        return true ;
    }

    /**
     * Requests the single ACCESS_FINE_LOCATION permission, so grantResults[0] in the activity's
     * callback refers to it.
     */
    public static void requestPermissions(Activity context){
        boolean shouldProvideRationale =  ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content),
                                              R.string.permission_rationale,
                                              Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(R.string.ok, view -> ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSIONS_REQUEST_CODE));
            snackbar.setActionTextColor(context.getResources().getColor(R.color.yellowaureolin));

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            snackbar.show();
        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

}
