/*
 * Loads the user's transaction history from the query API and shows it newest first in a list with
 * pull-to-refresh. onCreate sets up the views and the adapter before the first load, because the
 * adapter is bound to the transactions list that later loads refill in place. fetchTransactions
 * enqueues the request, and both callbacks clear the loading indicators. handleTransactionResponse
 * then chooses between the list, the empty view, a login redirect, a maintenance exit or an alert.
 * The ViewFlipper holds the list at child 0 and the empty state at child 1.
 */
package com.garrevex.activities.accountsetting;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.ui.adapter.PushToCardHistoryAdapter;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.DividerItemDecoration;
import com.garrevex.util.Types;
import com.garrevex.model.Transaction;
import com.garrevex.model.TransactionListResponse;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushToCardHistoryActivity extends BaseActivity {

    /**
     * Shared with the adapter created in setupViews; because the field is final it is cleared and
     * refilled but never replaced, so the adapter keeps seeing the same list.
     */
    private final ArrayList<Object> transactions = new ArrayList<>();

    private PushToCardHistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_to_card_history);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.me_history_colored_title), getString(R.string.me_history_black_title), getString(R.string.me_history_subtitle));
        setupViews();
        loadTransactionsOrShowError();

    }

    private void loadTransactionsOrShowError() {
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchTransactions();
        } else {
            // Without a network the first load is skipped, and the error alert is posted 700 ms
            // later instead of being shown during onCreate.
            new Handler().postDelayed(() -> showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR), 700);
        }
    }

    private void setupViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull with no network stops the refresh spinner at once, since no callback will run to
        // clear it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (AppUtils.isNetworkAvailable(activity)) {
                fetchTransactions();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        });
        viewFlipper = findViewById(R.id.viewFlipper);
        RecyclerView transactionRecyclerView = findViewById(R.id.transactionRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionRecyclerView.setLayoutManager(layoutManager);
        transactionRecyclerView.addItemDecoration(new DividerItemDecoration(getResources()));
        adapter = new PushToCardHistoryAdapter(activity, transactions);
        transactionRecyclerView.setAdapter(adapter);
    }

    private void fetchTransactions() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the modal loading
        // dialog is shown only for other loads such as the first one.
        if (!swipeRefreshLayout.isRefreshing()) {
            LoadingDialog.show(activity);
        }
        ApiClient.getInstance().createService(ApiServices.QueryApi.class).getTransactions(
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity))
                .enqueue(new Callback<TransactionListResponse>() {
                    @Override
                    public void onResponse(Call<TransactionListResponse> call, Response<TransactionListResponse> response) {
                        // Both callbacks clear both indicators.
                        swipeRefreshLayout.setRefreshing(false);
                        LoadingDialog.dismiss();
                        // An HTTP error status goes to the generic failure alert, and only a
                        // successful body reaches handleTransactionResponse, where it may still be
                        // null.
                        if (response.isSuccessful()) {
                            handleTransactionResponse(response.body());
                        } else {
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<TransactionListResponse> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                    }
                });
    }

    private void handleTransactionResponse(TransactionListResponse transactionListResponse) {
        // A null body or a missing status falls through to the unknown-error alert at the end.
        if (transactionListResponse != null && transactionListResponse.status != null) {
            if (transactionListResponse.status.success) {

                if (transactionListResponse.transHistory != null && transactionListResponse.transHistory.item != null && transactionListResponse.transHistory.item.size() > 0) {
                    // Results replace the whole list, but an empty or missing item list only
                    // switches to the empty view and leaves the previous rows in transactions.
                    viewFlipper.setDisplayedChild(0);
                    transactions.clear();
                    // Sorting happens on the response list before copying, so rows enter the
                    // adapter already newest first.
                    Collections.sort(transactionListResponse.transHistory.item,
                            new TransactionTimeComparator());
                    transactions.addAll(transactionListResponse.transHistory.item);
                    adapter.notifyDataSetChanged();
                } else {
                    viewFlipper.setDisplayedChild(1);
                }
            } else if (transactionListResponse.status.code.equals(Types.AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (transactionListResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                // Returns result code 5 to the calling activity and closes this screen instead of
                // showing an alert.
                setResult(5);
                finish();
            } else {
                showAlert(transactionListResponse.status.message, Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Orders transactions by transTime, largest first; for times 100, 300 and 200 the sorted order
     * is 300, 200, 100. Because it is a raw Comparator, every element sorted must be a Transaction
     * or the cast throws ClassCastException.
     */
    public class TransactionTimeComparator implements Comparator {
        @Override
        public int compare(Object transaction1, Object transaction2) {
            return compareByTimeDescending((Transaction) transaction1, (Transaction) transaction2);
        }

        public int compareByTimeDescending(Transaction transaction1, Transaction transaction2) {
            // Comparing transaction2 to transaction1, the reverse of the usual argument order, is
            // what makes the sort descending.
            return Long.valueOf(transaction2.transTime).compareTo(Long.valueOf(transaction1.transTime));
        }
    }
}
