/*
 * Checks sign-out from the home screen. Confirming the dialog starts the login-register screen as
 * a new, cleared task and finishes home, and the service then refuses the old session. A second
 * test makes the service fail before the confirmation and expects the same navigation.
 */
package com.garrevex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.model.CardDetailsResponse;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        Screens.freshService();
        Screens.resetApp();
    }

    @Test
    public void confirmingSignOutEndsTheSessionAndClearsTheSignedInScreens() throws Exception {
        SessionResponse session = Screens.signIn("5551234567", "Password1");
        Activity home = Screens.open(BottomMenuActivity.class);
        // Home fills its views after opening, so the sign-out icon is waited for before it is
        // clicked.
        Screens.waitUntil(() -> home.findViewById(R.id.signoutImageView) != null);
        Screens.click(home, R.id.signoutImageView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // One-slot array, so the lambda can hand back the intent it finds; a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(LoginRegisterActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Masking with both flags checks that each of them is set, whatever other flags the intent
        // carries.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, started[0].getFlags() & clearTask);

        // A direct query with the old session's id and site shows that the service itself ended
        // the session, not only the screens.
        CardDetailsResponse after = ApiClient.getInstance().createService(ApiServices.QueryApi.class)
                .getCardDetails(session.session_id, session.site, "true").execute().body();
        assertEquals("SESSION_EXPIRED", after.status.code);
    }

    @Test
    public void signOutStillLeavesForLoginWhenTheServiceRefusesTheRequest() {
        Screens.signIn("5551234567", "Password1");
        Activity home = Screens.open(BottomMenuActivity.class);
        Screens.click(home, R.id.signoutImageView);
        // The failure is set between opening the dialog and confirming it, so the sign-out request
        // is the one refused.
        Screens.serverFails(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(LoginRegisterActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
