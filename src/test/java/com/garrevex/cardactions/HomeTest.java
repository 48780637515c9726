/*
 * Exercises the signed-in home screen and its tabs against the local rest service: the dashboard
 * balance and refresh, the paged card activity list, blocking and alerts on the manage card tab,
 * card replacement and direct deposit, the account menu, and how refusals and failed replies are
 * shown. Each test starts from a fresh service and a signed-in user. Tests change the user's card
 * or processor in the service store to steer what the app reads. home() waits for the card details
 * and tab() switches tabs, and a test must call both before it reaches a tab's views.
 * Screens.serverFails is called just before the request that should fail.
 */
package com.garrevex.cardactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.accountsetting.AppSettingsActivity;
import com.garrevex.activities.accountsetting.LegalStuffActivity;
import com.garrevex.activities.accountsetting.ManageProfileActivity;
import com.garrevex.activities.accountsetting.NeedHelpActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.DisplayMessageActivity;
import com.garrevex.activities.managecard.CardReplacementActivity;
import com.garrevex.activities.managecard.DirectDepositActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.activities.transfer.MoveMoneyHomeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import restservice.RestService;
import restservice.Store;

/** The signed-in home: dashboard, card activity, manage card and manage account tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private RestService service;
    /**
     * The signed-in user's card in the store; tests edit it to change what the next reply carries
     * and read it to see what the app sent.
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
     * Opens the home screen and waits until GarrevexApplication.cardDetails is set, because the
     * tabs read the card from there.
     */
    private static BottomMenuActivity home() {
        BottomMenuActivity home = Screens.open(BottomMenuActivity.class);
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        return home;
    }

    /**
     * Selects a tab by index (1 activity, 2 manage card, 3 manage account, as the tests use them),
     * then calls waitUntil with a condition that always holds.
     */
    private static void tab(BottomMenuActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(position).select();
        Screens.waitUntil(() -> true);
    }

    /**
     * Presses the positive button of the newest alert dialog, then makes the same always-true
     * waitUntil call.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> true);
    }

    /** The text of a view in the tab on screen (the tabs have their own alert banner). */
    private static String tabText(BottomMenuActivity home, int id) {
        return ((TextView) home.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(id)).getText().toString();
    }

    /**
     * The class of the next activity the screen started; Robolectric removes that intent, so each
     * call sees the following one.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The clickable spans in the screen's messageText.
     */
    private static ClickableSpan[] links(Activity screen) {
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.messageText)).getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void dashboardShowsTheCardAndPullToRefreshReloads() throws Exception {
        BottomMenuActivity home = home();
        assertEquals("$842.35", Screens.text(home, R.id.balanceValueText));
        assertEquals("$245.50", Screens.text(home, R.id.earningValueText));
        assertEquals("Payroll Card Classic", Screens.text(home, R.id.garrevexCardProgramNameText));
        assertEquals("Your Payroll Card Classic", Screens.text(home, R.id.coloredTitleText));

        // Changed only in the store; the screen keeps the old values until the pull refresh
        // fetches them again.
        card.balance = 500;
        card.status = "4";
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        Screens.pull(home);
        Screens.waitUntil(() -> !swipe.isRefreshing());
        // 500 is shown as $500.00, and store status 4 is shown as Blocked.
        assertEquals("$500.00", Screens.text(home, R.id.balanceValueText));
        assertEquals("Blocked", Screens.text(home, R.id.cardStatusText));
    }

    @Test
    public void activityListsRowsNewestFirstByDayAndPagesOn() {
        BottomMenuActivity home = home();
        tab(home, 1);
        RecyclerView list = home.findViewById(R.id.transactionRecyclerView);
        // The first page holds ten rows.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        View first = rows.findViewByPosition(0);
        assertEquals("Corner Coffee", ((TextView) first.findViewById(R.id.activityDescriptionText)).getText().toString());
        assertEquals("-$12.45", ((TextView) first.findViewById(R.id.amountText)).getText().toString());
        assertEquals("Completed", ((TextView) first.findViewById(R.id.categoryText)).getText().toString());
        // a date header above the first row of each day only: rows 1 and 2 are yesterday's
        assertTrue(rows.getTopDecorationHeight(rows.findViewByPosition(1)) > 0);
        // Scrolls to row 2 so that it is laid out before its header height is read.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows.getTopDecorationHeight(rows.findViewByPosition(2)));
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling to the last row of the page loads the next page, four more rows for 14 in all.
        list.scrollToPosition(9);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last row, index 13, is a credit and shows with a plus sign.
        assertEquals("+$598.40", ((TextView) rows.findViewByPosition(13).findViewById(R.id.amountText)).getText().toString());
    }

    @Test
    public void actionsBlockUnblockAlertsAndMoveMoney() {
        BottomMenuActivity home = home();
        tab(home, 2);
        Screens.click(home, R.id.freezeUnfreezeLayout);
        confirm();
        // Blocking sets store status 4 and flips the label to Unblock card; unblocking below sets
        // status 1.
        Screens.waitUntil(() -> "Unblock card".equals(Screens.text(home, R.id.blockUnBlockText)));
        assertEquals("4", card.status);
        assertEquals("Blocked", Screens.text(home, R.id.statusText));

        Screens.click(home, R.id.freezeUnfreezeLayout);
        confirm();
        Screens.waitUntil(() -> "Block card".equals(Screens.text(home, R.id.blockUnBlockText)));
        assertEquals("1", card.status);

        // Turning the switch off must reach both the store and the cached card details.
        Screens.click(home, R.id.transactionTextAlertSwitch);
        Screens.waitUntil(() -> !card.transactionAlerts);
        Screens.waitUntil(() -> !GarrevexApplication.cardDetails.transactionAlerts);

        assertEquals(View.VISIBLE, home.findViewById(R.id.moveMoneyLayout).getVisibility());
        Screens.click(home, R.id.moveMoneyLayout);
        assertEquals(MoveMoneyHomeActivity.class.getName(), started(home));
    }

    @Test
    public void replaceCardOffersToCallSupport() {
        Store.Processor processor = service.store().processor("NORTHPAY");
        // An empty message with replacement available sends the row to the replacement screen,
        // instead of the message screen the next test gets with the processor as seeded.
        processor.displayMessage = "{}";
        processor.replaceCardAvailable = true;
        BottomMenuActivity home = home();
        tab(home, 2);
        Screens.click(home, R.id.replaceYourCardLayout);
        Activity replace = Screens.next(home);
        assertTrue(replace instanceof CardReplacementActivity);
        assertTrue(Screens.text(replace, R.id.messageText).endsWith("8005550100"));
        // The call permission is granted before the phone link is tapped; the link asks for
        // confirmation and then dials the support number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        links(replace)[0].onClick(replace.findViewById(R.id.messageText));
        confirm();
        Intent dial = shadowOf(replace).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005550100", dial.getDataString());
    }

    @Test
    public void processorMessageOpensInsteadWithLinkAndPhone() {
        BottomMenuActivity home = home();
        tab(home, 2);
        Screens.click(home, R.id.replaceYourCardLayout);
        Activity message = Screens.next(home);
        assertTrue(message instanceof DisplayMessageActivity);
        ClickableSpan[] links = links(message);
        assertEquals(2, links.length);
        // The first link opens the web page and the second the phone number.
        links[0].onClick(message.findViewById(R.id.messageText));
        Intent web = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/replacecard", web.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        links[1].onClick(message.findViewById(R.id.messageText));
        confirm();
        assertEquals("tel:8005550100", shadowOf(message).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsTabAndDirectDeposit() {
        BottomMenuActivity home = home();
        Screens.click(home, R.id.directDepositLayout);
        Activity deposit = Screens.next(home);
        assertTrue(deposit instanceof DirectDepositActivity);
        assertEquals("9876543210", Screens.text(deposit, R.id.accountNumberText));
        assertEquals("111000025", Screens.text(deposit, R.id.routingNumberText));
        assertEquals("First Lone Star Bank", Screens.text(deposit, R.id.bankNameText));
        // The bank address is three lines: street, city, then state and ZIP.
        assertEquals("100 Main St\nAustin\nTX 78701", Screens.text(deposit, R.id.bankAddressText));

        tab(home, 2);
        assertEquals("Maria Lopez", Screens.text(home, R.id.nameText));
        assertEquals("$842.35", Screens.text(home, R.id.cardBalanceText));
        // Only the last four card digits are shown.
        assertEquals("XXXX XXXX XXXX 4821", Screens.text(home, R.id.cardNumberText));
        assertEquals("10/29", Screens.text(home, R.id.goodThroughText));
        assertEquals("Active", Screens.text(home, R.id.statusText));
        assertEquals("9876543210", Screens.text(home, R.id.accountNumberText));
        assertEquals("111000025", Screens.text(home, R.id.routingNumberText));
    }

    @Test
    public void manageAccountRowsOpenTheirScreensAndLogOut() {
        BottomMenuActivity home = home();
        tab(home, 3);
        Screens.click(home, R.id.ll_your_profile);
        assertEquals(ManageProfileActivity.class.getName(), started(home));
        Screens.click(home, R.id.ll_app_settings);
        assertEquals(AppSettingsActivity.class.getName(), started(home));
        Screens.click(home, R.id.ll_need_help);
        assertEquals(NeedHelpActivity.class.getName(), started(home));
        Screens.click(home, R.id.ll_legal_stuff);
        assertEquals(LegalStuffActivity.class.getName(), started(home));
        // Signing out asks for confirmation, and the login screen starts after the reply, so the
        // test waits for it.
        Screens.click(home, R.id.ll_signout);
        confirm();
        Screens.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginRegisterActivity.class.getName(), started(home));
    }

    @Test
    public void refusalsShowNoActiveCardOrGoToLogin() throws Exception {
        BottomMenuActivity home = home();
        tab(home, 2);
        // INVALID_ACTION: the card was blocked elsewhere meanwhile
        card.status = "4";
        Screens.click(home, R.id.freezeUnfreezeLayout);
        confirm();
        Screens.waitUntil(() -> "You don't have an active card.".equals(tabText(home, R.id.alertMessageText)));
        // The label stays on Block card because the refusal changes nothing locally.
        assertEquals("Block card", Screens.text(home, R.id.blockUnBlockText));

        // the session ended at the service: the next call goes to login
        ApiClient.getInstance().createService(ApiServices.QueryApi.class)
                .deleteSession(AppPreferences.getSessionId(home), AppPreferences.getSite(home)).execute();
        // The first request after the session is deleted sends the user to login, and the alert
        // setting in the store stays unchanged.
        Screens.click(home, R.id.transactionTextAlertSwitch);
        Screens.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginRegisterActivity.class.getName(), started(home));
        assertTrue(card.transactionAlerts);
    }

    @Test
    public void failedRepliesOnTheActionsTabSayFailedAndKeepTheCardAsItWas() {
        BottomMenuActivity home = home();
        tab(home, 2);
        String failed = home.getString(R.string.failure_toast_message);
        Switch alerts = home.findViewById(R.id.transactionTextAlertSwitch);
        // Set after the tab has loaded, so only the switch's request fails.
        Screens.serverFails(500);
        Screens.click(home, R.id.transactionTextAlertSwitch);
        Screens.waitUntil(() -> failed.equals(tabText(home, R.id.alertMessageText)));
        // The switch ends checked, and the cached card keeps alerts on.
        assertTrue(alerts.isChecked());
        assertTrue(GarrevexApplication.cardDetails.transactionAlerts);

        ((TextView) home.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()
                .findViewById(R.id.alertMessageText)).setText("");
        // The banner was cleared first, so the wait below needs a new failure text and not the one
        // left by the switch.
        Screens.click(home, R.id.freezeUnfreezeLayout);
        confirm();
        Screens.waitUntil(() -> failed.equals(tabText(home, R.id.alertMessageText)));
        assertEquals("Block card", Screens.text(home, R.id.blockUnBlockText));
    }

    @Test
    public void dashboardLeftBeforeItsFailedReloadReturns() throws Exception {
        BottomMenuActivity home = home();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        // Status 0 fails the pull refresh as if there were no network.
        Screens.serverFails(0);
        Screens.pull(home);
        // the reply can only come once the looper runs: the tab is left before that
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Runs the tab switch's fragment transaction now, before the looper can deliver the failed
        // reply.
        home.getSupportFragmentManager().executePendingTransactions();
        Screens.waitUntil(() -> !swipe.isRefreshing());
        // The failed dashboard reply arrives after the switch and must leave the activity tab in
        // place.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CardActivityFragment);
    }
}
