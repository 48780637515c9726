/*
 * Drives the move-money screens against the local rest service: listing linked bank accounts,
 * linking one, verifying it with two small deposits, viewing and unlinking it, and transferring
 * card balance to it. Each test gets a fresh service and a signed-in user, then edits that user's
 * card in the service store so the app's next request sees the change. moveMoney() must run before
 * the move-money screen opens, because it loads the card into GarrevexApplication.cardDetails the
 * way the dashboard would. Each started screen is picked up with Screens.next, and results are
 * handed back with Screens.returnResult from the last screen to the first.
 */
package com.garrevex.activities.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.BankAccount;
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

import java.io.IOException;

import restservice.RestService;
import restservice.Store;

@RunWith(RobolectricTestRunner.class)
public class MoveMoneyTest {

    private RestService service;
    /**
     * The signed-in user's card in the service store; tests change its accounts, balance and
     * status and read them back to see what the app sent.
     */
    private Store.Card card;

    @Before
    public void signIn() {
        service = Screens.freshService();
        Screens.resetApp();
        Screens.signIn("5551234567", "Password1");
        card = service.store().userByMobile("5551234567").card();
    }

    @Test
    public void manageCardRowListsApprovedAccountsFirst() {
        // Inserted ahead of the seeded account in the store, yet the assertions below expect the
        // verified ***6789 row first and the pending one second, so the app reorders the rows.
        card.bankAccounts.add(0, pending("A1", "000555554321"));
        BottomMenuActivity home = Screens.open(BottomMenuActivity.class);
        // The move-money row is on the third tab, which is only selected once the dashboard has
        // loaded the card details.
        Screens.waitUntil(() -> GarrevexApplication.cardDetails != null);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Screens.waitUntil(() -> home.findViewById(R.id.moveMoneyLayout) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.moveMoneyLayout).getVisibility());
        Screens.click(home, R.id.moveMoneyLayout);
        Activity moveMoney = Screens.next(home);
        RecyclerView list = rows(moveMoney, 2);
        assertEquals("Checking ***6789", rowText(list, 0, R.id.accountNumberText));
        assertEquals("Verified", rowText(list, 0, R.id.accountStatusText));
        assertEquals("Not verified", rowText(list, 1, R.id.accountStatusText));
    }

    @Test
    public void linkingAnAccountListsItAwaitingVerification() {
        Activity moveMoney = moveMoney();
        Screens.click(moveMoney, R.id.linkAccountLayout);
        Activity type = Screens.next(moveMoney);
        Screens.click(type, R.id.savingsLayout);
        Activity routing = Screens.next(type);
        Screens.type(routing, R.id.routingNumberEdit, "071000013");
        Screens.click(routing, R.id.nextBtn);
        Activity number = Screens.next(routing);
        Screens.type(number, R.id.accountNumberEdit, "44332211");
        Screens.type(number, R.id.verifyAccountNumberEdit, "44332211");
        Screens.click(number, R.id.nextBtn);
        Activity link = Screens.next(number);
        Screens.click(link, R.id.submitBtn);
        // The link chain is closed from the last screen back to the first, so every result reaches
        // the screen that started it and the flow ends on the move-money list.
        Screens.returnResult(link, number);
        Screens.returnResult(number, routing);
        Screens.returnResult(routing, type);
        Screens.returnResult(type, moveMoney);
        // The new savings account is the second row: 44332211 shows by its last four digits, 2211,
        // and the newest outbox message starts with the deposits notice for that number.
        RecyclerView list = rows(moveMoney, 2);
        assertEquals("Savings ***2211", rowText(list, 1, R.id.accountNumberText));
        assertEquals("Not verified", rowText(list, 1, R.id.accountStatusText));
        assertTrue(service.outbox().get(service.outbox().size() - 1).startsWith("DEPOSITS 2211 "));
    }

    @Test
    public void theTwoDepositsVerifyTheAccount() {
        // Appended after the seeded account, so it becomes row 1; its deposits are 0.12 and 0.34.
        card.bankAccounts.add(pending("A1", "000555554321"));
        Activity moveMoney = moveMoney();
        RecyclerView list = rows(moveMoney, 2);
        list.getChildAt(1).findViewById(R.id.rootLayout).performClick();
        Activity verify = Screens.next(moveMoney);
        // Entered in the other order, 0.34 then 0.12, and still accepted, so each field is not
        // tied to one deposit.
        Screens.type(verify, R.id.firstAmountEdit, "0.34");
        Screens.type(verify, R.id.secondAmountEdit, "0.12");
        Screens.click(verify, R.id.verifyBtn);
        Screens.waitUntil(verify::isFinishing);
        Screens.returnResult(verify, moveMoney);
        assertEquals("Your bank account has been verified.", Screens.text(moveMoney, R.id.alertMessageText));
        // Success moves the pending account's store status from 02 to 03.
        assertEquals("03", card.bankAccounts.get(1).status);
    }

    @Test
    public void detailsThenUnlinkRemovesTheAccount() {
        Activity moveMoney = moveMoney();
        // With only the seeded account there is one row; the first button of its options dialog
        // opens the details screen.
        rows(moveMoney, 1).getChildAt(0).findViewById(R.id.moreOptionsImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.firstOptionBtn).performClick();
        Activity details = Screens.next(moveMoney);
        assertEquals("First Lone Star Bank", Screens.text(details, R.id.institutionNameText));
        assertEquals("***6789", Screens.text(details, R.id.accountNumberText));
        Screens.click(details, R.id.unlinkAccountBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(details::isFinishing);
        Screens.returnResult(details, moveMoney);
        RecyclerView list = moveMoney.findViewById(R.id.accountListRecyclerView);
        // The list reloads after the details screen returns, so the test waits for it to empty
        // before checking the store.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(card.bankAccounts.isEmpty());
    }

    @Test
    public void transferDebitsTheCard() {
        Activity moveMoney = moveMoney();
        rows(moveMoney, 1);
        Screens.click(moveMoney, R.id.transferToYourBankLayout);
        Activity accounts = Screens.next(moveMoney);
        RecyclerView list = rows(accounts, 1);
        list.getChildAt(0).findViewById(R.id.rootLayout).performClick();
        Activity amount = Screens.next(accounts);
        Screens.type(amount, R.id.amountEdit, "15");
        Screens.click(amount, R.id.nextBtn);
        Activity confirm = Screens.next(amount);
        Screens.click(confirm, R.id.confirmTransferBtn);
        Activity summary = Screens.next(confirm);
        assertEquals("Your transfer of $15 has been submitted.", Screens.text(summary, R.id.summaryMessageText));
        // The seeded balance of 842.35 minus the transfer of 15 leaves 827.35, and the transfer is
        // the newest card activity entry, at index 0.
        assertEquals(827.35, card.balance, 0.001);
        assertEquals("Transfer to Bank", card.activity.get(0).description);
    }

    @Test
    public void wrongDepositsAreRefused() {
        card.bankAccounts.add(pending("A1", "000555554321"));
        Activity moveMoney = moveMoney();
        rows(moveMoney, 2).getChildAt(1).findViewById(R.id.moreOptionsImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.firstOptionBtn).performClick();
        Activity verify = Screens.next(moveMoney);
        // 0.12 matches a deposit but 0.35 does not match 0.34, so the service refuses and the
        // status stays 02.
        Screens.type(verify, R.id.firstAmountEdit, "0.12");
        Screens.type(verify, R.id.secondAmountEdit, "0.35");
        Screens.click(verify, R.id.verifyBtn);
        Screens.waitUntil(verify::isFinishing);
        Screens.returnResult(verify, moveMoney);
        assertEquals("We could not verify your bank account. Please check the amounts and try again.",
                Screens.text(moveMoney, R.id.alertMessageText));
        assertEquals("02", card.bankAccounts.get(1).status);
    }

    @Test
    public void transferRefusals() {
        // Over the card balance: refused on the amount screen.
        moveMoney();
        // The amount screen is opened directly with a hand-built account extra, skipping the
        // account list.
        BankAccount account = new BankAccount();
        account.accountId = "A900001";
        account.accountLastFour = "6789";
        account.accountType = "D";
        Activity amount = Screens.open(EnterAmountActivity.class, new Intent().putExtra("BANK_ACCOUNT", account));
        // 843 is 0.65 over the 842.35 balance, so the screen stops with a dialog before any
        // request is sent.
        Screens.type(amount, R.id.amountEdit, "843");
        Screens.click(amount, R.id.nextBtn);
        assertEquals("The amount is more than your card balance of $842.35.", dialogMessage());
        assertNull(shadowOf(amount).getNextStartedActivity());
        // Over the daily limit: the service refuses with 01027.
        Screens.type(amount, R.id.amountEdit, "501");
        Screens.click(amount, R.id.nextBtn);
        Activity confirm = Screens.next(amount);
        Screens.click(confirm, R.id.confirmTransferBtn);
        Activity failed = Screens.next(confirm);
        assertEquals("This transfer is over your transfer limit.", Screens.text(failed, R.id.subTitleText));
        // The refused transfer leaves the balance untouched.
        assertEquals(842.35, card.balance, 0.001);
        // A zero balance is told before the chain starts.
        card.balance = 0;
        // moveMoney() reloads the card details, so the cached card now carries the zero balance.
        Activity moveMoney = moveMoney();
        Screens.click(moveMoney, R.id.transferToYourBankLayout);
        assertEquals("You don't have enough available balance for this transfer.", dialogMessage());
        assertNull(shadowOf(moveMoney).getNextStartedActivity());
    }

    @Test
    public void transferShowsAnErrorWithoutTheCardDetailsOrWhenTheServiceFails() {
        // The card details are not loaded yet.
        Activity home = Screens.open(MoveMoneyHomeActivity.class);
        Screens.click(home, R.id.transferToYourBankLayout);
        // Without card details the click shows the generic failure text in the screen's alert
        // banner instead of starting the transfer chain.
        assertEquals(home.getString(R.string.failure_toast_message), Screens.text(home, R.id.alertMessageText));
        moveMoney();
        BankAccount account = new BankAccount();
        account.accountId = "A900001";
        account.accountLastFour = "6789";
        Activity amount = Screens.open(EnterAmountActivity.class, new Intent().putExtra("BANK_ACCOUNT", account));
        Screens.type(amount, R.id.amountEdit, "15");
        Screens.click(amount, R.id.nextBtn);
        Activity confirm = Screens.next(amount);
        // Set only once the confirm screen is reached, so only the transfer request itself fails.
        Screens.serverFails(500);
        // Twice: the failure leaves the transfer open to another try.
        for (int i = 0; i < 2; i++) {
            Screens.answer(confirm, () -> Screens.click(confirm, R.id.confirmTransferBtn));
            assertEquals(confirm.getString(R.string.failure_toast_message), Screens.text(confirm, R.id.alertMessageText));
        }
    }

    /**
     * The message text of the newest dialog, found by the platform message id.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The move-money screen with the card the dashboard would have stored. */
    private Activity moveMoney() {
        // A synchronous fetch of the card details with the stored session and site; the first pay
        // card account becomes the cached card.
        try {
            Context context = RuntimeEnvironment.getApplication();
            GarrevexApplication.cardDetails = ApiClient.getInstance()
                    .createService(ApiServices.QueryApi.class)
                    .getCardDetails(AppPreferences.getSessionId(context),
                            AppPreferences.getSite(context), "true")
                    .execute().body().payCardAccount.get(0);
        } catch (IOException e) {
            // An I/O failure fails the test with its cause attached.
            throw new AssertionError(e);
        }
        return Screens.open(MoveMoneyHomeActivity.class);
    }

    /**
     * A store account with status 02 and the two deposit amounts the verify tests enter; the
     * routing number and institution are fixed.
     */
    private static Store.BankAccount pending(String id, String number) {
        Store.BankAccount b = new Store.BankAccount();
        b.id = id;
        b.accountNumber = number;
        b.routing = "071000013";
        b.type = "S";
        b.status = "02";
        b.institution = "Lakeshore National Bank";
        b.deposit1 = 0.12;
        b.deposit2 = 0.34;
        return b;
    }

    /**
     * Waits until the adapter holds exactly count rows, then measures the list and lays it out in
     * a 1000 by 2000 box so that child views exist. Without the layout, getChildAt has no rows for
     * the tests to click or read.
     */
    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.accountListRecyclerView);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * The row is a child index, which matches the adapter position only because the list is laid
     * out from the top without scrolling.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
