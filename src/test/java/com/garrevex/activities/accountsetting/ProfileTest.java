/*
 * Exercises the profile screen and its three update paths with Robolectric. Each test starts from
 * a fresh RestService, a reset app, cleared address-form states and a signed-in user. openProfile
 * reaches the profile through the dashboard's fourth tab. Each update moves forward with
 * Screens.next, enters the code the service last issued, then hands results back with
 * Screens.returnResult from the innermost screen outward, so the profile shows the new value.
 * Assertions check both the profile's text and the service's store, and refusals are read from
 * each screen's alert text.
 */
package com.garrevex.activities.accountsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.AddressFormActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.Types;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import restservice.RestService;

/** Profile and its updates (mobile, e-mail, address) through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
        // The static states field is cleared so that no states list from an earlier test carries
        // into this one.
        AddressFormActivity.states = null;
        Screens.signIn("5551234567", "Password1");
    }

    /** The home screen's manage-account tab -> ManageProfile (the dashboard loads the card first). */
    private Activity openProfile() {
        BottomMenuActivity home = Screens.open(BottomMenuActivity.class);
        // The tab is selected only after the dashboard has card details, and the profile row is
        // awaited because the tab's content appears after selection.
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Screens.waitUntil(() -> home.findViewById(R.id.ll_your_profile) != null);
        Screens.click(home, R.id.ll_your_profile);
        return Screens.next(home);
    }

    private static String alert(Activity screen) {
        return Screens.text(screen, R.id.alertMessageText);
    }

    /** ManageProfile -> VerifyPassword -> UpdateMobile (password and mobile entered). */
    private Activity updateMobile(Activity profile, String password) {
        Screens.click(profile, R.id.mobileLayout);
        Activity verify = Screens.next(profile);
        Screens.type(verify, R.id.passwordEdit, password);
        Screens.click(verify, R.id.continueBtn);
        // The verify screen itself is returned, not the one after it, so callers can either read
        // its refusal or call Screens.next to reach the update screen.
        return verify;
    }

    @Test
    public void profileShowsThePerson() {
        Activity profile = openProfile();
        assertEquals("Maria Lopez", Screens.text(profile, R.id.usernameText));
        assertEquals("Acme Logistics Austin", Screens.text(profile, R.id.companyText));
        assertEquals("(555) 123-4567", Screens.text(profile, R.id.mobileText));
        assertEquals("maria.lopez@example.com", Screens.text(profile, R.id.emailText));
        assertEquals("12 Oak St, Apt 4, Austin, TX, 78704", Screens.text(profile, R.id.addressText));
    }

    @Test
    public void mobileIsChangedAfterPasswordAndCode() {
        Activity profile = openProfile();
        Activity verify = updateMobile(profile, "Password1");
        Activity mobile = Screens.next(verify);
        Screens.type(mobile, R.id.mobileEdit, "5557654321");
        Screens.click(mobile, R.id.submitBtn);
        Activity code = Screens.next(mobile);
        // lastCode is read after the code screen opens, so it is the code issued for the submit
        // just made.
        Screens.press(code, service.lastCode());
        // Results go back innermost first: code to mobile, mobile to verify, then verify to
        // profile, after which the profile's mobile text is checked.
        Screens.returnResult(code, mobile);
        Screens.returnResult(mobile, verify);
        Screens.returnResult(verify, profile);
        assertEquals("(555) 765-4321", Screens.text(profile, R.id.mobileText));
        assertNotNull(service.store().userByMobile("5557654321"));
    }

    @Test
    public void emailIsChangedAfterCode() {
        Activity profile = openProfile();
        Screens.click(profile, R.id.emailLayout);
        Activity email = Screens.next(profile);
        Screens.type(email, R.id.emailEdit, "maria.l@example.com");
        Screens.type(email, R.id.confirmEmailEdit, "maria.l@example.com");
        Screens.click(email, R.id.submitBtn);
        Activity code = Screens.next(email);
        List<String> outbox = service.outbox();
        // The last outbox line shows that the code for an e-mail change went by SMS to the stored
        // mobile, not to the new address.
        assertTrue("sent to the stored mobile, as the code screen says", outbox.get(outbox.size() - 1).startsWith("SMS 5551234567 "));
        Screens.press(code, service.lastCode());
        Screens.returnResult(code, email);
        Screens.returnResult(email, profile);
        assertEquals("maria.l@example.com", Screens.text(profile, R.id.emailText));
        assertNotNull(service.store().userByEmail("maria.l@example.com"));
    }

    @Test
    public void addressIsChangedAfterCode() {
        Activity profile = openProfile();
        Screens.click(profile, R.id.addressLayout);
        Activity address = Screens.next(profile);
        // The form is filled only once the stored address has loaded, which the state view showing
        // Texas signals.
        Screens.waitUntil(() -> "Texas".equals(Screens.text(address, R.id.stateTextView)));
        Screens.type(address, R.id.streetAddressEdit, "500 Elm St");
        // Typing an empty string clears the apartment line, which is why the expected address has
        // no apartment part.
        Screens.type(address, R.id.aptOrSuiteEdit, "");
        Screens.type(address, R.id.postalCodeEdit, "78701");
        Screens.click(address, R.id.submitBtn);
        Activity code = Screens.next(address);
        Screens.press(code, service.lastCode());
        Screens.returnResult(code, address);
        Screens.returnResult(address, profile);
        assertEquals("500 Elm St, Austin, TX, 78701", Screens.text(profile, R.id.addressText));
        assertEquals("500 Elm St", service.store().userByMobile("5551234567").address1);
    }

    @Test
    public void mobileUpdateRefusesWrongPasswordNumberInUseAndWrongCode() {
        Activity profile = openProfile();
        Activity verify = updateMobile(profile, "Password2");
        // A wrong password keeps the user on the verify screen with an alert and starts no other
        // screen.
        Screens.waitUntil(() -> alert(verify).equals(verify.getString(R.string.msg_verify_password_failed)));
        assertNull(shadowOf(verify).getNextStartedActivity());

        Screens.type(verify, R.id.passwordEdit, "Password1");
        Screens.click(verify, R.id.continueBtn);
        Activity mobile = Screens.next(verify);
        // A number already held by another user is refused with the in-use alert.
        Screens.type(mobile, R.id.mobileEdit, "5552345678");
        Screens.click(mobile, R.id.submitBtn);
        Screens.waitUntil(() -> alert(mobile).equals(mobile.getString(R.string.msg_mobile_inuse)));

        Screens.type(mobile, R.id.mobileEdit, "5557654321");
        Screens.click(mobile, R.id.submitBtn);
        Activity code = Screens.next(mobile);
        // Any code other than the issued one will do: if the service issued 0000 the test enters
        // 1111, otherwise 0000.
        Screens.press(code, service.lastCode().equals("0000") ? "1111" : "0000");
        Screens.waitUntil(() -> alert(code).equals(code.getString(R.string.msg_invalid_otp)));
        // After a wrong code the code screen stays open, and the store still has no user with the
        // new number.
        assertFalse(code.isFinishing());
        assertNull(service.store().userByMobile("5557654321"));
    }

    @Test
    public void emailAndAddressRefuseBadInput() {
        Activity profile = openProfile();
        Screens.click(profile, R.id.emailLayout);
        Activity email = Screens.next(profile);
        Screens.type(email, R.id.emailEdit, "maria.example.com");
        Screens.type(email, R.id.confirmEmailEdit, "maria.example.com");
        // A malformed address keeps submit disabled. An address already used by another user
        // passes the form but is refused with the in-use alert.
        assertFalse(email.findViewById(R.id.submitBtn).isEnabled());
        Screens.type(email, R.id.emailEdit, "james.carter@example.com");
        Screens.type(email, R.id.confirmEmailEdit, "james.carter@example.com");
        Screens.click(email, R.id.submitBtn);
        Screens.waitUntil(() -> alert(email).equals(email.getString(R.string.msg_email_inuse)));
        assertNull(shadowOf(email).getNextStartedActivity());

        Screens.click(profile, R.id.addressLayout);
        Activity address = Screens.next(profile);
        Screens.waitUntil(() -> "Texas".equals(Screens.text(address, R.id.stateTextView)));
        // Only four postal digits keep submit disabled.
        Screens.type(address, R.id.postalCodeEdit, "7870");
        assertFalse(address.findViewById(R.id.submitBtn).isEnabled());
    }

    @Test
    public void updatesSayWhenTheServerFailsAndCanBeTriedAgain() {
        Activity profile = openProfile();
        Screens.click(profile, R.id.emailLayout);
        Activity email = Screens.next(profile);
        Screens.type(email, R.id.emailEdit, "maria.l@example.com");
        Screens.type(email, R.id.confirmEmailEdit, "maria.l@example.com");
        // The e-mail screen stays filled in while the mobile screen is reached, and the code
        // screen is opened directly with an e-mail update intent, so all three are ready before
        // the server starts failing.
        Activity mobile = Screens.next(updateMobile(profile, "Password1"));
        Screens.type(mobile, R.id.mobileEdit, "5557654321");
        Activity code = Screens.open(UpdateOTPVerificationActivity.class, new Intent()
                .putExtra("update_type", Types.UpdateAction.EMAIL_UPDATE.toString())
                .putExtra("EMAIL", "maria.l@example.com"));

        Screens.serverFails(500);
        String failed = profile.getString(R.string.failure_toast_message);
        // Two rounds check that after a failure each screen still accepts the same action and
        // reports the failure again.
        for (int i = 0; i < 2; i++) {
            Screens.answer(email, () -> Screens.click(email, R.id.submitBtn));
            assertEquals(failed, alert(email));
            Screens.answer(mobile, () -> Screens.click(mobile, R.id.submitBtn));
            assertEquals(failed, alert(mobile));
            Screens.answer(code, () -> Screens.press(code, "1234"));
            assertEquals(failed, alert(code));
        }
    }

    @Test
    public void addressFormSaysWhenTheStatesCannotBeHad() {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.failure_toast_message);
        // Each status gets its own fresh service before failing, and the form opens only after the
        // failure is set, so its first load already fails; the alert is awaited until it has any
        // text.
        for (int status : new int[]{500, 0}) {
            Screens.freshService();
            Screens.serverFails(status);
            Activity address = Screens.open(UpdateAddressActivity.class);
            Screens.waitUntil(() -> alert(address).length() > 0);
            assertEquals(failed, alert(address));
        }
    }
}
