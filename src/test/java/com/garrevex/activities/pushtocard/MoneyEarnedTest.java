/*
 * Robolectric tests of the earned-pay screens, each run against a fresh service whose stored user
 * the tests change in place. The screens covered run from the dashboard row through details,
 * amount choice, confirmation, summary and history. Every test starts signed in, then edits the
 * user's earned record, limits, card or employer flag, or the store's maintenance flag, and checks
 * what the screens show or how the stored balances move. The helpers details and tap chain clicks
 * so each returns the screen the click opened, and dialogMessage reads and then dismisses the
 * latest alert.
 */
package com.garrevex.activities.pushtocard;

import static com.garrevex.Screens.click;
import static com.garrevex.Screens.next;
import static com.garrevex.Screens.text;
import static com.garrevex.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.accountsetting.PushToCardHistoryActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import restservice.RestService;
import restservice.Store;

@RunWith(RobolectricTestRunner.class)
public class MoneyEarnedTest {

    private RestService service;
    /**
     * The signed-in user's record in the service's store. Tests change its fields directly, and
     * the screens' next requests see the new values, as the refresh to $300 shows.
     */
    private Store.User user;

    @Before
    public void signedIn() {
        // A new service and a reset app for each test, so values one test changes never reach the
        // next.
        service = Screens.freshService();
        Screens.resetApp();
        Screens.signIn("5551234567", "Password1");
        // Looked up by the same mobile number used to sign in.
        user = service.store().userByMobile("5551234567");
    }

    /** The dashboard's money-earned row, as the user taps it. */
    private Activity details() {
        Activity home = Screens.open(BottomMenuActivity.class);
        // Waits until the dashboard shows the earned value, so the row is tapped only once its
        // data has loaded.
        waitUntil(() -> !text(home, R.id.earningValueText).isEmpty());
        click(home, R.id.moneyEarnDetailsLayout);
        return next(home);
    }

    /**
     * Clicks a view and returns the screen that click started. Calls nest, so tap(tap(a, x), y)
     * walks two screens.
     */
    private Activity tap(Activity screen, int id) {
        click(screen, id);
        return next(screen);
    }

    @Test
    public void detailsShowTheEarnedPayAndRefresh() throws Exception {
        Activity details = details();
        assertEquals(MEDetailsActivity.class, details.getClass());
        assertEquals("$245.50", text(details, R.id.availableBalanceText));
        assertEquals(user.earned.paycheckDate.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), text(details, R.id.payCheckDateText));
        // Only the shape of the pay period is checked: a day number with a two-letter suffix and a
        // word, twice, joined by a dash.
        assertTrue(text(details, R.id.payPeriodText).matches("\\d+\\w\\w \\w+ - \\d+\\w\\w \\w+"));
        // The last processed time is stored in UTC and shown in the device's zone, on a US-locale
        // 12-hour clock.
        assertEquals(user.earned.lastProcessed.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US)), text(details, R.id.lastUpdateText));
        // Changing the stored balance and pulling to refresh must show the new figure, $300.00,
        // without reopening the screen.
        user.earned.available = 300;
        Screens.pull(details);
        waitUntil(() -> text(details, R.id.availableBalanceText).equals("$300.00"));
    }

    @Test
    public void pushAPresetAmountToTheCard() {
        double card = user.card().balance;
        Activity select = tap(details(), R.id.pushToCardBtn);
        // The sixth preset is the whole balance cut to dollars, so $245.50 shows as $245.
        assertEquals("$245", text(select, R.id.select_amount6));
        Activity confirm = tap(select, R.id.select_amount2);
        assertEquals("20", text(confirm, R.id.amountText));
        // A $20 load carries a $1.99 fee, so $21.99 comes out of earned pay. That leaves 245.50 -
        // 21.99 = 223.51, asserted below, while the card gains only the 20.
        assertEquals("$1.99", text(confirm, R.id.feeText));
        assertEquals("$21.99", text(confirm, R.id.payDeductionText));
        Activity summary = tap(confirm, R.id.confirmBtn);
        assertEquals(summary.getString(R.string.card_load_success_black_title), text(summary, R.id.blackTitleText));
        assertEquals(card + 20, user.card().balance, 0.001);
        assertEquals(223.51, user.earned.available, 0.001);
    }

    @Test
    public void pushAnotherAmountWithTheSlider() {
        double card = user.card().balance;
        // The other-amount button opens a slider that starts at 5. Each addText click adds 5, so
        // two clicks give the 15 confirmed next.
        Activity slider = tap(tap(details(), R.id.pushToCardBtn), R.id.select_amount_other);
        assertEquals("5", text(slider, R.id.amountText));
        click(slider, R.id.addText);
        click(slider, R.id.addText);
        Activity confirm = tap(slider, R.id.continueBtn);
        assertEquals("15", text(confirm, R.id.amountText));
        Activity summary = tap(confirm, R.id.confirmBtn);
        assertEquals(summary.getString(R.string.card_load_success_black_title), text(summary, R.id.blackTitleText));
        assertEquals(card + 15, user.card().balance, 0.001);
    }

    @Test
    public void historyListsTheLoadsNewestFirstOrNone() {
        // The load is added to the stored history before the screen opens, so the screen's first
        // request returns it.
        Store.Load load = new Store.Load();
        load.time = LocalDateTime.now();
        load.amount = 40;
        load.fee = 1.99;
        user.earned.history.add(load);
        Activity history = tap(details(), R.id.moneyEarnedHistoryLayout);
        assertEquals(PushToCardHistoryActivity.class, history.getClass());
        // The list fills after a request, so the test waits until a row's amount view exists
        // before reading it.
        waitUntil(() -> history.findViewById(R.id.amountText) != null);
        assertEquals("$40.00", text(history, R.id.amountText));
        assertEquals("Fee $1.99", text(history, R.id.feeText));
        assertEquals("Approved", text(history, R.id.statusText));

        // With the history cleared, a newly opened screen must flip to its second child, the one
        // the test expects when there are no loads.
        user.earned.history.clear();
        Activity empty = Screens.open(PushToCardHistoryActivity.class);
        ViewFlipper flipper = empty.findViewById(R.id.viewFlipper);
        waitUntil(() -> flipper.getDisplayedChild() == 1);
    }

    @Test
    public void confirmationLinksOpenTheTermsAndPrivacyPages() {
        Activity confirm = tap(tap(details(), R.id.pushToCardBtn), R.id.select_amount1);
        TextView terms = confirm.findViewById(R.id.termsAndConditionText);
        // The confirmation text carries two links in order: the first opens the terms page, the
        // second the privacy options.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        Activity page = next(confirm);
        assertEquals(WebViewActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.webView);
        // Only the end of the URL is checked, so the service's base address can vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/policiesonapp/terms-of-service.html"));
        links[1].onClick(terms);
        Activity options = next(confirm);
        assertEquals(PrivacyPolicyOptionsActivity.class, options.getClass());
        click(options, R.id.garrevexPrivacyPolicyLayout);
        assertEquals(WebViewActivity.class, next(options).getClass());
    }

    @Test
    public void notAvailableShowsTheServiceMessageThenTheDetails() {
        // With the employer flag off, the same dashboard row leads to a notice instead of the
        // details.
        user.employer.moneyEarnedAvailable = false;
        Activity notice = details();
        assertEquals(MENotAvailableActivity.class, notice.getClass());
        assertTrue(text(notice, R.id.meNotAvailableMsg).startsWith("Earned pay is not available"));
        // The Spanish text is read from a newly opened screen so it picks up the changed default
        // locale. The finally block restores US even if the assertion fails, so later tests keep
        // English text.
        Locale.setDefault(new Locale("es"));
        try {
            assertTrue(text(Screens.open(MENotAvailableActivity.class), R.id.meNotAvailableMsg).startsWith("El pago ganado"));
        } finally {
            Locale.setDefault(Locale.US);
        }
        // The flag is still off on the details screen, so pushing is refused with the
        // service-unavailable dialog.
        Activity details = tap(notice, R.id.submitBtn);
        click(details, R.id.pushToCardBtn);
        assertEquals(details.getString(R.string.service_unavailable), dialogMessage());
    }

    /**
     * Reads the latest alert's message, then presses its positive button so the dialog is gone
     * before the next step. The message is taken before the click.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** Confirms the preset amount and returns the refusal the summary shows. */
    private String refused(Activity select, int amount) {
        // Checking the summary class makes a refusal that opened some other screen fail here
        // rather than in the text comparison. The select screen stays open, so a caller can try
        // several presets from it.
        Activity summary = tap(tap(select, amount), R.id.confirmBtn);
        assertEquals(PushToCardSummaryActivity.class, summary.getClass());
        return text(summary, R.id.blackTitleText) + ": " + text(summary, R.id.subTitleText);
    }

    @Test
    public void theServiceRefusesLoadsOverTheBalanceOrLimitsWithoutACardOrInMaintenance() {
        double card = user.card().balance;
        Activity select = tap(details(), R.id.pushToCardBtn);
        String denied = select.getString(R.string.card_load_denied_black_title) + ": ";
        // The whole balance, $245, and its fee are more than the $245.50 earned.
        assertEquals(denied + select.getString(R.string.card_load_fail_insufficient_balance), refused(select, R.id.select_amount6));
        // A daily limit of 15 is below the $20 second preset, so that load is refused for the day
        // limit. The limit is then raised to 200, so only the monthly limit of 15 refuses the next
        // try.
        user.earned.dailyLimit = 15;
        assertEquals(denied + select.getString(R.string.card_load_fail_day_limit), refused(select, R.id.select_amount2));
        user.earned.dailyLimit = 200;
        user.earned.monthlyLimit = 15;
        assertEquals(denied + select.getString(R.string.card_load_fail_month_limit), refused(select, R.id.select_amount2));
        user.earned.monthlyLimit = 500;
        Activity confirm = tap(select, R.id.select_amount2);
        // Maintenance is switched on after the confirm screen opens, so only the confirm request
        // meets it. The screen then finishes with result code 5.
        service.store().maintenance = true;
        click(confirm, R.id.confirmBtn);
        waitUntil(confirm::isFinishing);
        assertEquals(5, shadowOf(confirm).getResultCode());
        service.store().maintenance = false;
        // With card status "4", the confirm leads to InvalidActionActivity with the no-active-card
        // message. Its dashboard button's result, passed back through the confirm screen, finishes
        // the amount select.
        user.card().status = "4";
        Activity frozen = tap(select, R.id.select_amount2);
        Activity invalid = tap(frozen, R.id.confirmBtn);
        assertEquals(InvalidActionActivity.class, invalid.getClass());
        assertEquals(invalid.getString(R.string.msg_no_active_card), text(invalid, R.id.subTitleText));
        click(invalid, R.id.goToDashBoardBtn);
        // Results are handed back by hand, each screen to the one that opened it, innermost first.
        Screens.returnResult(invalid, frozen);
        Screens.returnResult(frozen, select);
        assertTrue("Go to dashboard closes amount select", select.isFinishing());
        // None of the refused attempts moved money, so the card balance and the $245.50 are
        // unchanged.
        assertEquals(card, user.card().balance, 0.001);
        assertEquals(245.50, user.earned.available, 0.001);
    }

    @Test
    public void detailsRefuseWhenNoLoadsAreLeftOrTheBalanceIsBelowAStep() throws Exception {
        // With no loads left in the period, the push button goes to LoadLimitExceededActivity
        // before any amount is chosen.
        user.earned.loadsPerPeriod = 0;
        Activity details = details();
        assertEquals(LoadLimitExceededActivity.class, tap(details, R.id.pushToCardBtn).getClass());
        user.earned.loadsPerPeriod = 3;
        // $3 is under the 5 the slider starts at, so the push is refused with the
        // insufficient-balance dialog.
        user.earned.available = 3;
        Screens.pull(details);
        waitUntil(() -> text(details, R.id.availableBalanceText).equals("$3.00"));
        click(details, R.id.pushToCardBtn);
        assertEquals(details.getString(R.string.insufficient_balance), dialogMessage());
        // A refresh during maintenance finishes the details screen with result code 5, the same
        // code the confirm screen uses.
        service.store().maintenance = true;
        Screens.pull(details);
        waitUntil(details::isFinishing);
        assertEquals(5, shadowOf(details).getResultCode());
    }

    @Test
    public void aBalanceUnderTenIsOfferedWhole() {
        user.earned.available = 7;
        Activity select = tap(details(), R.id.pushToCardBtn);
        assertEquals("$7", text(select, R.id.select_amount1));
        assertEquals(View.GONE, select.findViewById(R.id.select_amount2).getVisibility());
    }

    @Test
    public void aFailedRefreshKeepsTheCycleAndAMissingBalanceRefusesThePush() throws Exception {
        Activity details = details();
        // The service errs on the next cycle request.
        user.earned.paycheckDate = null;
        // The alert text is emptied first, so the wait below sees the new failure message rather
        // than one left from earlier.
        Screens.type(details, R.id.alertMessageText, "");
        Screens.pull(details);
        waitUntil(() -> !text(details, R.id.alertMessageText).isEmpty());
        assertEquals(details.getString(R.string.failure_toast_message), text(details, R.id.alertMessageText));
        // The failed refresh leaves the earlier cycle in place, so the presets still offer the
        // whole $245.
        assertEquals("$245", text(tap(details, R.id.pushToCardBtn), R.id.select_amount6));
        // Clearing the balance in the shared cycle object directly makes the push button refuse
        // with the insufficient-balance dialog.
        GarrevexApplication.meCycle.available_balance = null;
        click(details, R.id.pushToCardBtn);
        assertEquals(details.getString(R.string.insufficient_balance), dialogMessage());
    }
}
