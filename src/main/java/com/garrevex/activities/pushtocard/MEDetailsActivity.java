/*
 * Shows the money-earned cycle held in GarrevexApplication.meCycle: the available balance,
 * paycheck date, pay period and last update time, or an unavailable message instead. On creation
 * it only shows the cached cycle. A pull to refresh fetches a new cycle from the server, stores it
 * in the shared field and shows it again. The push-to-card button runs a chain of checks on the
 * cached cycle before opening the amount screen, and the history row opens the history list, both
 * with request code 14. The results that come back from those screens decide whether this screen
 * closes and passes them to its own caller.
 */
package com.garrevex.activities.pushtocard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.activities.accountsetting.PushToCardHistoryActivity;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.MECycleResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.DateUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MEDetailsActivity extends BaseActivity implements View.OnClickListener
{
    private SwipeRefreshLayout refreshLayout;
    private ViewFlipper viewFlipper;
    private TextView availableBalanceText, payCheckDateText, payPeriodText, lastUpdateText, messageText;
    /**
     * Copied from the cached cycle each time the details are shown. It stays null if the
     * unavailable view was shown, and the load-limit check in onClick is then skipped.
     */
    private String remainingTxns;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_details);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.money_earned_colored_title), getString(R.string.money_earned_black_title));
        initViews();
        showBalanceDetails();
    }

    private void loadCycle()
    {
        // A pull to refresh already shows its own spinner, so the loading dialog is added only
        // when the refresh indicator is not running.
        if (!refreshLayout.isRefreshing() && activity != null)
            LoadingDialog.show(activity);
        ApiClient.getInstance().createService(ApiServices.QueryApi.class).getCycle(AppPreferences.getSessionId(activity), AppPreferences.getSite(activity), "true").enqueue(new Callback<MECycleResponse>()
        {
            @Override
            public void onResponse(Call<MECycleResponse> call, Response<MECycleResponse> response)
            {
                // Both callbacks stop the dialog and the refresh indicator first, so neither keeps
                // spinning after a reply or a failure.
                LoadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful())
                    handleCycleResponse(response.body());
                else
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<MECycleResponse> call, Throwable t)
            {
                LoadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleCycleResponse(MECycleResponse cycleResponse)
    {
        // Only a successful response replaces the cache; a failed one leaves the last good cycle.
        if (cycleResponse.status.success)
        {
            GarrevexApplication.meCycle = cycleResponse;
            showBalanceDetails();
        } else if (cycleResponse.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
            redirectToLogin();
        else if (cycleResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
        {
            // Maintenance mode closes this screen with result 5 for the caller to handle.
            setResult(5);
            finish();
        } else
            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
    }

    private void showBalanceDetails()
    {
        // With no cached cycle nothing changes, and the layout keeps its initial content.
        if (GarrevexApplication.meCycle != null)
        {
            String employmentState = AppPreferences.getEmployeeEmploymentState(activity);
            // Child 1 holds the unavailable message. It is shown when the money-earned feature is
            // off in preferences or the stored employment state is TERMINATED; otherwise child 0
            // shows the figures.
            if (!AppPreferences.isMoneyEarnAvailable(activity) || (!TextUtils.isEmpty(employmentState) && employmentState.equals(Types.AccountState.TERMINATED.toString())))
            {
                messageText.setText(getString(R.string.money_earned_unavailable));
                viewFlipper.setDisplayedChild(1);
            } else
            {
                viewFlipper.setDisplayedChild(0);

                // The balance is formatted as currency with two decimal places. A missing balance
                // object or amount shows the not-available text.
                if (GarrevexApplication.meCycle.available_balance != null && GarrevexApplication.meCycle.available_balance.amount != null)
                    availableBalanceText.setText(CommonUtils.formatCurrency(GarrevexApplication.meCycle.available_balance.amount.value, 2));
                else
                    availableBalanceText.setText(getString(R.string.not_available));

                // An empty value, or the text "Not Available" in any case, counts as no date. The
                // pay period and last update below follow the same rule.
                if (TextUtils.isEmpty(GarrevexApplication.meCycle.paycheck_date) || GarrevexApplication.meCycle.paycheck_date.equalsIgnoreCase("Not Available"))
                    payCheckDateText.setText(getString(R.string.not_available));
                else
                    payCheckDateText.setText(DateUtils.reformatDate("MM/dd/yyyy", GarrevexApplication.meCycle.paycheck_date, "MM/dd/yyyy"));

                String payPeriodStartDate = GarrevexApplication.meCycle.payPeriodStartDate;
                String payPeriodEndDate = GarrevexApplication.meCycle.payPeriodEndDate;
                // Both ends of the pay period must be usable; if either is not, the whole range
                // shows as not available.
                if (TextUtils.isEmpty(payPeriodStartDate) || payPeriodStartDate.equalsIgnoreCase("Not Available") || TextUtils.isEmpty(payPeriodEndDate) || payPeriodEndDate.equalsIgnoreCase("Not Available"))
                    payPeriodText.setText(getString(R.string.not_available));
                else
                    payPeriodText.setText(DateUtils.getDayOrdinalMonth(payPeriodStartDate) + " - " + DateUtils.getDayOrdinalMonth(payPeriodEndDate));

                // lastProcessed is read as a UTC timestamp in yyyy-MM-dd HH:mm:ss.S and shown as
                // the day, short month, year and 12-hour time.
                if (TextUtils.isEmpty(GarrevexApplication.meCycle.lastProcessed) || GarrevexApplication.meCycle.lastProcessed.equalsIgnoreCase("Not Available"))
                    lastUpdateText.setText(getString(R.string.not_available));
                else
                    lastUpdateText.setText(DateUtils.reformatDateUtc("yyyy-MM-dd HH:mm:ss.S", GarrevexApplication.meCycle.lastProcessed, "dd MMM yyyy, hh:mm a"));

                remainingTxns = GarrevexApplication.meCycle.remainingTxns;
            }
        }
    }

    private void initViews()
    {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // With no network, the refresh indicator has to be stopped here, because no
                // callback will run to stop it.
                if (AppUtils.isNetworkAvailable(activity))
                    loadCycle();
                else
                {
                    refreshLayout.setRefreshing(false);
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
            }
        });
        viewFlipper = findViewById(R.id.viewFlipper);
        availableBalanceText = findViewById(R.id.availableBalanceText);
        payCheckDateText = findViewById(R.id.payCheckDateText);
        payPeriodText = findViewById(R.id.payPeriodText);
        lastUpdateText = findViewById(R.id.lastUpdateText);
        Button pushToCardBtn = findViewById(R.id.pushToCardBtn);
        LinearLayout moneyEarnedHistoryLayout = findViewById(R.id.moneyEarnedHistoryLayout);
        messageText = findViewById(R.id.messageText);
        pushToCardBtn.setOnClickListener(this);
        moneyEarnedHistoryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.pushToCardBtn:
                // With no cached cycle the button does nothing. A balance below minLoadAmount, for
                // example 3.00 against a minimum of 5, gets the insufficient-balance dialog. A
                // remaining count of 0 or less opens the load-limit screen instead of the amount
                // screen.
                if (GarrevexApplication.meCycle == null)
                    return;
                // Checks run in this order: service disabled, then balance missing or below one
                // step, then load limit, then network.
                if (!TextUtils.isEmpty(GarrevexApplication.meCycle.mePayCardServiceState) && GarrevexApplication.meCycle.mePayCardServiceState.equals(Types.ToggleState.DISABLED.toString()))
                    AlertDialogHelper.showInformationDialog(activity, "", getString(R.string.service_unavailable), getString(R.string.OK_label), ContextCompat.getColor(activity, R.color.popup_ok), false, null);
                else if (GarrevexApplication.meCycle.available_balance == null || GarrevexApplication.meCycle.available_balance.amount == null || GarrevexApplication.meCycle.available_balance.amount.value < GarrevexApplication.meCycle.minLoadAmount)
                    AlertDialogHelper.showInformationDialog(activity, "", getString(R.string.insufficient_balance), getString(R.string.OK_label), ContextCompat.getColor(activity, R.color.popup_ok), false, null);
                else if (!TextUtils.isEmpty(remainingTxns) && Integer.parseInt(remainingTxns) <= 0)
                    intent = new Intent(activity, LoadLimitExceededActivity.class);
                else if (AppUtils.isNetworkAvailable(activity))
                {
                    // Only this branch passes the cycle to the next screen, under the "OBJECT"
                    // key.
                    intent = new Intent(activity, AmountSelectActivity.class);
                    intent.putExtra("OBJECT", GarrevexApplication.meCycle);
                } else
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                break;
            case R.id.moneyEarnedHistoryLayout:
                if (AppUtils.isNetworkAvailable(activity))
                    intent = new Intent(activity, PushToCardHistoryActivity.class);
                else
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                break;
        }
        // Both buttons share this launch. Each screen is started with request code 14, and the
        // flag reorders it to the front if it is already in the task.
        if (intent != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, 14);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 14:
                // Results RESULT_FIRST_USER and 5 from any screen in the flow close this one and
                // are passed up.
                if (resultCode == RESULT_FIRST_USER || resultCode == 5)
                {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
