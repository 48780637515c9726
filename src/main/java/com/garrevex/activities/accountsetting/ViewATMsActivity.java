/*
 * Shows ATMs as markers on a Google map around either the device's position or a typed place. When
 * Play services are available and fine location is granted, startLocationUpdates checks the
 * location settings and asks for fused updates. A fix accepted by onLocationChanged becomes both
 * the current and the search point and starts fetchAtms, whose results are cached and drawn. A
 * typed query goes through searchAtms and handleGeocodeResponse, which move the search point to
 * the first returned coordinate and fetch ATMs without caching. The my-location button puts the
 * search point back on the current point and redraws the cached list; the coordinates and both ATM
 * lists are shared by all these callbacks.
 */
package com.garrevex.activities.accountsetting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.AMTItem;
import com.garrevex.model.ATMLocationsResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewATMsActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {

    /**
     * Both intervals feed createLocationRequest: updates are wanted every 10 seconds but may
     * arrive as often as every 5 seconds.
     */
    private final long updateIntervalMillis = 10000;
    private final long fastestIntervalMillis = 5000;
    /**
     * Passed to startResolutionForResult and matched again in onActivityResult, so both places
     * must use the same value.
     */
    private final int resolutionRequestCode = 123;
    /**
     * Matched in onRequestPermissionsResult to recognise the fine-location request made in
     * onCreate.
     */
    private final int permissionRequestCode = 1;

    private GoogleApiClient apiClient;
    private GoogleMap googleMap;
    private Location lastLocation;
    /**
     * Point whose ATMs are shown and where the camera centres; a fix, a geocoded query or the
     * my-location button replaces it.
     */
    private double searchLatitude = 41.944366455078125, searchLongitude = -87.65599822998046875;
    /**
     * Last accepted device position; the my-location button copies it back into the search point.
     */
    private double currentLatitude = 41.944366455078125, currentLongitude = -87.65599822998046875;
    /**
     * List currently drawn by drawMarkers; it holds either the latest search results or the cached
     * list.
     */
    private ArrayList<AMTItem> atmItems;
    /**
     * Results fetched for the device position only, kept so the my-location button can redraw them
     * without another request.
     */
    private ArrayList<AMTItem> cachedAtmItems = new ArrayList<>();
    private EditText searchEditText;
    private LocationRequest locationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_atms);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.atm_finder_colored_title), getString(R.string.atm_finder_black_title));
        setupViews();

        // Without Play services the activity finishes at once; checkPlayServices may already have
        // shown a dialog the user can act on.
        if (checkPlayServices()) {
            apiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // The request must exist before startLocationUpdates, which builds the settings check
            // from it.
            createLocationRequest();

            // With permission already granted updates start now; otherwise
            // onRequestPermissionsResult starts them once the user grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                ActivityCompat.requestPermissions(activity,
                                              new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                              permissionRequestCode);
            }
        } else {
            finish();
        }
    }

    /**
     * The flag does two jobs: true (a device fix) shows a dialog here and caches the results;
     * false (a typed search) relies on the dialog searchAtms already opened and leaves the cache
     * alone.
     */
    private void fetchAtms(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.show(activity);
        }
        ApiServices.QueryApi service = ApiClient.getInstance().createService(ApiServices.QueryApi.class);
        Call<ATMLocationsResponse> call = service.getAtmLocations(
                String.valueOf(searchLatitude),
                String.valueOf(searchLongitude),
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity));
        call.enqueue(new Callback<ATMLocationsResponse>() {
            @Override
            public void onResponse(Call<ATMLocationsResponse> call, Response<ATMLocationsResponse> response) {
                // Dismissed before any branch so the dialog closes on success and on HTTP errors
                // alike, including one opened by searchAtms.
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    showAtmResults(response.body(), showLoadingDialog);
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<ATMLocationsResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * A successful status replaces atmItems and redraws; a failed status sends an expired session
     * to login, maintenance to its dialog, and anything else to an alert with the server message.
     */
    private void showAtmResults(ATMLocationsResponse response, boolean cacheResults) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                atmItems = response.atmLocations;
                if (cacheResults) {
                    cachedAtmItems = atmItems;
                }
                // Drawing runs even for an empty or null list so the old markers are cleared and
                // the camera still moves to the search point.
                drawMarkers();
                if (atmItems == null || atmItems.isEmpty()) {
                    showAlert(getString(R.string.msg_no_atm_found), Types.MessageLevel.ERROR);
                }
            } else {
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                    redirectToLogin();
                } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    showMaintenanceDialog(false);
                } else {
                    showAlert(response.status.message, Types.MessageLevel.ERROR);
                }
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Wires the search box, search button, map and back button; the search button starts disabled
     * until the text watcher enables it.
     */
    private void setupViews() {
        searchEditText = findViewById(R.id.searchEdit);
        LinearLayout searchIconLayout = findViewById(R.id.searchIconBtnLayout);
        setViewEnabled(searchIconLayout, false);
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, so googleMap stays null until then and drawMarkers and
        // moveCamera skip map work in the meantime.
        fragment.getMapAsync(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Search is enabled only when the trimmed text has at least 5 characters. The length
                // test already excludes empty text.
                setViewEnabled(searchIconLayout, !TextUtils.isEmpty(searchEditText.getText().toString().trim()) &&
                        searchEditText.getText().toString().trim().length() >= 5);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The query sent is the trimmed text, which the watcher has made sure is at least five
        // characters long.
        searchIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEditText);
                if (AppUtils.isNetworkAvailable(activity)) {
                    searchAtms(searchEditText.getText().toString().trim());
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEditText);
                finish();
            }
        });
    }

    /**
     * Resolves a typed query to coordinates; the dialog opened here stays up through the following
     * fetchAtms(false) and is dismissed by whichever callback ends the chain.
     */
    private void searchAtms(String query) {
        LoadingDialog.show(activity);
        ApiServices.QueryApi service = ApiClient.getInstance().createService(ApiServices.QueryApi.class);
        Call<ATMLocationsResponse> call = service.getLocationCoordinates(
                query,
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity));
        call.enqueue(new Callback<ATMLocationsResponse>() {
            @Override
            public void onResponse(Call<ATMLocationsResponse> call, Response<ATMLocationsResponse> response) {
                // On success the dialog is not dismissed here, because handleGeocodeResponse
                // either dismisses it or passes it on to fetchAtms.
                if (response.isSuccessful()) {
                    handleGeocodeResponse(response.body());
                } else {
                    LoadingDialog.dismiss();
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<ATMLocationsResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Each branch that does not call fetchAtms must dismiss the dialog, since nothing else would
     * close it.
     */
    private void handleGeocodeResponse(ATMLocationsResponse response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                if (response.locationCoordinates != null && !response.locationCoordinates.isEmpty()) {
                    if (response.locationCoordinates.get(0).coordinates != null) {
                        // Only the first returned coordinate is used; any further matches are
                        // ignored.
                        searchLatitude = response.locationCoordinates.get(0).coordinates.latitude;
                        searchLongitude = response.locationCoordinates.get(0).coordinates.longitude;
                        // False keeps the search results out of cachedAtmItems, so the list for
                        // the device position survives for the my-location button.
                        fetchAtms(false);
                    } else {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.msg_no_atm_found), Types.MessageLevel.ERROR);
                    }
                } else {
                    // Zeroing the latitude makes it differ from currentLatitude (unless that is
                    // also 0), so a later my-location tap restores the cached markers.
                    searchLatitude = 0;
                    LoadingDialog.dismiss();
                    showAlert(getString(R.string.msg_no_atm_found), Types.MessageLevel.ERROR);
                }
            } else {
                LoadingDialog.dismiss();
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                    redirectToLogin();
                } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    showMaintenanceDialog(false);
                } else {
                    showAlert(getString(R.string.msg_no_atm_found), Types.MessageLevel.ERROR);
                }
            }
        } else {
            LoadingDialog.dismiss();
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Stores the map, then returns early if neither fine nor coarse location is granted;
     * onRequestPermissionsResult calls this again after a grant so the my-location setup still
     * happens.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Clearing the box also disables the search button, because the text watcher
                    // sees empty text.
                    searchEditText.setText("");
                    hideKeyboard(searchEditText);
                    // When the search point already equals the current latitude the cached markers
                    // are on screen, so no redraw is done.
                    if (currentLatitude != searchLatitude) {
                        searchLatitude = currentLatitude;
                        searchLongitude = currentLongitude;
                        atmItems = cachedAtmItems;
                        drawMarkers();
                    }
                    // Returning false lets the map carry out its default behaviour of moving the
                    // camera to the device position.
                    return false;
                }
            });
            this.googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
        }
    }

    /**
     * Centres on the search point at zoom level 13; before onMapReady there is no map and nothing
     * happens.
     */
    private void moveCamera() {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(searchLatitude, searchLongitude), 13));
        }
    }

    //Markers
    private void drawMarkers() {
        // Clears every marker first so results from the previous point never stay on screen, then
        // adds one red marker for each item that has coordinates; items without a location or
        // coordinates are skipped.
        if (googleMap != null) {
            googleMap.clear();
        }
        moveCamera();
        if (googleMap != null && atmItems != null && !atmItems.isEmpty()) {
            for (AMTItem item : atmItems) {
                if (item.atmLocation != null && item.atmLocation.coordinates != null) {
                    LatLng latLng = new LatLng(item.atmLocation.coordinates.latitude,
                                               item.atmLocation.coordinates.longitude);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    // An empty title is used instead of a missing name, which MarkerInfoAdapter
                    // then shows as blank text.
                    markerOptions.title(!TextUtils.isEmpty(item.atmLocation.name) ? item.atmLocation.name : "");
                    String address = "";
                    // The snippet starts as the location description, or the name when there is no
                    // description.
                    if (!TextUtils.isEmpty(item.atmLocation.locationDescription)) {
                        address = item.atmLocation.locationDescription;
                    } else if (!TextUtils.isEmpty(item.atmLocation.name)) {
                        address = item.atmLocation.name;
                    }
                    if (item.atmLocation.address != null) {
                        if (!TextUtils.isEmpty(item.atmLocation.address.street)) {
                            // A street replaces that fallback text instead of being appended;
                            // without a street, the city and the later parts are added after the
                            // description or name.
                            address = item.atmLocation.address.street + "\n";
                        }
                        if (!TextUtils.isEmpty(item.atmLocation.address.city)) {
                            address += item.atmLocation.address.city;
                        }
                        if (!TextUtils.isEmpty(item.atmLocation.address.state)) {
                            address += ", " + item.atmLocation.address.state;
                        }
                        address += ", " + item.atmLocation.address.postalCode;
                    }
                    // The snippet is shown as the address line by MarkerInfoAdapter.
                    markerOptions.snippet(address);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    googleMap.addMarker(markerOptions);
                }
            }
        }
    }

    /**
     * A single inflated view is filled and returned for every marker, so only one info window's
     * contents exist at a time.
     */
    @SuppressLint("InflateParams")
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView = getLayoutInflater().inflate(R.layout.custom_marker_info_layout, null);

        @Override
        public View getInfoContents(Marker marker) {
            ((TextView) infoView.findViewById(R.id.titleText)).setText(marker.getTitle());
            ((TextView) infoView.findViewById(R.id.addressText)).setText(marker.getSnippet());
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and uses getInfoContents for
            // what is inside it.
            return null;
        }
    }

    //Update Location Methods
    private void createLocationRequest() {
        // Built once in onCreate and reused by both the settings check and the update request.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true only when Play services report SUCCESS; for a resolvable error it shows the
     * platform dialog first, and in every failing case onCreate finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 0).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the device location settings for locationRequest first; only when they already
     * satisfy it are updates requested, and when they need a change the system resolution screen
     * opens and onActivityResult calls this again.
     */
    private void startLocationUpdates() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Permission is checked again because this callback can arrive later than
                        // the check in onCreate.
                        if (ContextCompat.checkSelfPermission(activity,
                                                              Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            LoadingDialog.show(activity);
                            // The delayed dismiss closes the dialog after 30 seconds even if no
                            // fix ever arrives.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                }
                            }, 30000);
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                                    ViewATMsActivity.this);
                        }
                        break;

                    // The user is asked to change the settings; a failure to start that screen is
                    // ignored and no updates are requested.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(activity, resolutionRequestCode);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;

                    // Settings that cannot be changed leave the screen without location updates
                    // and without an error message.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * Updates stop on every call, so one fix is handled for each startLocationUpdates; a fix with
     * no stored earlier location is always accepted.
     */
    @Override
    public void onLocationChanged(Location location) {
        stopLocationUpdates();
        boolean updateLocation = false;
        if (lastLocation != null) {
            if (lastLocation.getLatitude() >= location.getLatitude()) {
                if (lastLocation.getLatitude() - location.getLatitude() >= 1000) {
                    updateLocation = true;
                }
            } else {
                if (location.getLatitude() - lastLocation.getLatitude() >= 1000) {
                    updateLocation = true;
                }
            }
        } else {
            updateLocation = true;
        }

        // An accepted fix updates the current point at once, but the search point moves only when
        // a network is available, so the fetch and the my-location check use matching coordinates.
        if (updateLocation) {
            lastLocation = location;
            currentLatitude = lastLocation.getLatitude();
            currentLongitude = lastLocation.getLongitude();
            if (AppUtils.isNetworkAvailable(activity)) {
                searchLatitude = lastLocation.getLatitude();
                searchLongitude = lastLocation.getLongitude();
                fetchAtms(true);
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                LoadingDialog.dismiss();
            }
        } else {
            // A rejected fix still has to close the dialog opened in startLocationUpdates.
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onStart() {
        // Connects the client that onCreate built; onStop disconnects it again.
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart connects again.
        apiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed only on a connected client; onLocationChanged also stops them after
        // each fix.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi
                .removeLocationUpdates(apiClient, this);
    }

    /**
     * The suppression covers onMapReady and startLocationUpdates, which both need the permission
     * that this callback reports.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, since onCreate asks for a single permission; a
            // denial leaves the map without location handling and no updates start.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A map that became ready without permission gets its my-location handling now; a
                // map not yet ready gets it in onMapReady.
                if (googleMap != null) {
                    onMapReady(googleMap);
                }
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the location-settings screen opened in startLocationUpdates.
        if (requestCode == resolutionRequestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    // The settings were changed, so the check runs again and should now reach the
                    // branch that requests updates.
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    // When the user refuses, no updates start, so any loading dialog still open is
                    // closed here.
                    LoadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
