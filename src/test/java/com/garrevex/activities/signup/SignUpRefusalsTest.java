/*
 * Robolectric tests of sign-up refusals, each opening one screen directly with the intent extras
 * it expects instead of walking the whole flow. They try employee ids the store marks invalid,
 * already registered, blocked or inactive, then a wrong SSN, an e-mail or mobile already in use,
 * and wrong texted codes. Refusals either show the alert banner, read through alertAfterClick, or
 * start another screen, read through startedScreen or next. A third wrong identity or code returns
 * to login with the message as its ERROR extra.
 */
package com.garrevex.activities.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.start.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import restservice.RestService;

@RunWith(RobolectricTestRunner.class)
public class SignUpRefusalsTest {

    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
    }

    /** Clicks and waits for the alert banner the reply shows. */
    private static String alertAfterClick(Activity screen, int id) {
        // The banner is hidden before the click, so the wait ends only when the reply shows it
        // again, even when the message repeats.
        View banner = screen.findViewById(R.id.fragmentContainer);
        banner.setVisibility(View.GONE);
        Screens.click(screen, id);
        Screens.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        return Screens.text(screen, R.id.alertMessageText);
    }

    private static String startedScreen(Activity screen) {
        Intent[] started = new Intent[1];
        // Polls until a screen has been started. getNextStartedActivity removes the intent it
        // returns, so the intent is kept in a one-element array the lambda can write.
        Screens.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void employeeIdRefusals() {
        Intent intent = new Intent();
        intent.putExtra("EMPLOYER_ID", "1001");
        intent.putExtra("EMPLOYER_NAME_AND_ADDRESS", "Acme Logistics - 500 Warehouse Rd");
        Activity screen = Screens.open(VerifyEmployeeActivity.class, intent);
        // E9999 is refused as invalid and E1001 as already having an account, and both keep the
        // user on this screen.
        Screens.type(screen, R.id.employeeIdEdit, "E9999");
        assertEquals(screen.getString(R.string.msg_invalid_employee), alertAfterClick(screen, R.id.continueBtn));
        Screens.type(screen, R.id.employeeIdEdit, "E1001");
        assertEquals(screen.getString(R.string.msg_account_exists), alertAfterClick(screen, R.id.continueBtn));
        Screens.type(screen, R.id.employeeIdEdit, "E1006");
        // E1006 leads to UserBlockActivity, and E1008 to an error whose subtitle carries the
        // NORTHPAY processor's support e-mail.
        Screens.click(screen, R.id.continueBtn);
        assertEquals(UserBlockActivity.class.getName(), startedScreen(screen));
        Screens.type(screen, R.id.employeeIdEdit, "E1008");
        Screens.click(screen, R.id.continueBtn);
        Activity error = Screens.next(screen);
        assertEquals(error.getString(R.string.employee_validation_inactive_subtitle,
                service.store().processor("NORTHPAY").supportEmail), Screens.text(error, R.id.subTitleText));
        Screens.click(error, R.id.actionButton);
        assertEquals(LoginRegisterActivity.class.getName(), startedScreen(error));
    }

    @Test
    public void thirdIdentityFailureReturnsToLogin() {
        Intent intent = new Intent();
        intent.putExtra("COMPANY", "ACME01");
        intent.putExtra("EMPLOYEE_ID", "E1004");
        Activity screen = Screens.open(VerifyIdentityActivity.class, intent);
        Screens.click(screen, R.id.dateOfBirthTextView);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 5, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // SSN 1111 does not match the 9012 used for this employee elsewhere, so verification
        // fails.
        Screens.type(screen, R.id.ssnEdit, "1111");
        String failed = screen.getString(R.string.msg_verify_employment_failed);
        assertEquals(failed, alertAfterClick(screen, R.id.verifyBtn));
        assertEquals(failed, alertAfterClick(screen, R.id.verifyBtn));
        // The third failure leaves the screen and hands the message to login in its ERROR extra
        // instead of the banner.
        Screens.click(screen, R.id.verifyBtn);
        Activity login = Screens.next(screen);
        assertEquals(failed, login.getIntent().getStringExtra("ERROR"));
    }

    @Test
    public void emailOrMobileInUseIsRefused() {
        Intent intent = new Intent();
        intent.putExtra("COMPANY", "ACME01");
        intent.putExtra("EMPLOYEE_ID", "E1004");
        Activity screen = Screens.open(CreateLoginActivity.class, intent);
        // A stored user's e-mail is refused first. Then a free e-mail paired with a mobile the
        // store already has is refused for the mobile.
        Screens.type(screen, R.id.emailIdEdit, "maria.lopez@example.com");
        Screens.type(screen, R.id.confirmEmailEdit, "maria.lopez@example.com");
        Screens.type(screen, R.id.mobileEdit, "5550001111");
        assertEquals(screen.getString(R.string.msg_email_inuse), alertAfterClick(screen, R.id.continueBtn));
        Screens.type(screen, R.id.emailIdEdit, "robert.king@example.com");
        Screens.type(screen, R.id.confirmEmailEdit, "robert.king@example.com");
        Screens.type(screen, R.id.mobileEdit, "5551234567");
        assertEquals(screen.getString(R.string.msg_mobile_inuse), alertAfterClick(screen, R.id.continueBtn));
    }

    @Test
    public void thirdInvalidCodeReturnsToLogin() {
        Intent intent = new Intent();
        intent.putExtra("COMPANY", "ACME01");
        intent.putExtra("EMPLOYEE_ID", "E1004");
        intent.putExtra("DOB", "06/21/1990");
        intent.putExtra("SSN_LAST_FOUR", "9012");
        intent.putExtra("EMAIL_CONTACT", "robert.king@example.com");
        intent.putExtra("MOBILE_NUMBER", "5550001111");
        intent.putExtra("MOBILE_PASSWORD", "Secret123");
        Activity setPassword = Screens.open(SetPasswordActivity.class, intent);
        Screens.type(setPassword, R.id.passwordEdit, "Secret123");
        Screens.type(setPassword, R.id.confirmPasswordEdit, "Secret123");
        Screens.click(setPassword, R.id.continueBtn);
        Activity otp = Screens.next(setPassword);
        // The wrong code is chosen to differ from the sent one: 1111 when the sent code is 0000,
        // otherwise 0000.
        String wrong = service.lastCode().equals("0000") ? "1111" : "0000";
        String invalid = otp.getString(R.string.msg_invalid_otp);
        for (int i = 0; i < 2; i++) {
            // The banner is hidden before each try, so the wait sees this try's alert.
            otp.findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
            Screens.press(otp, wrong);
            Screens.waitUntil(() -> otp.findViewById(R.id.fragmentContainer).getVisibility() == View.VISIBLE);
            assertEquals(invalid, Screens.text(otp, R.id.alertMessageText));
        }
        // The third wrong code goes back to login with the message, and no user is created for the
        // mobile.
        Screens.press(otp, wrong);
        Activity login = Screens.next(otp);
        assertEquals(invalid, login.getIntent().getStringExtra("ERROR"));
        assertNull(service.store().userByMobile("5550001111"));
    }
}
