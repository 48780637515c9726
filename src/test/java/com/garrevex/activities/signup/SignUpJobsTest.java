/*
 * Robolectric tests of the sign-up journey: employer and employee lookup, identity check, the
 * communications agreement, a login confirmed by a texted code, the card questions, and quick
 * access with an unlock PIN and fingerprint. Each test gets a fresh service and a reset app. Later
 * steps are reached through stepTwo, which builds the intent identity verification would pass, and
 * createLogin walks on from there to the code screen. Values the service stores, such as sent
 * codes and the new user's e-mail, card and alerts, are read back to check what the screens sent.
 */
package com.garrevex.activities.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.activities.ordercard.PatriotActActivity;
import com.garrevex.activities.ordercard.SetAlertPreferenceActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.SecureStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import restservice.RestService;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    private RestService service;

    @Before
    public void setUp() {
        // A new service and a reset app for each test, so users created by one sign-up are absent
        // from the next test's store.
        service = Screens.freshService();
        Screens.resetApp();
    }

    /**
     * Measures the list and lays it out at 1080 by 1920 on every call, so its rows exist as child
     * views. Without a layout pass, getChildAt would give no rows to click or read.
     */
    static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Register -> employer list (two letters, then narrowed) -> employee id -> date of birth and SSN -> step 2. */
    @Test
    public void verifyEmploymentReachesStepTwo() {
        Activity login = Screens.open(LoginRegisterActivity.class);
        Screens.click(login, R.id.registerBtn);
        Activity ready = Screens.next(login);
        Screens.click(ready, R.id.readyBtn);
        Activity steps = Screens.next(ready);
        Screens.click(steps, R.id.nextBtn);
        Activity employers = Screens.next(steps);
        Screens.type(employers, R.id.employerIdEdit, "Ac");
        // Two letters already match two employers, and the third letter narrows the filter to one.
        Screens.waitUntil(() -> list(employers).getAdapter().getItemCount() > 0);
        assertEquals(2, list(employers).getAdapter().getItemCount());
        Screens.type(employers, R.id.employerIdEdit, "Acm");
        // Idling the main looper lets the narrowed filter apply before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(employers).getAdapter().getItemCount());
        list(employers).getChildAt(0).performClick();
        Activity employee = Screens.next(employers);
        Screens.type(employee, R.id.employeeIdEdit, "E1004");
        Screens.click(employee, R.id.continueBtn);
        Activity identity = Screens.next(employee);
        Screens.click(identity, R.id.dateOfBirthTextView);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the date is passed on as
        // 06/21/1990.
        picker.updateDate(1990, 5, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.type(identity, R.id.ssnEdit, "9012");
        Screens.click(identity, R.id.verifyBtn);
        Activity stepTwo = Screens.next(identity);
        assertTrue(stepTwo instanceof RegistrationStepsActivity);
        // CURRENT_STEP 1 is the second step: the row list shows the first step as done with a
        // check mark and numbers the second and third.
        assertEquals(1, stepTwo.getIntent().getIntExtra("CURRENT_STEP", -1));
        assertEquals("ACME01", stepTwo.getIntent().getStringExtra("COMPANY"));
        assertEquals("06/21/1990", stepTwo.getIntent().getStringExtra("DOB"));
        RecyclerView rows = list(stepTwo);
        assertEquals("\u2713", ((TextView) rows.getChildAt(0).findViewById(R.id.stepNumberText)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id.stepNumberText)).getText().toString());
        assertEquals("3", ((TextView) rows.getChildAt(2).findViewById(R.id.stepNumberText)).getText().toString());
    }

    /** Step 2 as identity verification leaves it: the next button fetches the disclaimer. */
    Activity stepTwo(String employeeId, String dob, String ssnLastFour) {
        // Uses ACME01, the employer picked in the full flow.
        return stepTwo("ACME01", employeeId, dob, ssnLastFour);
    }

    /**
     * Builds the extras identity verification hands to step 2, with NORTHPAY as the card
     * processor. It points the terms base URL at the test service, so the disclaimer pages are
     * addressed there.
     */
    Activity stepTwo(String company, String employeeId, String dob, String ssnLastFour) {
        Intent intent = new Intent();
        intent.putExtra("CURRENT_STEP", 1);
        intent.putExtra("PAY_CARD_PROCESSOR", "NORTHPAY");
        intent.putExtra("COMPANY", company);
        intent.putExtra("EMPLOYEE_ID", employeeId);
        intent.putExtra("DOB", dob);
        intent.putExtra("SSN_LAST_FOUR", ssnLastFour);
        AppPreferences.setTncBaseUrl(RuntimeEnvironment.getApplication(), service.url());
        return Screens.open(RegistrationStepsActivity.class, intent);
    }

    /** Step 2 -> agreement -> e-mail and mobile -> password: the code screen. */
    Activity createLogin(String employeeId, String dob, String ssnLastFour, String email, String mobile) {
        return createLogin("ACME01", employeeId, dob, ssnLastFour, email, mobile);
    }

    /**
     * Each screen is filled in and then left through its continue or submit button. The agreement
     * box is ticked before submitting, and both password fields match.
     */
    Activity createLogin(String company, String employeeId, String dob, String ssnLastFour, String email, String mobile) {
        Activity steps = stepTwo(company, employeeId, dob, ssnLastFour);
        Screens.click(steps, R.id.nextBtn);
        Activity agreement = Screens.next(steps);
        ((CheckBox) agreement.findViewById(R.id.electronicCommunicationCheckBox)).setChecked(true);
        Screens.click(agreement, R.id.submitBtn);
        Activity login = Screens.next(agreement);
        Screens.type(login, R.id.emailIdEdit, email);
        Screens.type(login, R.id.confirmEmailEdit, email);
        Screens.type(login, R.id.mobileEdit, mobile);
        Screens.click(login, R.id.continueBtn);
        Activity password = Screens.next(login);
        Screens.type(password, R.id.passwordEdit, "Secret123");
        Screens.type(password, R.id.confirmPasswordEdit, "Secret123");
        Screens.click(password, R.id.continueBtn);
        return Screens.next(password);
    }

    @Test
    public void agreementShowsTheDisclaimerAndItsPages() {
        Activity steps = stepTwo("E1004", "06/21/1990", "9012");
        Screens.click(steps, R.id.nextBtn);
        Activity agreement = Screens.next(steps);
        // The footer must start with the agreement title, which shows the disclaimer was fetched.
        assertTrue(Screens.text(agreement, R.id.footerText).startsWith("Electronic communications agreement"));
        TextView link = agreement.findViewById(R.id.electronicCommunicationText);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Activity options = Screens.next(agreement);
        Screens.click(options, R.id.garrevexCardElectronicCommunicationLayout);
        // Only the started intent is inspected, without opening the page. Its url is the base URL
        // set in stepTwo plus the policy path.
        Intent page = shadowOf(options).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(service.url() + "policiesonapp/garrevex-card-eca.html", page.getStringExtra("url"));
    }

    @Test
    public void createLoginSignsUpWithTheTextedCode() {
        Activity otp = createLogin("E1004", "06/21/1990", "9012", "robert.king@example.com", "5550001111");
        Screens.click(otp, R.id.didNotGetCodeText);
        // Resending sends a second code, so the outbox holds two and lastCode is the resent one,
        // which is then entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.resendBtn).performClick();
        Screens.waitUntil(() -> service.outbox().size() == 2);
        Screens.press(otp, service.lastCode());
        Activity steps = Screens.next(otp);
        // After the code the flow is at CURRENT_STEP 2, and the stored user for that mobile now
        // carries the typed e-mail.
        assertEquals(2, steps.getIntent().getIntExtra("CURRENT_STEP", -1));
        assertEquals("robert.king@example.com", service.store().userByMobile("5550001111").email);
    }

    @Test
    public void signUpWithACardOffersItsAlerts() {
        // Employee E1005 already has a card in the store, so after the code the flow goes to
        // CardAlreadyExistsActivity rather than the steps screen.
        Activity otp = createLogin("E1005", "11/02/1985", "0123", "linda.park@example.com", "5550002222");
        Screens.press(otp, service.lastCode());
        Activity exists = Screens.next(otp);
        assertTrue(exists instanceof CardAlreadyExistsActivity);
        Screens.click(exists, R.id.nextBtn);
        Activity alerts = Screens.next(exists);
        assertTrue(alerts instanceof SetAlertPreferenceActivity);
        // The alert screen receives the last four digits of the card the store holds for the new
        // user.
        assertEquals(service.store().userByMobile("5550002222").card().lastFour,
                alerts.getIntent().getStringExtra("CARD_LAST_FOUR"));
        Screens.click(alerts, R.id.yesPleaseBtn);
        Activity quickAccess = Screens.next(alerts);
        assertEquals(3, quickAccess.getIntent().getIntExtra("CURRENT_STEP", -1));
        // Yes, please turns on transaction alerts on the stored card and goes on to quick access,
        // step 3.
        assertTrue(service.store().userByMobile("5550002222").card().transactionAlerts);
    }

    @Test
    public void getACardAsksAboutAnExistingCardWhenIssuedOnTheSpot() {
        // Company ACORN02, given explicitly, makes the step after sign-up ask
        // AlreadyHaveCardActivity's question.
        Activity otp = createLogin("ACORN02", "F2001", "05/17/1991", "2468", "nina.shah@example.com", "5550003333");
        Screens.press(otp, service.lastCode());
        Activity steps = Screens.next(otp);
        Screens.click(steps, R.id.nextBtn);
        Activity question = Screens.next(steps);
        assertTrue(question instanceof AlreadyHaveCardActivity);
        Screens.click(question, R.id.alreadyHaveCardYesBtn);
        Activity contactHr = Screens.next(question);
        // Go back starts LoginRegisterActivity while the question screen stays open, so its other
        // answer can be tried next.
        Screens.click(contactHr, R.id.goBackBtn);
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(contactHr).getNextStartedActivity().getComponent().getClassName());
        // Answering no leads through the issue screen to PatriotActActivity.
        Screens.click(question, R.id.alreadyHaveCardNoBtn);
        Activity issue = Screens.next(question);
        Screens.click(issue, R.id.getCardIssuedContinueBtn);
        assertTrue(Screens.next(issue) instanceof PatriotActActivity);
    }

    @Test
    public void quickAccessSetsTheUnlockPinAndFingerprint() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Fakes fingerprint hardware with one enrolled finger, a secure lock screen and the
        // permission, so the fingerprint setup screen is offered after the PIN.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Signed in as another stored user, who starts directly at step 3.
        Screens.signIn("5553456789", "Password1");
        Intent intent = new Intent();
        intent.putExtra("CURRENT_STEP", 3);
        Activity steps = Screens.open(RegistrationStepsActivity.class, intent);
        Screens.click(steps, R.id.nextBtn);
        Activity create = Screens.next(steps);
        Screens.press(create, "1234");
        // The request intent is peeked before next consumes it, because the confirm screen's
        // result must be handed back to create by hand.
        Intent confirmIntent = shadowOf(create).peekNextStartedActivityForResult().intent;
        Activity confirm = Screens.next(create);
        // 4321 does not match 1234, so create shows the mismatch alert and the PIN has to be
        // entered again.
        Screens.press(confirm, "4321");
        shadowOf(create).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(create.getString(R.string.msg_unlock_code_mismatch), Screens.text(create, R.id.alertMessageText));
        Screens.press(create, "1234");
        confirm = Screens.next(create);
        Screens.press(confirm, "1234");
        Activity fingerprint = Screens.next(confirm);
        assertTrue(fingerprint instanceof SetupFingerPrintActivity);
        // A successful scan goes on to the dashboard and records fingerprint unlock as enabled.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomMenuActivity.class.getName(),
                shadowOf(fingerprint).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.isFingerprintEnabled(app));
        // The PIN is stored encrypted, and decrypting it gives back 1234.
        assertEquals("1234", SecureStorage.getInstance(app).decrypt(AppPreferences.getUnlockPin(app)));
    }
}
