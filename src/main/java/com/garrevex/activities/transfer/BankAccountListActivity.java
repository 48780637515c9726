/*
 * Lists the bank accounts passed in the ACCOUNT_LIST extra, keeping only those whose validation
 * status is APPROVED. Tapping a row opens the amount-entry screen for that account. The adapter is
 * built over the approvedAccounts list before that list is filled, so loading the accounts
 * afterwards notifies the adapter and switches between the list and an empty label. A RESULT_OK
 * from the amount screen is passed back to this screen's caller, and the screen closes.
 */
package com.garrevex.activities.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.BankAccount;
import com.garrevex.ui.adapter.BankAccountAdapter;
import com.garrevex.util.AppUtils;
import com.garrevex.util.DividerItemDecoration;
import com.garrevex.util.Types;

import java.util.ArrayList;

/**
 * <p>Lists all approved external bank accounts passed to this screen.
 * Tapping an account starts the "Enter Amount" screen for the transfer.</p>
 *
 */
public class BankAccountListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used when starting EnterAmountActivity and checked again in onActivityResult.
     */
    private final int requestCode = 1;

    private BankAccountAdapter accountAdapter;
    /**
     * The adapter is given this same list, so entries added here reach the RecyclerView once
     * notifyDataSetChanged runs.
     */
    private final ArrayList<Object> approvedAccounts = new ArrayList<Object>();

    private TextView emptyListView;
    private RecyclerView accountListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_list);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.select_fund_account_colored_title),
                getString(R.string.select_fund_account_black_title));

        setupRecyclerView();
        loadAccounts();
    }

    /**
     * Filters the passed account list down to only those with {@code APPROVED} status and
     * populates the adapter. Shows an empty label when none are available.
     */
    @SuppressWarnings("unchecked")
    private void loadAccounts() {
        // The cast is unchecked. A missing extra gives null, which falls through to the
        // empty-label state.
        ArrayList<BankAccount> accountList = (ArrayList<BankAccount>) getIntent().getSerializableExtra("ACCOUNT_LIST");

        if( accountList != null && !accountList.isEmpty() ) {
            for( BankAccount account : accountList ) {
                // The match is case-sensitive, unlike the details screen's equalsIgnoreCase: a
                // status that differs from APPROVED only in case is left out. Accounts with a null
                // or empty status are also skipped.
                if( !TextUtils.isEmpty(account.validationAccountStatus)
                        && account.validationAccountStatus.equals(Types.ApplicationStatus.APPROVED.toString()) ) {
                    approvedAccounts.add(account);
                }
            }
        }

        // Needed because accounts are added after the adapter was attached in setupRecyclerView,
        // which must therefore run first in onCreate.
        accountAdapter.notifyDataSetChanged();

        // Exactly one of the two views is visible: the list when at least one approved account
        // remains, otherwise the empty label.
        accountListView.setVisibility(approvedAccounts.isEmpty() ? View.GONE : View.VISIBLE);
        emptyListView.setVisibility(approvedAccounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setupRecyclerView() {
        emptyListView = findViewById(R.id.emptyListText);
        accountListView = findViewById(R.id.accountListRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        accountListView.setLayoutManager(layoutManager);
        accountListView.addItemDecoration(new DividerItemDecoration(getResources()));

        // The activity is passed to the adapter as its click listener, so row taps arrive in
        // onClick below.
        accountAdapter = new BankAccountAdapter(activity, approvedAccounts, this,true);
        accountListView.setAdapter(accountAdapter);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            // Only rootLayout clicks are handled. The row's tag must be a BankAccount, and the
            // network must be available; otherwise an error alert is shown instead of opening the
            // next screen.
            case R.id.rootLayout:
                if( AppUtils.isNetworkAvailable(activity) ) {
                    if( v.getTag() != null ) {
                        if( v.getTag() instanceof BankAccount ) {
                            BankAccount bankAccount = (BankAccount) v.getTag();
                            if( bankAccount != null ) {
                                // The tapped account is passed on under the same "BANK_ACCOUNT"
                                // key that the transfer screens read.
                                Intent intent = new Intent(activity, EnterAmountActivity.class);
                                intent.putExtra("BANK_ACCOUNT", bankAccount);
                                startActivityForResult(intent, requestCode);
                                applySlideInAnimation(activity);
                            }

                        }
                    }
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                break;
        }
    }

    /**
     * When the "Enter Amount" flow returns {@code RESULT_OK}, passes the result on
     * and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is passed on, without the returned data. Cancelling the amount screen
        // leaves this list open.
        if( requestCode == this.requestCode && resultCode == Activity.RESULT_OK ) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
