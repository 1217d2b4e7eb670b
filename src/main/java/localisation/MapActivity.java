/*
 * Shows a Google map with one marker per stored address that has records or snapshots, the kind
 * being chosen by a byte read from the launching intent. onCreate asks for the map asynchronously;
 * onMapReady checks location access and, once allowed, initializeMap configures the map and starts
 * CollectTagsFromDataBase. That task clears the map, reads addresses and per-address counts off
 * the main thread, then adds markers and fills a marker-id-to-address-name map. Tapping a marker's
 * info window opens DatabaseListActivity for that place, and coming back reloads the markers.
 * Location updates, which recentre the camera, are registered in onResume and removed in onPause.
 */
package localisation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.selmeTra.DatabaseListActivity;
import com.selmeTra.GeneralActivity;
import com.selmeTra.R;
import com.selmeTra.ReportsActivity;
import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.widgets.CustomDialogClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends GeneralActivity implements LocationListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
    private static final String TAG = MapActivity.class.getSimpleName();

    public static final String EXCEL_TYPE = "Type of excel";
    /**
     * Result code that both the back press and the switch button hand to setResult before
     * finishing.
     */
    public static final byte FROM_MAP = 10;

    private LocationManager locationManager;
    private GoogleMap gMap;
    /**
     * Refers to the activity, so anonymous listeners, where this means the listener, can still
     * reach it as a Context.
     */
    Context mContext = this ;
    /**
     * Set by onActivityResult and read and reset in onPostResume, which runs after it, so markers
     * reload once per return from a started activity.
     */
    private boolean mReturningWithResult = false;

    List<Adress> Content = new ArrayList<>();
    List<Integer> Snippets = new ArrayList<>();
    /**
     * Maps a marker id to the address name it was built from; rebuilt by each load and read on
     * info window click.
     */
    private HashMap<String, String> markers = new HashMap<>();
    /**
     * Latest loader, kept so onStop can cancel it.
     */
    CollectTagsFromDataBase task ;
    /**
     * Holds -1 until onCreate reads the intent extra; it chooses which database count and which
     * label the loader uses and which list type a marker tap opens.
     */
    private byte type = -1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.layout_map);
        Gen_HideTitlebar();

        type = getIntent().getByteExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.DEFAULT_EXTRA_VALUE);

        Gen_SetActionbarFirstIcon();

        Gen_SetActionbarSecondIcon(R.drawable.value_blanc, mSwitchListener);
        Gen_SetActionbarThirdIcon(R.drawable.report_blanc, mReportButton);

        Log.d(TAG, "onCreate: ");
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady is called later, so gMap stays null until then and map-using methods check
        // for it.
        mapFragment.getMapAsync(this);


    }

    // initiate view
    private void initializeMap(){
        Log.d(TAG, "initializeMap: "+ gMap);
        // Reached from onMapReady or after the fine location permission is granted, so the
        // location layer below is enabled only once permission is held.
        if (gMap != null){
            // show user location and set map type
            gMap.setMyLocationEnabled(true);

            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Enable / Disable zooming controls and my location button
            gMap.getUiSettings().setZoomControlsEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(true);

            // Enable all gestures
            gMap.getUiSettings().setAllGesturesEnabled(true);

            gMap.setTrafficEnabled(false);
            gMap.setOnInfoWindowClickListener(this);

            // Launch task to collect markers
            task = new CollectTagsFromDataBase();
            task.execute();
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        setResult(FROM_MAP, intent);
        finish();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only a warning: the map and the database markers still load without a connection.
        if (!isNetworkAvailable()){
            String s = getString(R.string.no_data_connection_available);
            showPopupWindow(s, SHORT_DELAY);
        }
    }

    /**
     * Check if a network connection is available
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    @Override
    public void onResume() {
        super.onResume();

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Registers for updates only when at least one provider is on; otherwise nothing is
        // registered on this resume.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            SubscribeToProviders();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // When returning from an activity started for result,
        // reload the markers from the database; a map that is not ready yet loads them itself

        if (mReturningWithResult && gMap != null){
            task = new CollectTagsFromDataBase();
            task.execute();
        }

        // Reset even when no reload happened, so a later resume that did not come from a result
        // does not reload.
        mReturningWithResult = false ;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this listener from every provider, so the camera is not moved while the activity
        // is paused.
        UnsubscribeProviders();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Updates can arrive before the map is ready; each later fix recentres the camera at zoom
        // 15, which can move it away from where the loader left it.
        if(gMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
       }

    }

    @Override
    public void onProviderDisabled(String s) {
        // The disabled provider name is not used; see UnsubscribeProvider.
        UnsubscribeProvider(s);
    }
    @Override
    public void onProviderEnabled(String s) {
        // Re-registers this listener for the provider that came back, with the same permission
        // check as on resume.
        SubscribeToProvider(s);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
    @Override
    public void onCommunicationServiceConnected() {

    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {

        Intent intent = new Intent(MapActivity.this, DatabaseListActivity.class);
        // Switches the list from all items to the items of one place; for any other type no
        // TYPE_EXTRA is added.
        switch (type){
            case DatabaseListActivity.EXTRA_RECORDS_ALL:
                intent.putExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.EXTRA_RECORDS_PLACE);
                break;
            case DatabaseListActivity.EXTRA_SNAPSHOTS_ALL:
                intent.putExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.EXTRA_SNAPSHOTS_PLACE);
                break;
        }


        // The name comes from the marker-id map built by the loader, so it is null for a marker
        // not created by it.
        intent.putExtra(DatabaseListActivity.PLACE_EXTRA, markers.get(marker.getId()));
        // Any result from this activity sets mReturningWithResult, which triggers a marker reload
        // on return.
        startActivityForResult(intent, 1);
    }

    /**
     * Returns the new marker's id, or null when the map is not ready or addMarker gives no marker.
     */
    public String SetMarkerOnMap(LatLng latLng, String title, String snippet) {
        Log.d(TAG, "SetMarkerOnMap: gMap::"+ gMap);
        if(gMap != null) {

            Marker marker = gMap.addMarker(new MarkerOptions().position(latLng));
            if(marker == null) return null;

            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position));
            marker.setTitle(title);
            marker.setSnippet(snippet);
            // The adapter is replaced on every marker added, but each copy behaves the same and
            // applies to all markers on the map.
            gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                    // A new view is inflated each time an info window is shown, filled from the
                    // marker's own title and snippet.
                    View v = getLayoutInflater().inflate(R.layout.info_window, null);
                    TextView title = (TextView)v.findViewById(R.id.MarkerTitle);
                    TextView snippet = (TextView)v.findViewById(R.id.MarkerSnippet);
                    title.setText(marker.getTitle());
                    snippet.setText(marker.getSnippet());

                    return v ;
                }
            });

            return marker.getId();
        }

        return null;
    }

    public void RemoveMarkersOnMap() {
        // Removes every marker; called by the loader before it adds a fresh set.
        gMap.clear();
    }

    /**
     * Each provider goes through the permission check separately.
     */
    private void SubscribeToProviders(){
        SubscribeToProvider(LocationManager.GPS_PROVIDER);
        SubscribeToProvider(LocationManager.NETWORK_PROVIDER);
        SubscribeToProvider(LocationManager.PASSIVE_PROVIDER);
    }

    private void UnsubscribeProviders() {
        // One call drops this listener's registrations for all providers.
        locationManager.removeUpdates(this);
    }

    private void SubscribeToProvider(String provider){

        // Either fine or coarse location is enough to register; with neither, it asks for fine
        // location and returns without registering.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
           CheckLocation.requestPermissions(this);
           return;
        }

        // provider, min time (ms), min distance (m), locationlistener
        locationManager.requestLocationUpdates(provider, 10000, 10, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Only the location request code is handled; other codes are ignored here.
        if (requestCode == CheckLocation.REQUEST_PERMISSIONS_REQUEST_CODE) {
            // grantResults[0] is the fine location result, the only permission CheckLocation
            // requests.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                initializeMap();

            } else {

                // Permission denied.
                Snackbar snackbar = Snackbar.make(
                        findViewById(android.R.id.content),
                        R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, view -> {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI names this app, so the settings screen opens on its
                            // details page where the permission can be turned on.
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            // Lets the settings screen start as its own task from this click
                            // handler.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
                snackbar.setActionTextColor(getResources().getColor(R.color.yellowaureolin));

                // The Snackbar's message view is recoloured through its material id after
                // creation, since the builder takes no text colour.
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackbar.show();


            }
        }
    }

    private void UnsubscribeProvider(String provider){

        // The provider argument is ignored: updates are removed only once GPS, network and passive
        // are all off, so one remaining provider keeps every registration.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onStop() {

        // Cancelling stops onPostExecute from running on a stopped activity; the interrupt flag
        // lets the database read be interrupted.
        if(task != null)
            task.cancel(true);

        super.onStop();
    }


    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stored first so that initializeMap and later callbacks see a ready map.
        gMap = googleMap ;

        // Permission and an enabled GPS or network provider are both required; otherwise
        // permission is requested and the map is set up only if the grant callback arrives.
        if (!CheckLocation.isValidateAccessPermissions(mContext)) {
            CheckLocation.requestPermissions(this);
        }
        else {
            initializeMap();
        }
    }


    /**
     * Same effect as the back press: returns FROM_MAP to the caller and closes.
     */
    View.OnClickListener mSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();

            setResult(FROM_MAP, intent);
            finish();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only flags the return; the reload itself waits for onPostResume.
        mReturningWithResult = true;
    }

    /**
     * Inner class so it can fill the activity's lists directly: doInBackground reads the database
     * off the main thread, while onPreExecute and onPostExecute touch the map on it.
     */
    public class CollectTagsFromDataBase extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<Adress> content = BDDManager.BDD_GetAllAdresses();
            // Content is replaced by a new list while Snippets is cleared in place.
            Content = new ArrayList<>();
            int count = 0  ;
            // The Snippets and Content lists stay index-aligned: entry i of one matches entry i of
            // the other.
            Snippets.clear();
            for (Adress adress: content)
                if(adress.getLatitude() != -1 || adress.getLongitude()!=-1)
                {
                    // Reset per address so a type that matches no case leaves 0 and adds nothing.
                    count = 0 ;
                    switch (type){
                        case DatabaseListActivity.EXTRA_RECORDS_ALL:

                            count = BDDManager.BDD_GetRecordsCountOfPosition(adress.getName());
                            break;
                        case DatabaseListActivity.EXTRA_SNAPSHOTS_ALL:

                            count = BDDManager.BDD_GetScreenshotsCountOfPosition(adress.getName());
                            break;
                    }
                    // Only addresses with at least one item get a marker; with three records an
                    // address yields Snippets 3.
                    if(count > 0){
                        Snippets.add(count);
                        Content.add(adress);
                    }
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            int label ;
            // Cleared before rebuilding so ids of markers removed by onPreExecute no longer
            // resolve.
            markers.clear();

            int i;
            for(i = 0 ; i<Content.size(); i++ )
            {
                LatLng latLng = new LatLng(Content.get(i).getLatitude(), Content.get(i).getLongitude());

                // Plural label when the count is above 1: count 3 gives "3 " plus the Measurements
                // string, count 1 the singular one; any other type gives just the number and a
                // space.
                switch (type){
                    case DatabaseListActivity.EXTRA_RECORDS_ALL:
                        label = R.string.Measurement;
                        if (Snippets.get(i) > 1)
                            label = R.string.Measurements;
                        break;
                    case DatabaseListActivity.EXTRA_SNAPSHOTS_ALL:
                        label = R.string.Snapshot ;
                        if (Snippets.get(i) > 1)
                            label = R.string.Snapshots;
                        break;
                    default: label = -1 ;
                }

                String markerId = SetMarkerOnMap(latLng, Content.get(i).getName(), Snippets.get(i)+" "+(label == -1 ? "" : getString(label)));
                markers.put(markerId, Content.get(i).getName());
            }

            // After the loop i equals Content.size(), so with at least one marker the camera
            // centres on the last address at zoom 15.
            if (i >= 1){
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Content.get(i-1).getLatitude(), Content.get(i-1).getLongitude()),15));

            }

            Gen_HideWaiting();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background read, clearing old markers and showing
            // the waiting message that onPostExecute hides.
            RemoveMarkersOnMap();
            Gen_ShowWaiting(R.string.waiting_msg, -1, 10000 );

        }
    }



    /**
     * While the MAP_REMINDER_KEY preference is true, which is its default, a dialog is shown first
     * and ReportsActivity opens from its OK button; otherwise ReportsActivity opens at once.
     */
    public View.OnClickListener mReportButton = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mPrefs_ca6417.getBoolean(GeneralActivity.MAP_REMINDER_KEY, true)){
                customDialog = new CustomDialogClass(mContext);
                customDialog.setMessage(getString(R.string.report_click));
                customDialog.setCancelable(true);
                customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
                customDialog.setIcon(android.R.drawable.ic_dialog_info);
                customDialog.setReminder(MAP_REMINDER_KEY);
                customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                        Intent intent = new Intent(mContext,ReportsActivity.class);
                        // Passes the current type byte under "TYPE" so the reports screen gets the
                        // same kind of data as the map.
                        intent.putExtra("TYPE",type);
                        startActivity(intent);
                    }
                });
                customDialog.show();
            }
            else {
                Intent intent = new Intent(mContext,ReportsActivity.class);
                intent.putExtra("TYPE",type);
                startActivity(intent);
            }

        }
    };

}
