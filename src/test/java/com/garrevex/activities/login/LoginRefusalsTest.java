/*
 * Drives the login screens through Robolectric against a fresh fake REST service and a reset app
 * for each test, covering every refusal. The refusals are wrong passwords leading to a lock, a
 * blocked user, maintenance, the code screen's resend limit and wrong codes, wrong unlock PINs,
 * and a server error. Each test opens a screen with Screens, types or presses into it, and follows
 * the activity it starts with Screens.next. The service field gives direct access to the fake
 * service's store, outbox and last code.
 */
package com.garrevex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import restservice.RestService;

/** The refusals of password login and of its code screen, and the third wrong unlock PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalsTest {

    /**
     * Application context, used to save and read the unlock PIN preference.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set anew in setUp, so the store, outbox and codes never carry over between tests.
     */
    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
    }

    /**
     * Fills both fields of an already open login screen and presses login; the caller decides
     * whether to wait for the reply.
     */
    private static void logIn(Activity login, String mobile, String password) {
        Screens.type(login, R.id.usernameEdit, mobile);
        Screens.type(login, R.id.passwordEdit, password);
        Screens.click(login, R.id.loginBtn);
    }

    @Test
    public void wrongPasswordsAreRefusedAndTheThirdLocksTheAccountForThirtyMinutes() {
        Activity login = Screens.open(LoginActivity.class);
        // The first two refusals show the message in place; only the third attempt leaves the
        // screen.
        for (int i = 0; i < 2; i++) {
            // Inside Screens.answer, the login's reply is on screen by the time the alert text is
            // read below.
            Screens.answer(login, () -> logIn(login, "5551234567", "Wrong1"));
            assertEquals(login.getString(R.string.msg_invalid_credentials_login), Screens.text(login, R.id.alertMessageText));
        }
        logIn(login, "5551234567", "Wrong1");
        Activity locked = Screens.next(login);
        assertTrue(locked instanceof AccountLockedActivity);
        // The subtitle template is filled with "30", the lock length in minutes that the test
        // expects.
        assertEquals(String.format(locked.getString(R.string.account_locked_subtitle), "30"), Screens.text(locked, R.id.subTitleText));
        // The right password, typed on a newly opened login screen, must still end on the locked
        // screen.
        logIn(Screens.open(LoginActivity.class), "5551234567", "Password1");
        assertTrue("still locked with the right password", Screens.next(login) instanceof AccountLockedActivity);
    }

    @Test
    public void aBlockedUserAndMaintenanceHaveTheirOwnScreens() {
        Activity login = Screens.open(LoginActivity.class);
        // This mobile belongs to a user the fake service has blocked; the blocked screen's
        // subtitle carries an address containing "@".
        logIn(login, "5559876543", "Password1");
        Activity blocked = Screens.next(login);
        assertTrue(blocked instanceof UserBlockActivity);
        assertTrue(Screens.text(blocked, R.id.subTitleText).contains("@"));

        // With the store's maintenance flag on, the next login answers with a dialog instead of a
        // new screen, even with the right credentials.
        service.store().maintenance = true;
        logIn(login, "5551234567", "Password1");
        // The dialog appears only after the reply, so the test waits for it instead of reading the
        // latest dialog at once.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.under_maintenance), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theCodeScreenResendsFiveTimesAtMostAndTheThirdInvalidCodeReturnsToLogin() {
        Activity login = Screens.open(LoginActivity.class);
        logIn(login, "5551234567", "Password1");
        Activity otp = Screens.next(login);
        // Six presses of the sheet's resend button: the first five send a code, and the sixth
        // shows the limit message.
        for (int i = 0; i < 6; i++) {
            Screens.answer(otp, () -> {
                Screens.click(otp, R.id.didNotGetCodeText);
                ShadowDialog.getLatestDialog().findViewById(R.id.resendBtn).performClick();
            });
        }
        assertEquals(otp.getString(R.string.msg_resend_otp_limit), Screens.text(otp, R.id.alertMessageText));
        // One code from the login itself plus five resends; the refused sixth adds nothing to the
        // outbox.
        assertEquals(1 + 5, service.outbox().size());

        // The code last sent is the one the screen accepts, so any nonzero offset from it is
        // wrong.
        int right = Integer.parseInt(service.lastCode());
        for (int i = 1; i <= 3; i++) {
            // Offsets 1 to 3 modulo 10000, padded to four digits: from 1234 this gives 1235, 1236
            // and 1237, and from 9999 the first becomes 0000.
            String wrong = String.format("%04d", (right + i) % 10000);
            Screens.answer(otp, () -> Screens.press(otp, wrong));
        }
        // The third wrong code starts the login-register screen with the message in its ERROR
        // extra.
        Activity toLogin = Screens.next(otp);
        assertTrue(toLogin instanceof LoginRegisterActivity);
        assertEquals(otp.getString(R.string.msg_invalid_otp), toLogin.getIntent().getStringExtra("ERROR"));
    }

    @Test
    public void theThirdWrongUnlockPinForgetsTheSavedLogin() {
        Screens.signIn("5551234567", "Password1");
        // Saved directly, so the unlock screen has a PIN to compare against without going through
        // the create screens.
        com.garrevex.util.CommonUtils.saveUnlockPin(context, "2580");
        Activity unlock = Screens.open(LoginUnlockCodeActivity.class);
        // Three wrong entries: the third sends the user back to login-register and clears the
        // saved PIN.
        for (int i = 0; i < 3; i++) Screens.press(unlock, "1111");
        Activity toLogin = Screens.next(unlock);
        assertTrue(toLogin instanceof LoginRegisterActivity);
        assertEquals(unlock.getString(R.string.msg_invalid_unlock_code), toLogin.getIntent().getStringExtra("ERROR"));
        assertFalse(AppPreferences.hasUnlockPin(context));
    }

    @Test
    public void aServerErrorIsReported() {
        Activity login = Screens.open(LoginActivity.class);
        // Set after the screen has opened, so the login request is the one that meets the 500.
        Screens.serverFails(500);
        Screens.answer(login, () -> logIn(login, "5551234567", "Password1"));
        assertEquals(login.getString(R.string.failure_toast_message), Screens.text(login, R.id.alertMessageText));
    }
}
