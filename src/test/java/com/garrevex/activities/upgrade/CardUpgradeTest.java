/*
 * Walks the card upgrade flow for a seeded eligible user: the offer after unlock, the dashboard
 * entry, the terms screen, the identity questions and each way the upgrade can fail. It borrows
 * the step helpers of OrderCardTest, so each screen is reached by clicking and then picking up the
 * next started activity. Most tests open the terms screen directly with an address in the extras,
 * and the address and answers given decide which outcome screen follows. The refusal test relies
 * on the service counting wrong-answer runs across requests, so its steps must stay in order.
 */
package com.garrevex.activities.upgrade;

import static com.garrevex.activities.ordercard.OrderCardTest.answer;
import static com.garrevex.activities.ordercard.OrderCardTest.started;
import static com.garrevex.activities.ordercard.OrderCardTest.submitTerms;
import static com.garrevex.activities.ordercard.OrderCardTest.throughAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.RegistrationStep3Model;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import restservice.RestService;
import restservice.Store;

@RunWith(RobolectricTestRunner.class)
public class CardUpgradeTest {

    /**
     * The mobile number of the seeded user who is offered the upgrade; setUp signs in with it.
     */
    private static final String JAMES = "5552345678";
    /**
     * The answer text the tests give to fail a question.
     */
    private static final String NONE = "None of the above";
    /**
     * Keypad button ids indexed by digit, so KEYS[c - '0'] maps the character '3' to btn3.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private RestService service;

    @Before
    public void setUp() {
        Screens.resetApp();
        service = Screens.freshService();
        Screens.signIn(JAMES, "Password1");
    }

    /** Unlock as an eligible user -> the offer ("no" goes home) -> "yes" -> the chain with the fee schedule -> new card. */
    @Test
    public void upgradesFromLogin() {
        Store.User james = service.store().userByMobile(JAMES);
        // Read before the upgrade, because the store clears james.upgrade once the upgrade is
        // done.
        String upgraded = james.upgrade.processor;
        assertEquals("the seeded card keeps the employer's processor", james.employer.payCardProcessor, james.card().processor);
        CommonUtils.saveUnlockPin(RuntimeEnvironment.getApplication(), "1357");
        Activity unlock = Screens.open(LoginUnlockCodeActivity.class);
        for (char c : "1357".toCharArray()) {
            // a key at a time: each key's check runs 50 ms later
            Screens.click(unlock, KEYS[c - '0']);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity offer = Screens.next(unlock);
        assertTrue(offer instanceof CardUpgradeActivity);
        Spanned message = (Spanned) ((android.widget.TextView) offer.findViewById(R.id.cardUpgradeMessage)).getText();
        // The offer text carries two tappable links.
        assertEquals(2, message.getSpans(0, message.length(), ClickableSpan.class).length);
        // No starts the home screen but the offer activity stays usable, so the same instance is
        // then clicked for Yes.
        Screens.click(offer, R.id.cardUpgradeNoBtn);
        assertEquals(BottomMenuActivity.class.getName(), started(offer));

        Screens.click(offer, R.id.cardUpgradeYesBtn);
        Activity terms = throughAddress(Screens.next(offer), "234-56-7890", "88 pine avenue", "Austin", null, "78701", true);
        Activity summary = submitTerms(terms);
        assertTrue(summary instanceof CardUpgradeSummaryActivity);
        assertFalse(AppPreferences.isEligibleForCardUpgrade(summary));
        assertNull(james.upgrade);
        // After the upgrade, card() returns a card with status 7 on the upgraded processor, and
        // the old card C100002 ending 1177 has status 9.
        assertEquals("7", james.card().status);
        assertEquals(upgraded, james.card().processor);
        assertEquals("9", james.card("C100002", "1177").status);
        Screens.click(summary, R.id.nextBtn);
        Activity alerts = Screens.next(summary);
        assertTrue(alerts instanceof CardUpgradeSetAlertPreferenceActivity);
        Screens.click(alerts, R.id.noThanksBtn);
        assertEquals(BottomMenuActivity.class.getName(), started(alerts));
    }

    /** The dashboard's upgrade row starts the same chain. */
    @Test
    public void upgradeRowOnDashboardStartsTheChain() {
        Activity home = Screens.open(BottomMenuActivity.class);
        Screens.waitUntil(() -> home.findViewById(R.id.cardUpgradeLayout) != null
                && home.findViewById(R.id.cardUpgradeLayout).isShown());
        Screens.click(home, R.id.cardUpgradeLayout);
        assertTrue(Screens.next(home) instanceof CardUpgradePatriotActActivity);
    }

    /** Identity questions on the upgrade path end in the upgrade summary. */
    @Test
    public void answersIdentityQuestions() {
        // The address goes in with the answers: 5 Oak Rd is in the store after the third answer,
        // 78701.
        Activity question = lastQuestion(submitTerms(terms("5 Oak Rd", "Austin")), "1979", "Acme Logistics");
        answer(question, "78701");
        assertTrue(Screens.next(question) instanceof CardUpgradeSummaryActivity);
        assertEquals("5 Oak Rd", service.store().userByMobile(JAMES).address1);
    }

    /** The terms screen's policy links: the privacy options and the web pages. */
    @Test
    public void policyPages() {
        Activity terms = terms("88 Pine Ave", "Austin");
        Screens.click(terms, R.id.termsOfServiceText);
        assertTrue(Screens.next(terms) instanceof WebViewActivity);
        Screens.click(terms, R.id.privacyPolicyText);
        Activity privacy = Screens.next(terms);
        assertTrue(privacy instanceof CardUpgradePrivacyPolicyOptionsActivity);
        Screens.click(privacy, R.id.bankPrivacyPolicyLayout);
        Activity page = Screens.next(privacy);
        // The page URL is built from the service base URL and the policy path.
        assertEquals(service.url() + "policiesonapp/bank-privacy-policy.html", page.getIntent().getStringExtra("url"));
    }

    /** Error, denial (retry offers the upgrade again), too many wrong answers, then blocked. */
    @Test
    public void refusedUpgradesEndInUpgradeScreens() {
        // An empty city gets the error outcome at submit, before any question is asked.
        assertFailure(submitTerms(terms("5 Oak Rd", "")), R.string.idology_failure_error_subtitle);
        // Left on its last question so it can be answered after the attempts run out.
        Activity pending = lastQuestion(submitTerms(terms("5 Oak Rd", "Austin")), NONE, NONE);
        Activity denied = wrongAnswers();
        assertFailure(denied, R.string.idology_failure_denied_subtitle);
        Screens.click(denied, R.id.goBackBtn);
        assertEquals(CardUpgradeActivity.class.getName(), started(denied));
        // A second denied run, not checked; the run after it is the one that reaches the attempt
        // limit.
        wrongAnswers();
        assertFailure(wrongAnswers(), R.string.idology_failure_maxattempts_subtitle);
        // Answering the question left open earlier now ends on the blocked screen.
        answer(pending, NONE);
        assertTrue(Screens.next(pending) instanceof CardUpgradeUserBlockActivity);
    }

    /** An upgrade request sent from the terms or the last question that gets an HTTP error, or no network, says so. */
    @Test
    public void failedUpgradeRequestsAreShown() {
        // Runs once with HTTP 500 and once with status 0, the no-network case; a fresh service and
        // a new sign-in restart each round.
        for (int status : new int[]{500, 0}) {
            Screens.freshService();
            Screens.signIn(JAMES, "Password1");
            // Both screens are prepared while the service still works, and only the two submits
            // after serverFails fail.
            Activity question = lastQuestion(submitTerms(terms("5 Oak Rd", "Austin")), NONE, NONE);
            Activity terms = terms("5 Oak Rd", "Austin");
            ((android.widget.CheckBox) terms.findViewById(R.id.termsAndConditionCheckBox)).setChecked(true);
            Screens.serverFails(status);
            String failed = terms.getString(R.string.failure_toast_message);
            Screens.answer(terms, () -> Screens.click(terms, R.id.submitBtn));
            assertEquals(failed, Screens.text(terms, R.id.alertMessageText));
            Screens.answer(question, () -> answer(question, NONE));
            assertEquals(failed, Screens.text(question, R.id.alertMessageText));
        }
    }

    /**
     * Opens the terms screen straight from an address, with a new registration model holding the
     * SSN so that no earlier model carries over.
     */
    private Activity terms(String street, String city) {
        GarrevexApplication.registrationStep3 = new RegistrationStep3Model();
        GarrevexApplication.registrationStep3.ssn = "234-56-7890";
        return Screens.open(CardUpgradeTermsAndConditionActivity.class, new Intent().putExtra("from", true)
                .putExtra("ADDRESS1", street).putExtra("ADDRESS2", "").putExtra("CITY", city)
                .putExtra("STATE", "TX").putExtra("ZIP", "78701"));
    }

    /**
     * A full question run answered with NONE; returns the screen shown after the last answer.
     */
    private Activity wrongAnswers() {
        Activity question = lastQuestion(submitTerms(terms("5 Oak Rd", "Austin")), NONE, NONE);
        answer(question, NONE);
        return Screens.next(question);
    }

    /** Ready screen -> three questions one a screen; the first two answered, the last left on screen. */
    private static Activity lastQuestion(Activity ready, String first, String second) {
        // The ready screen's next button starts the first question.
        Screens.click(ready, R.id.nextBtn);
        Activity question = Screens.next(ready);
        assertTrue(question instanceof CardUpgradeQuestionAnswerActivity);
        answer(question, first);
        question = Screens.next(question);
        answer(question, second);
        return Screens.next(question);
    }

    /**
     * Checks that the screen is the fail summary and that it shows the given subtitle string.
     */
    private static void assertFailure(Activity screen, int subtitle) {
        assertTrue(screen instanceof CardUpgradeFailSummaryActivity);
        assertEquals(screen.getString(subtitle), Screens.text(screen, R.id.subTitleText));
    }
}
