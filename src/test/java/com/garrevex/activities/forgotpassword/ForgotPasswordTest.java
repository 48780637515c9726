/*
 * Walks the forgot-password flow from the login screen with Robolectric, against a fresh
 * RestService and a reset app with no one signed in. submit fills in the last four SSN digits with
 * a fixed mobile and e-mail and continues, and refusal waits for the alert text. Codes come from
 * service.lastCode, and the store and outbox show whether the password was changed and mailed.
 */
package com.garrevex.activities.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.login.LoginActivity;
import com.garrevex.activities.start.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import restservice.RestService;

/**
 * The right details and code reset the password; three failed tries at either step return the user
 * to the start screen with the error in its ERROR extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
    }

    /** Login's "forgot password" link. */
    private Activity openFromLogin() {
        Activity start = Screens.open(LoginRegisterActivity.class);
        Screens.click(start, R.id.loginBtn);
        Activity login = Screens.next(start);
        Screens.click(login, R.id.forgotPasswordText);
        return Screens.next(login);
    }

    private void submit(Activity details, String ssnLastFour) {
        Screens.type(details, R.id.ssnLastFourEdit, ssnLastFour);
        Screens.type(details, R.id.mobileEdit, "5551234567");
        Screens.type(details, R.id.emailIdEdit, "maria.lopez@example.com");
        Screens.click(details, R.id.continueBtn);
    }

    private String refusal(Activity details) {
        Screens.waitUntil(() -> Screens.text(details, R.id.alertMessageText).length() > 0);
        return Screens.text(details, R.id.alertMessageText);
    }

    @Test
    public void theRightDetailsAndCodeResetThePasswordAndLeadBackToLogin() {
        Activity details = openFromLogin();
        // SSN digits 1111 do not match the stored user and are refused; 6789 match and lead on to
        // the code screen.
        submit(details, "1111");
        assertEquals(details.getString(R.string.msg_forgotpwd_verification_error), refusal(details));
        submit(details, "6789");
        Activity code = Screens.next(details);
        assertTrue(code instanceof ForgotPasswordOTPVerificationActivity);
        Screens.press(code, service.lastCode());
        Activity summary = Screens.next(code);
        assertTrue(summary instanceof ForgotPasswordSummeryActivity);
        // The stored password no longer equals the old one, and the last outbox line is an e-mail
        // to the user marked PASSWORD.
        assertNotEquals("Password1", service.store().userByMobile("5551234567").password);
        List<String> outbox = service.outbox();
        assertTrue("e-mailed, as the summary says", outbox.get(outbox.size() - 1).startsWith("EMAIL maria.lopez@example.com PASSWORD "));
        Screens.click(summary, R.id.loginBtn);
        // Login from the summary passes through one screen before LoginActivity is reached.
        assertTrue(Screens.next(Screens.next(summary)) instanceof LoginActivity);
    }

    @Test
    public void theThirdFailureOfDetailsOrCodeReturnsToLogin() {
        Activity details = openFromLogin();
        // Each failed submit goes through Screens.answer, and after the third the user is moved
        // on.
        for (int i = 0; i < 3; i++) Screens.answer(details, () -> submit(details, "1111"));
        Activity toLogin = Screens.next(details);
        assertTrue(toLogin instanceof LoginRegisterActivity);
        assertEquals(details.getString(R.string.msg_forgotpwd_verification_error), toLogin.getIntent().getStringExtra("ERROR"));

        Activity again = openFromLogin();
        submit(again, "6789");
        Activity code = Screens.next(again);
        int right = Integer.parseInt(service.lastCode());
        for (int i = 1; i <= 3; i++) {
            // Wrong codes add 1 to 3 to the right one modulo 10000 and are padded to four digits,
            // so they never match it: for 9999 they are 0000, 0001 and 0002.
            String wrong = String.format("%04d", (right + i) % 10000);
            Screens.answer(code, () -> Screens.press(code, wrong));
        }
        toLogin = Screens.next(code);
        assertTrue(toLogin instanceof LoginRegisterActivity);
        assertEquals(code.getString(R.string.msg_invalid_otp), toLogin.getIntent().getStringExtra("ERROR"));
    }
}
