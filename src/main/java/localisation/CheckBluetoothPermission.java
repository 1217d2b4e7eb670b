/*
 * Checks and requests the three Bluetooth runtime permissions (scan, connect, advertise) as one
 * group. isValidateBluetoothAccess tells whether all of them are granted. requestPermissions asks
 * for the whole group, first showing an explanatory Snackbar when Android says a rationale is due.
 * The answer arrives in the calling activity's onRequestPermissionsResult under
 * REQUEST_BLUETOOTH_PERMISSION.
 */
package localisation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.selmeTra.R;

public class CheckBluetoothPermission {
    public final static String[] ANDROID12_BLUETOOTH_PERMISSIONS =
            {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE};
    private static final String TAG = CheckBluetoothPermission.class.getSimpleName();
    // Code used in requesting runtime permissions.
    public static final int REQUEST_BLUETOOTH_PERMISSION = 40;

    /**
     * Returns false at the first permission that is not granted, so true means all three are
     * granted.
     */
    public static Boolean isValidateBluetoothAccess(Context context){
        for (String p : ANDROID12_BLUETOOTH_PERMISSIONS)
            if (ActivityCompat.checkSelfPermission(context,p)!= PackageManager.PERMISSION_GRANTED)
                return false;
        return true;

    }

    public static void requestPermissions(Activity context){
        boolean shouldProvideRationale = false;
        for (String p: ANDROID12_BLUETOOTH_PERMISSIONS)
           if (shouldProvideRationale=ActivityCompat.shouldShowRequestPermissionRationale(context, p))
                break;

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content),
                                              R.string.permission_rationale,
                                              Snackbar.LENGTH_INDEFINITE);

            // Tapping OK requests all three permissions together, not only the one that needed a
            // rationale; the Snackbar is indefinite, so nothing is requested until the user taps.
            snackbar.setAction(R.string.ok, view -> ActivityCompat.requestPermissions(context,ANDROID12_BLUETOOTH_PERMISSIONS,REQUEST_BLUETOOTH_PERMISSION));
            snackbar.setActionTextColor(context.getResources().getColor(R.color.yellowaureolin));

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            snackbar.show();
        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(context,ANDROID12_BLUETOOTH_PERMISSIONS,REQUEST_BLUETOOTH_PERMISSION);
        }
    }

}
