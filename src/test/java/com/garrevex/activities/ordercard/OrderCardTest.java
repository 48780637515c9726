/*
 * Walks the card order flow. The screens run from Patriot Act through SSN, address, address
 * confirmation, the optional fee schedule and terms. The flow then ends on a summary, on identity
 * questions, or on a failure screen, and each test checks the saved card and address in the fake
 * service's store. throughAddress and submitTerms carry a test to the terms screen and past it,
 * terms opens that screen directly with an address in its extras, and lastQuestion and answer
 * drive the questions. Other tests cover text-alert opt-in, policy links, failed requests and the
 * short fee schedule's error page.
 */
package com.garrevex.activities.ordercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.ShortFeeScheduleActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.RegistrationStep3Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import restservice.RestService;
import restservice.Store;

@RunWith(RobolectricTestRunner.class)
public class OrderCardTest {

    private RestService service;

    @Before
    public void setUp() {
        Screens.resetApp();
        service = Screens.freshService();
    }

    /** Ana (no card), PAYSIGN site: the standardised address goes through the fee schedule to the new card. */
    @Test
    public void ordersCardWithStandardisedAddressThroughFeeSchedule() {
        // The employer's card processor is changed before sign-in; with it, the confirmed address
        // passes through the fee schedule before terms.
        service.store().employerBySite("ACME01").payCardProcessor = "PAYSIGN";
        Screens.signIn("5553456789", "Password1");
        Activity terms = throughAddress(Screens.open(PatriotActActivity.class, new Intent().putExtra("from", true)),
                "345-67-8901", "7 elm court", "Austin", null, "78704", true);
        Activity summary = submitTerms(terms);
        assertTrue(summary instanceof OrderCardSummaryActivity);
        Store.User ana = service.store().userByMobile("5553456789");
        // After the order, the user has a card with status "7".
        assertEquals("7", ana.card().status);
        // The stored street is the standardised one: "7 elm court" is typed and "7 ELM CT" is
        // saved.
        assertEquals("7 ELM CT", ana.address1);
        Screens.click(summary, R.id.nextBtn);
        assertTrue(Screens.next(summary) instanceof SetAlertPreferenceActivity);
    }

    /** The other path: an address in another state gets four questions, one skipped; right answers order the card. */
    @Test
    public void answersIdentityQuestionsWithOneSkipped() {
        Screens.signIn("5553456789", "Password1");
        Activity terms = throughAddress(Screens.open(PatriotActActivity.class, new Intent().putExtra("from", true)),
                "345-67-8901", "400 Wells St", "Chicago", "Illinois", "60601", false);
        Activity ready = submitTerms(terms);
        Screens.click(ready, R.id.nextBtn);
        Activity question = Screens.next(ready);
        assertTrue(question instanceof IDologyQuesActivity);
        // The first question is skipped and the next two are answered; the fourth is answered
        // after the loop, and the right answers reach the summary.
        for (String choice : new String[]{"Skip this question", "Acme Logistics", "78704"}) {
            answer(question, choice);
            question = Screens.next(question);
        }
        answer(question, "Austin");
        assertTrue(Screens.next(question) instanceof OrderCardSummaryActivity);
        Store.User ana = service.store().userByMobile("5553456789");
        assertEquals("7", ana.card().status);
        // The state picked by its full name is stored as its two-letter code.
        assertEquals("IL", ana.state);
    }

    /** "No" leaves the card's alerts alone; "yes" turns them on at the service, then home. */
    @Test
    public void textAlertOptIn() {
        Screens.signIn("5552345678", "Password1");
        Store.Card card = service.store().userByMobile("5552345678").card();
        // The same intent opens the screen twice, once for each answer.
        Intent intent = new Intent().putExtra("from", true).putExtra("CARD_LAST_FOUR", "1177");
        Activity alerts = Screens.open(SetAlertPreferenceActivity.class, intent);
        // Only the class of the started screen is compared; the card's alert flag is read from the
        // store.
        Screens.click(alerts, R.id.noThanksBtn);
        assertEquals(BottomMenuActivity.class.getName(), started(alerts));
        assertFalse(card.transactionAlerts);
        alerts = Screens.open(SetAlertPreferenceActivity.class, intent);
        Screens.click(alerts, R.id.yesPleaseBtn);
        assertEquals(BottomMenuActivity.class.getName(), started(alerts));
        assertTrue(card.transactionAlerts);
    }

    /** The terms screen's links open the policy pages under the saved base address. */
    @Test
    public void policyPagesFromTerms() {
        Screens.signIn("5553456789", "Password1");
        Activity terms = Screens.open(TermsAndConditionActivity.class);
        Screens.click(terms, R.id.feeScheduleText);
        Activity page = Screens.next(terms);
        // Links are built on the fake service's base URL, the base address the app saved.
        assertEquals(service.url() + "policiesonapp/schedule-of-fees.html", page.getIntent().getStringExtra("url"));
        Screens.click(terms, R.id.privacyPolicyText);
        Activity privacy = Screens.next(terms);
        assertTrue(privacy instanceof PrivacyPolicyOptionsActivity);
        Screens.click(privacy, R.id.garrevexPrivacyPolicyLayout);
        assertTrue(Screens.next(privacy) instanceof WebViewActivity);
    }

    /** Error, denial (wrong answers), too many wrong answers, then blocked: each reply has its screen. */
    @Test
    public void refusedOrdersEndInTheirScreens() {
        Screens.signIn("5553456789", "Password1");
        // The terms screen is opened directly, so the SSN the earlier screens would collect is put
        // into the shared step model by hand.
        GarrevexApplication.registrationStep3 = new RegistrationStep3Model();
        GarrevexApplication.registrationStep3.ssn = "345-67-8901";
        // An empty city makes the order end on the failure screen with the error subtitle.
        assertFailure(submitTerms(terms("15 Main St", "")), R.string.idology_failure_error_subtitle);
        // A valid address leads to the questions; the last question is left on screen, to be
        // answered after the other attempts.
        Activity pending = lastQuestion(submitTerms(terms("15 Main St", "Austin")));
        // Each further attempt answers all three questions wrongly: the first two are denied and
        // the third reaches the attempt limit.
        assertFailure(wrongAnswers(), R.string.idology_failure_denied_subtitle);
        assertFailure(wrongAnswers(), R.string.idology_failure_denied_subtitle);
        assertFailure(wrongAnswers(), R.string.idology_failure_maxattempts_subtitle);
        // The question left pending is answered after the limit is reached, which blocks the user.
        answer(pending, NONE);
        assertTrue(Screens.next(pending) instanceof UserBlockActivity);
    }

    /** An order the server answers with an HTTP error, or that finds no network, says so on the terms screen. */
    @Test
    public void failedOrderRequestIsShown() {
        // 500 is an HTTP error and 0 stands for no network; each round signs in again on a fresh
        // service.
        for (int status : new int[]{500, 0}) {
            Screens.freshService();
            Screens.signIn("5553456789", "Password1");
            Activity terms = terms("15 Main St", "Austin");
            ((CheckBox) terms.findViewById(R.id.termsAndConditionCheckBox)).setChecked(true);
            Screens.serverFails(status);
            Screens.answer(terms, () -> Screens.click(terms, R.id.submitBtn));
            assertEquals(terms.getString(R.string.failure_toast_message), Screens.text(terms, R.id.alertMessageText));
        }
    }

    /**
     * The answer text these tests give whenever an answer should be wrong.
     */
    private static final String NONE = "None of the above";

    /**
     * Opens terms directly with state "TX" and ZIP 78704; only the street and city vary between
     * tests.
     */
    private Activity terms(String street, String city) {
        return Screens.open(TermsAndConditionActivity.class, new Intent().putExtra("from", true)
                .putExtra("ADDRESS1", street).putExtra("ADDRESS2", "").putExtra("CITY", city)
                .putExtra("STATE", "TX").putExtra("ZIP", "78704"));
    }

    /**
     * One complete failed attempt: submit, three wrong answers, and the screen that follows.
     */
    private Activity wrongAnswers() {
        Activity question = lastQuestion(submitTerms(terms("15 Main St", "Austin")));
        answer(question, NONE);
        return Screens.next(question);
    }

    /** ReadyToQues -> the three questions, each but the last answered wrongly; the last is left on screen. */
    private static Activity lastQuestion(Activity ready) {
        Screens.click(ready, R.id.nextBtn);
        Activity question = Screens.next(ready);
        for (int i = 0; i < 2; i++) {
            answer(question, NONE);
            question = Screens.next(question);
        }
        return question;
    }

    /**
     * Checks both the screen class and its subtitle, since every kind of failure uses the same
     * screen.
     */
    private static void assertFailure(Activity screen, int subtitle) {
        assertTrue(screen instanceof OrderCardFailSummaryActivity);
        assertEquals(screen.getString(subtitle), Screens.text(screen, R.id.subTitleText));
    }

    /**
     * Waits until the screen has started another activity and returns that activity's class name;
     * the one-slot array lets the lambda hand back the intent.
     */
    public static String started(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Patriot Act -> SSN -> address (typed) -> confirm address (standardised or typed) ->
     * the fee schedule when shown -> the terms screen.
     */
    public static Activity throughAddress(Activity patriot, String ssn, String street, String city, String state, String zip,
                                   boolean standardised) {
        Screens.click(patriot, R.id.submitBtn);
        Activity ssnScreen = Screens.next(patriot);
        Screens.type(ssnScreen, R.id.ssnEdit, ssn);
        Screens.click(ssnScreen, R.id.nextBtn);
        Activity address = Screens.next(ssnScreen);
        // The address screen fills the state field after it opens; the picker and the typing below
        // run only once that has happened.
        Screens.waitUntil(() -> !Screens.text(address, R.id.stateTextView).isEmpty());
        if (state != null) {
            Screens.click(address, R.id.stateTextView);
            Dialog picker = ShadowDialog.getLatestDialog();
            ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(
                    Arrays.asList(((NumberPicker) picker.findViewById(R.id.numberPicker)).getDisplayedValues()).indexOf(state));
            picker.findViewById(R.id.btn_positive).performClick();
        }
        Screens.type(address, R.id.streetAddressEdit, street);
        Screens.type(address, R.id.cityEdit, city);
        Screens.type(address, R.id.postalCodeEdit, zip);
        Screens.click(address, R.id.submitBtn);
        Activity confirm = Screens.next(address);
        // Unless the standardised option is clicked, the confirm screen goes on with the typed
        // address.
        if (standardised) Screens.click(confirm, R.id.uspsAddressLayout);
        Screens.click(confirm, R.id.confirmAndCompleteBtn);
        Activity next = Screens.next(confirm);
        // The fee schedule appears only on some paths; it is matched by class or by a class name
        // ending in ShortFeeActivity, and passed through when it appears.
        if (next instanceof ShortFeeScheduleActivity || next.getClass().getSimpleName().endsWith("ShortFeeActivity")) {
            Screens.click(next, R.id.shortFeeScheduleContinueBtn);
            next = Screens.next(next);
        }
        return next;
    }

    public static Activity submitTerms(Activity terms) {
        ((CheckBox) terms.findViewById(R.id.termsAndConditionCheckBox)).setChecked(true);
        Screens.click(terms, R.id.submitBtn);
        return Screens.next(terms);
    }

    /** Picks the answer with the given text (the first one when null) and presses the button. */
    public static void answer(Activity question, String text) {
        // the screens number their answers from 100
        for (int i = 100; question.findViewById(i) != null; i++) {
            RadioButton option = question.findViewById(i);
            // A null text takes the first option; if no option matches, none is checked and submit
            // is still pressed.
            if (text == null || text.equals(option.getText().toString())) {
                option.setChecked(true);
                break;
            }
        }
        Screens.click(question, R.id.submitBtn);
    }

    @Test
    public void shortFeeScheduleKeepsThePageWhenOnlyAnImageFails() {
        Activity fees = Screens.open(ShortFeeScheduleActivity.class);
        // With false, the case the test name calls a failed image, the web view gets no
        // replacement data; with true, it is loaded with the error page.
        Screens.pageLoadFails(fees, false);
        assertEquals(null, shadowOf((android.webkit.WebView) fees.findViewById(R.id.webView)).getLastLoadData());
        Screens.pageLoadFails(fees, true);
        assertTrue(shadowOf((android.webkit.WebView) fees.findViewById(R.id.webView)).getLastLoadData().data.contains("Something went wrong."));
    }
}
