/*
 * Runs the card PIN reset and the activation of a mailed card through their screens, starting from
 * home. Results are checked in the fake service's store and in the message home shows once the
 * results come back. home builds BottomMenuActivity through a controller and waits for card
 * details. The tests then open the actions tab or the activate row, walk the password, cardholder
 * and PIN screens, and pass results back down the stack with Screens.returnResult. The last test
 * opens each screen directly and makes the service fail, to check every request's failure message
 * and that the request can be retried.
 */
package com.garrevex.activities.managecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.app.GarrevexApplication;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import restservice.RestService;
import restservice.Store;

/** Resetting the card PIN and activating a mailed card, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ManageCardTest {

    private RestService service;
    /**
     * This user's card record in the store; tests set its status and read its pin and status
     * directly.
     */
    private Store.Card card;

    @Before
    public void signedIn() {
        service = Screens.freshService();
        Screens.resetApp();
        Screens.signIn("5551234567", "Password1");
        card = service.store().userByMobile("5551234567").card();
    }

    /**
     * Kept so a test can pause and resume home and then wait for the card status it reloads.
     */
    private ActivityController<BottomMenuActivity> controller;

    private BottomMenuActivity home() {
        // The intent carries an explicit component, and setup takes the activity through create,
        // start and resume.
        controller = Robolectric.buildActivity(BottomMenuActivity.class,
                new Intent().setClassName("com.garrevex", BottomMenuActivity.class.getName())).setup();
        // Home fetches card details after it opens; the tests act on it only once they have
        // arrived.
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        return controller.get();
    }

    @Test
    public void resetPinAfterThePassword() {
        BottomMenuActivity home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Screens.waitUntil(() -> true);
        Screens.click(home, R.id.resetPinLayout);
        Activity verify = Screens.next(home);
        Screens.type(verify, R.id.passwordEdit, "Password1");
        Screens.click(verify, R.id.continueBtn);
        Activity pin = Screens.next(verify);
        // First entry, then the confirmation; the second press sends the reset.
        Screens.press(pin, "2580");
        Screens.press(pin, "2580");
        // Results go back in order, from the PIN screen to verify to home, and home shows the
        // success message only once they reach it.
        Screens.returnResult(pin, verify);
        Screens.returnResult(verify, home);
        assertEquals("2580", card.pin);
        assertEquals(home.getString(R.string.msg_reset_pin_successful), Screens.text(home, R.id.alertMessageText));
    }

    @Test
    public void activateTheMailedCard() {
        // Set before home is built, so the activate row is shown.
        card.status = "7";
        BottomMenuActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.activateCardLayout).getVisibility());
        Screens.click(home, R.id.activateCardLayout);
        Activity validate = Screens.next(home);
        Screens.type(validate, R.id.cardLastFourEdit, "4821");
        Screens.type(validate, R.id.ssnLastFourEdit, "6789");
        Screens.click(validate, R.id.continueBtn);
        Activity pin = Screens.next(validate);
        Screens.press(pin, "1470");
        Screens.press(pin, "1470");
        Activity summary = Screens.next(pin);
        assertEquals(home.getString(R.string.activatecard_success_subtitle), Screens.text(summary, R.id.subTitleText));
        assertEquals("1", card.status);
        Screens.click(summary, R.id.goToDashBoardBtn);
        Screens.returnResult(summary, pin);
        Screens.returnResult(pin, validate);
        Screens.returnResult(validate, home);
        // Pausing and resuming home makes it load card details again; the wait then sees the new
        // status, after which the row is hidden.
        controller.pause().resume();
        Screens.waitUntil(() -> "1".equals(GarrevexApplication.cardDetails.cardStatusCode));
        assertEquals(View.GONE, home.findViewById(R.id.activateCardLayout).getVisibility());
    }

    @Test
    public void activateFromTheActionsRow() {
        card.status = "7";
        BottomMenuActivity home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Screens.waitUntil(() -> true);
        Screens.click(home, R.id.activateYourCardLayout);
        Activity validate = Screens.next(home);
        Screens.type(validate, R.id.cardLastFourEdit, "4821");
        Screens.type(validate, R.id.ssnLastFourEdit, "6789");
        Screens.click(validate, R.id.continueBtn);
        Activity pin = Screens.next(validate);
        Screens.press(pin, "3690");
        Screens.press(pin, "3690");
        assertTrue(Screens.next(pin) instanceof ActivateCardSummaryActivity);
        assertEquals("1", card.status);
    }

    @Test
    public void threeWrongPasswordsEndTheReset() {
        BottomMenuActivity home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Screens.waitUntil(() -> true);
        Screens.click(home, R.id.resetPinLayout);
        Activity verify = Screens.next(home);
        for (int i = 0; i < 3; i++) {
            Screens.type(verify, R.id.passwordEdit, "Password" + (i + 2));
            // Clearing the alert makes the wait below see this try's message instead of the one
            // left from the last try.
            Screens.type(verify, R.id.alertMessageText, "");
            Screens.click(verify, R.id.continueBtn);
            // Copy of the loop index, because a lambda can only use an effectively final local.
            int tries = i;
            // The first two tries show the failure message; the third finishes the verify screen,
            // and home then reports the failure.
            Screens.waitUntil(() -> tries == 2 ? verify.isFinishing()
                    : home.getString(R.string.msg_verify_password_failed).equals(Screens.text(verify, R.id.alertMessageText)));
        }
        Screens.returnResult(verify, home);
        assertEquals(home.getString(R.string.msg_verify_password_failed), Screens.text(home, R.id.alertMessageText));
        // The PIN screen is never reached, so the card keeps no PIN.
        assertEquals(null, card.pin);
    }

    @Test
    public void failedRepliesSayFailedAndCanBeTriedAgain() {
        home();
        // Each screen is opened directly with the extras it needs and is filled in before the
        // service fails, so only the requests meet the failure.
        Activity validate = Screens.open(ValidateCardholderActivity.class, new Intent()
                .putExtra("CARD_ACCOUNT_ID", card.id).putExtra("ACCOUNT_LIST", "MANAGE_CARD"));
        Screens.type(validate, R.id.cardLastFourEdit, "4821");
        Screens.type(validate, R.id.ssnLastFourEdit, "6789");
        Activity verify = Screens.open(VerifyPasswordActivity.class);
        Screens.type(verify, R.id.passwordEdit, "Password1");
        Activity reset = Screens.open(CardPinActivity.class, new Intent().putExtra("VERIFICATION_TOKEN", "token"));
        Activity activate = Screens.open(CardPinActivity.class, new Intent().putExtra("from", true)
                .putExtra("VERIFICATION_TOKEN", "token").putExtra("CARD_LAST_FOUR", "4821").putExtra("CARD_ACCOUNT_ID", card.id));
        // First entries only; the matching presses below are the confirmations that send the
        // requests.
        Screens.press(reset, "2580");
        Screens.press(activate, "1470");
        String failed = validate.getString(R.string.failure_toast_message);

        Screens.serverFails(500);
        // Two rounds show that both screens send again after a failure.
        for (int i = 0; i < 2; i++) {
            Screens.answer(validate, () -> Screens.click(validate, R.id.continueBtn));
            assertEquals(failed, Screens.text(validate, R.id.alertMessageText));
            Screens.answer(verify, () -> Screens.click(verify, R.id.continueBtn));
            assertEquals(failed, Screens.text(verify, R.id.alertMessageText));
        }
        Screens.answer(reset, () -> Screens.press(reset, "2580"));
        assertEquals(failed, Screens.text(reset, R.id.alertMessageText));
        Screens.answer(activate, () -> Screens.press(activate, "1470"));
        assertEquals(failed, Screens.text(activate, R.id.alertMessageText));

        // The new service fails with 0, the no-network case.
        Screens.freshService();
        Screens.serverFails(0);
        // the first key clears the confirmation the failed request left, then it is entered again
        Screens.answer(reset, () -> Screens.press(reset, "02580"));
        assertEquals(failed, Screens.text(reset, R.id.alertMessageText));
        Screens.answer(activate, () -> Screens.press(activate, "01470"));
        assertEquals(failed, Screens.text(activate, R.id.alertMessageText));
    }
}
