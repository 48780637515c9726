/*
 * Drives the ATM finder from the dashboard's ATM row with Robolectric. setUp gives each test a
 * fresh RestService, a reset app and a signed-in user. openAtms sets a last known GPS location and
 * walks to ViewATMsActivity, and mapOf waits for the screen's GoogleMap. Tests wait on marker
 * counts, because markers arrive asynchronously, then read titles, snippets and the alert text.
 * Any edit to service.store() must come before openAtms so the screen loads the changed data.
 */
package com.garrevex.activities.accountsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.app.GarrevexApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restservice.RestService;
import restservice.Store;

/** The dashboard's ATM row -> ViewATMs: nearby ATMs, ZIP search, a ZIP with none, late permission, failures. */
@RunWith(RobolectricTestRunner.class)
public class AtmFinderTest {

    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
        Screens.signIn("5551234567", "Password1");
    }

    /** The dashboard's ATM row -> ViewATMs, with the device in Austin. */
    private static ViewATMsActivity openAtms() {
        // The last known GPS location is set before the screen opens, so once permission is
        // granted the nearby search starts from these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BottomMenuActivity home = Screens.open(BottomMenuActivity.class);
        // The click on the ATM row waits until the dashboard has put its card details into the
        // application-wide field.
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        Screens.click(home, R.id.atmFinderLayout);
        return (ViewATMsActivity) Screens.next(home);
    }

    /** The screen's map, once the screen has had it too. */
    private static GoogleMap mapOf(ViewATMsActivity atms) {
        // A one-slot array lets the async callback pass the map out of the lambda, whose captured
        // locals must be effectively final; waitUntil then polls until the slot is filled.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) atms.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Screens.waitUntil(() -> map[0] != null);
        return map[0];
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void nearbyAtmsThenZipSearch() {
        grantLocation();
        ViewATMsActivity atms = openAtms();
        GoogleMap map = mapOf(atms);
        // Three markers come from the nearby search around the planted location, and the first of
        // them is checked as the nearest.
        Screens.waitUntil(() -> map.getMarkers().size() == 3);
        Marker nearest = map.getMarkers().get(0);
        assertEquals("Congress Ave Market", nearest.getTitle());
        assertEquals("600 Congress Ave\nAustin, TX, 78701", nearest.getSnippet());

        Screens.type(atms, R.id.searchEdit, "60601");
        Screens.click(atms, R.id.searchIconBtnLayout);
        Screens.waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals("Loop Pharmacy", map.getMarkers().get(0).getTitle());
        // The camera moves to the searched ZIP: 60601 is expected at latitude 41.8858, within
        // 1e-6.
        assertEquals(41.8858, map.getCameraPosition().target.latitude, 1e-6);
        // The listener is called directly, as a tap on the my-location button would call it, and
        // must restore the three nearby markers with no wait.
        map.getOnMyLocationButtonClickListener().onMyLocationButtonClick();
        assertEquals("Congress Ave Market", map.getMarkers().get(0).getTitle());
        assertEquals(3, map.getMarkers().size());

        Screens.type(atms, R.id.searchEdit, "99999");
        Screens.click(atms, R.id.searchIconBtnLayout);
        Screens.waitUntil(() -> Screens.text(atms, R.id.alertMessageText).equals(atms.getString(R.string.msg_no_atm_found)));
    }

    @Test
    public void locationGrantedAfterTheMapIsReadyShowsNearbyAtmsWithTheMyLocationButton() {
        ViewATMsActivity atms = openAtms();
        GoogleMap map = mapOf(atms);
        grantLocation();
        // Location is granted only after the map is ready, and the result callback is then called
        // directly, after the shadow grant, so any later permission check also passes.
        atms.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.waitUntil(() -> map.getMarkers().size() == 3);
        assertNotNull(map.getOnMyLocationButtonClickListener());
        assertNotNull(map.getInfoWindowAdapter());
    }

    @Test
    public void aZipWithoutCoordinatesAndAFailingServerAreReported() {
        ViewATMsActivity atms = openAtms();
        Screens.type(atms, R.id.searchEdit, "00501");
        // With no location granted, the search alone decides the outcome: a ZIP without
        // coordinates yields the no-ATM message.
        Screens.answer(atms, () -> Screens.click(atms, R.id.searchIconBtnLayout));
        assertEquals(atms.getString(R.string.msg_no_atm_found), Screens.text(atms, R.id.alertMessageText));

        // The same search, repeated after the server is set to fail with status 500, must show the
        // generic failure text instead.
        Screens.serverFails(500);
        Screens.answer(atms, () -> Screens.click(atms, R.id.searchIconBtnLayout));
        assertEquals(atms.getString(R.string.failure_toast_message), Screens.text(atms, R.id.alertMessageText));
    }

    @Test
    public void postalCodesWithFourMoreDigitsAreReadAsWritten() {
        Store store = service.store();
        // The first ATM gets a nine-digit postal code and a ZIP entry in the same hyphenated form
        // is added, so both the marker snippet and the search must keep the four extra digits.
        store.locations.atms.get(0).postalCode = "78701-1234";
        Store.Zip chicago = new Store.Zip();
        chicago.zip = "60601-4321";
        chicago.city = "Chicago";
        chicago.state = "IL";
        chicago.latitude = 41.8858;
        chicago.longitude = -87.6181;
        store.locations.zips.add(chicago);
        grantLocation();
        ViewATMsActivity atms = openAtms();
        GoogleMap map = mapOf(atms);
        Screens.waitUntil(() -> map.getMarkers().size() == 3);
        assertEquals("600 Congress Ave\nAustin, TX, 78701-1234", map.getMarkers().get(0).getSnippet());

        // Searching with the exact hyphenated text finds the added ZIP and so yields the single
        // marker near it.
        Screens.type(atms, R.id.searchEdit, "60601-4321");
        Screens.click(atms, R.id.searchIconBtnLayout);
        Screens.waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals("Loop Pharmacy", map.getMarkers().get(0).getTitle());
    }
}
