package com.garrevex.activities.accountsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import java.util.List;

/** The dashboard's ATM row -> ViewATMs: nearby ATMs, ZIP search, a ZIP with none. */
@RunWith(RobolectricTestRunner.class)
public class AtmFinderTest {

    @Before
    public void setUp() {
        Screens.freshService();
        Screens.resetApp();
        Screens.signIn("5551234567", "Password1");
    }

    @Test
    public void nearbyAtmsThenZipSearch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        BottomMenuActivity home = Screens.open(BottomMenuActivity.class);
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        Screens.click(home, R.id.atmFinderLayout);
        Activity atms = Screens.next(home);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((ViewATMsActivity) atms).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        Screens.waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 3);
        Marker nearest = map[0].getMarkers().get(0);
        assertEquals("Congress Ave Market", nearest.getTitle());
        assertEquals("600 Congress Ave\nAustin, TX, 78701", nearest.getSnippet());

        Screens.type(atms, R.id.searchEdit, "60601");
        Screens.click(atms, R.id.searchIconBtnLayout);
        Screens.waitUntil(() -> map[0].getMarkers().size() == 1);
        assertEquals("Loop Pharmacy", map[0].getMarkers().get(0).getTitle());
        assertEquals(41.8858, map[0].getCameraPosition().target.latitude, 1e-6);
        map[0].getOnMyLocationButtonClickListener().onMyLocationButtonClick();
        assertEquals("Congress Ave Market", map[0].getMarkers().get(0).getTitle());
        assertEquals(3, map[0].getMarkers().size());

        Screens.type(atms, R.id.searchEdit, "99999");
        Screens.click(atms, R.id.searchIconBtnLayout);
        Screens.waitUntil(() -> Screens.text(atms, R.id.alertMessageText).equals(atms.getString(R.string.msg_no_atm_found)));
    }
}
