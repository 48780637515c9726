/*
 * Runs the card dashboard tab. onCreateView inflates the layout, then bindViews looks up the views
 * and wires the click and pull-to-refresh handlers, and applyDisplayConfig shows or hides the
 * optional rows using stored preferences. On each onResume and each refresh, card details are
 * requested with Retrofit when the network is up. showCardDetails then fills the status, balance
 * and earnings, or shows the timeout layout. Results are written to preferences and to static
 * fields on the application class (cardDetails, moveMoneyEnabled, meCycle), which other screens
 * read. Taps open other activities, fetch the ME cycle before opening its screen, or confirm
 * sign-out.
 */
package com.garrevex.cardactions;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.activities.accountsetting.ViewATMsActivity;
import com.garrevex.activities.common.DisplayMessageActivity;
import com.garrevex.activities.managecard.DirectDepositActivity;
import com.garrevex.activities.managecard.ValidateCardholderActivity;
import com.garrevex.activities.pushtocard.MEDetailsActivity;
import com.garrevex.activities.pushtocard.MENotAvailableActivity;
import com.garrevex.activities.upgrade.CardUpgradePatriotActActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.CardDetailsResponse;
import com.garrevex.model.CardProcessorDisplayConfig;
import com.garrevex.model.MECycleResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.network.SessionManager;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.DateUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;
import com.zendesk.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardTabFragment extends CardBaseFragment implements View.OnClickListener {
    private final int tabIndex = 1;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ViewFlipper cardFlipper;
    private TextView coloredTitleText, balanceText, earningText, cardStatusText, cardMailedDateText, programNameText;
    private RelativeLayout availableEarningLayout, cardsLayout, timeoutLayout;
    private LinearLayout activateCardLayout, directDepositLayout, atmFinderMainLayout, atmFinderLayout,
            cardUpgradeLayout, programNameLayout;
    private View topView, bottomSeparator;
    /**
     * Assigned only in applyDisplayConfig, so it holds the preferences as they were when the view
     * was created, even after showCardDetails saves a newer processor config. When it carries
     * activateCard or atmFinder entries, those taps open a message screen instead of the normal
     * flow.
     */
    private CardProcessorDisplayConfig displayConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard_tab, container, false);
        // bindViews must run first, because applyDisplayConfig writes to the fields it fills.
        bindViews();
        applyDisplayConfig();
        return rootView;
    }

    /**
     * Each check only sets one direction of visibility, so when a condition is false the layout's
     * own default visibility stays in place.
     */
    private void applyDisplayConfig() {
        displayConfig = AppPreferences.getCardProcessorDisplayConfig(activity);

        String programName = AppPreferences.getGarrevexCardProgramName(activity);
        if (!TextUtils.isEmpty(programName)) {
            // The program name is put into the placeholder of the title format string. When the
            // name is empty, the layout's title text is kept.
            coloredTitleText.setText(String.format(getString(R.string.dashboard_colored_title), programName));
        }
        // The separator is needed if either of the bottom options (direct deposit or ATM finder)
        // can appear.
        if (AppPreferences.isDirectDepositEnabled(activity) || AppPreferences.isAtmFinderAvailable(activity)) {
            bottomSeparator.setVisibility(View.VISIBLE);
        }

        /*Direct Deposit UI*/
        if (AppPreferences.isDirectDepositEnabled(activity)) directDepositLayout.setVisibility(View.VISIBLE);
        /*End Direct Deposit UI*/

        /*ATM Finder UI*/
        if (!AppPreferences.isAtmFinderAvailable(activity)) {
            // The ATM row is hidden only when the finder is unavailable and no ATM display message
            // is configured. With a message present, the row stays so that onClick can show that
            // message.
            if (displayConfig == null || displayConfig.atmFinder == null)
                atmFinderMainLayout.setVisibility(View.GONE);
        }
        /*End ATM Finder UI*/

        /*Card Upgrade UI*/
        if (AppPreferences.isEligibleForCardUpgrade(activity)) cardUpgradeLayout.setVisibility(View.VISIBLE);
        /*End Card Upgrade UI*/
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs each time the fragment resumes, so returning from another screen reloads the
        // details. Offline, an alert is shown and the views keep whatever they last displayed.
        if (AppUtils.isNetworkAvailable(activity))
            loadCardDetails();
        else showAlert(rootView, getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
    }

    /*Load card details*/
    private void loadCardDetails() {
        // The blocking dialog is skipped during pull-to-refresh, because the refresh spinner
        // already shows progress.
        if (!swipeRefresh.isRefreshing() && activity != null)
            LoadingDialog.show(activity);
        Call<CardDetailsResponse> call = ApiClient.getInstance()
                .createService(ApiServices.QueryApi.class)
                .getCardDetails(AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity),
                        "true");
        call.enqueue(new Callback<CardDetailsResponse>() {
            @Override
            public void onResponse(Call<CardDetailsResponse> call, Response<CardDetailsResponse> response) {
                // Both indicators are cleared whichever one started the load. Calling
                // setRefreshing(false) has no effect when no refresh is running.
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                // A non-2xx HTTP reply only clears the indicators and leaves the views as they
                // were.
                if (response.isSuccessful())
                    showCardDetails(response.body());
            }

            @Override
            public void onFailure(Call<CardDetailsResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                // As in showCardDetails, a detached or hidden fragment is left alone.
                if (activity == null || !isVisible()) return;
                // A network failure leads to the same timeout layout and header height as a failed
                // status in showCardDetails.
                cardFlipper.setDisplayedChild(1);
                cardsLayout.setVisibility(View.GONE);
                timeoutLayout.setVisibility(View.VISIBLE);
                updateHeaderHeight(true);
            }
        });
    }

    private void showCardDetails(CardDetailsResponse response) {
        // getString and ContextCompat.getColor below need an attached fragment, and a late
        // callback may arrive after the tab is left. This check stops such a callback from
        // touching the views.
        if (activity == null || !isVisible()) return;

        // A success status shows the cards layout. Any other status clears the shared card and
        // goes to the else branch.
        if (response.status.success) {
            cardFlipper.setDisplayedChild(1);
            cardsLayout.setVisibility(View.VISIBLE);
            timeoutLayout.setVisibility(View.GONE);
            updateHeaderHeight(false);

            // This static flag is shared with other screens and is replaced on every successful
            // load.
            GarrevexApplication.moveMoneyEnabled = response.fundTransferEnabled;

            //Save card details
            AppPreferences.saveCardProcessorConfig(activity, response);
            // This read comes after saveCardProcessorConfig(response), so it follows the save of this
            // response. The program name row is only ever made visible here, never hidden again.
            String programName = AppPreferences.getGarrevexCardProgramName(activity);
            if (!StringUtils.isEmpty(programName)) {
                programNameLayout.setVisibility(View.VISIBLE);
                programNameText.setText(programName);
            }

            // Only the first account is used. A null or empty list, or a null first entry, clears
            // the shared cardDetails in the else-if below.
            if (response.payCardAccount != null && !response.payCardAccount.isEmpty()
                    && response.payCardAccount.get(0) != null) {
                GarrevexApplication.cardDetails = response.payCardAccount.get(0);

                /*Activate Card Details*/
                cardMailedDateText.setVisibility(View.GONE);
                activateCardLayout.setVisibility(View.GONE);
                if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WAITING_FOR_ACTIVATION.toString())) {
                    // With in-app activation, the row and the mailed date are shown. Without it,
                    // the row appears only when a display message exists, and onClick then shows
                    // that message.
                    if (AppPreferences.isActivateCardAvailable(activity)) {
                        /*Activate Card*/
                        activateCardLayout.setVisibility(View.VISIBLE);

                        String cardMailedDate = GarrevexApplication.cardDetails.cardMailedDate;
                        if (!TextUtils.isEmpty(cardMailedDate)) {
                            cardMailedDateText.setVisibility(View.VISIBLE);
                            // Reformats the mailed date from year-month-day into day, abbreviated
                            // month, year, and inserts it into the card_mailed format string.
                            String mailedDate = DateUtils.reformatDateUtc("yyyy-MM-dd",
                                    cardMailedDate, "dd MMM yyyy");
                            cardMailedDateText.setText(String.format(getString(R.string.card_mailed), mailedDate));
                        } else cardMailedDateText.setVisibility(View.GONE);
                        /*End Activate Card*/
                    } else {
                        if (displayConfig != null && displayConfig.activateCard != null)
                            activateCardLayout.setVisibility(View.VISIBLE);
                    }
                }
                /*End  Activate Card Details*/

                //Update card status
                if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_ACTIVE.toString())) {
                    cardStatusText.setBackgroundColor(ContextCompat
                            .getColor(activity, R.color.activate_card_bg_color));
                    cardStatusText.setText(getString(R.string.status_active));
                    cardStatusText.setVisibility(View.GONE);
                } else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WAITING_FOR_ACTIVATION.toString())) {
                    // A waiting card shows its chip only when in-app activation is off. Otherwise
                    // the activation row already tells the user.
                    if (AppPreferences.isActivateCardAvailable(activity))
                        cardStatusText.setVisibility(View.GONE);
                    else cardStatusText.setVisibility(View.VISIBLE);

                    cardStatusText.setBackgroundColor(ContextCompat
                            .getColor(activity, R.color.card_not_activated_bg_color));
                    cardStatusText.setText(getString(R.string.status_waiting_for_activation));
                } else {
                    cardStatusText.setVisibility(View.VISIBLE);
                    cardStatusText.setBackgroundColor(ContextCompat
                            .getColor(activity, R.color.card_block_bg_color));
                    // Warm, closed, compromised and hot each get their own label on the blocked
                    // background. Any other code hides the chip.
                    if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WARM.toString()))
                        cardStatusText.setText(getString(R.string.status_warm));
                    else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_CLOSED.toString()))
                        cardStatusText.setText(getString(R.string.status_closed));
                    else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_COMPROMISED.toString()))
                        cardStatusText.setText(getString(R.string.status_compromised));
                    else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_HOT.toString()))
                        cardStatusText.setText(getString(R.string.status_hot));
                    else cardStatusText.setVisibility(View.GONE);
                }
            } else if (GarrevexApplication.cardDetails != null)
                GarrevexApplication.cardDetails = null;

            //Update card balance
            if (response.payCardAccount != null && !response.payCardAccount.isEmpty()) {
                // Only the first account's balance is formatted, to 2 decimal places. A missing
                // balance, first account or account list shows the not-available text.
                if (response.payCardAccount.get(0) != null && response.payCardAccount.get(0).balance != null) {
                    balanceText.setText(CommonUtils.formatCurrency(response.payCardAccount.get(0).balance.value, 2));
                } else balanceText.setText(getString(R.string.not_available));
            } else balanceText.setText(getString(R.string.not_available));

            //Show available earning section only when enabled and the account is not terminated
            AppPreferences.saveEmployeeCycleDetails(activity, response);
            // Read after saveEmployeeCycleDetails(response) so the read follows the save of this
            // response. An empty state counts as not terminated.
            String accountState = AppPreferences.getEmployeeEmploymentState(activity);
            // Example: a state of "" or any value other than the TERMINATED string shows the
            // section when the feature is on. TERMINATED hides it.
            if (AppPreferences.isMoneyEarnAvailable(activity) && (TextUtils.isEmpty(accountState)
                    || !accountState.equals(Types.AccountState.TERMINATED.toString()))) {
                availableEarningLayout.setVisibility(View.VISIBLE);
                // A missing available_balance or amount shows the not-available text in place of a
                // figure.
                if (response.available_balance != null && response.available_balance.amount != null)
                    earningText.setText(CommonUtils.formatCurrency(response.available_balance.amount.value, 2));
                else earningText.setText(getString(R.string.not_available));
            } else availableEarningLayout.setVisibility(View.GONE);
        } else {
            if (GarrevexApplication.cardDetails != null)
                GarrevexApplication.cardDetails = null;

            // The comparison ignores case. An expired session goes back to login and skips the
            // timeout layout.
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
                redirectToLogin();
            else {
                cardFlipper.setDisplayedChild(1);
                cardsLayout.setVisibility(View.GONE);
                timeoutLayout.setVisibility(View.VISIBLE);
                updateHeaderHeight(true);

                // Maintenance mode shows the timeout layout and also opens the maintenance dialog.
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
                    showMaintenanceDialog();
            }
        }
    }

    /**
     * timeoutShown=true (error/timeout state) uses header_without_subtitle_height.
     * timeoutShown=false (cards visible) uses dashboard_title_background_height.
     */
    private void updateHeaderHeight(boolean timeoutShown) {
        // getDimension returns pixels as a float, and the cast below truncates it. The new
        // RelativeLayout params carry only width and height.
        float headerHeight;
        if (timeoutShown)
            headerHeight = getResources().getDimension(R.dimen.header_without_subtitle_height);
        else headerHeight = getResources().getDimension(R.dimen.dashboard_title_background_height);
        topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) headerHeight));
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped here, because loadCardDetails, which would clear
                // it, is never called.
                if (AppUtils.isNetworkAvailable(activity)) loadCardDetails();
                else {
                    swipeRefresh.setRefreshing(false);
                    showAlert(rootView, getString(R.string.msg_no_internet_connection),
                            Types.MessageLevel.ERROR);
                }
            }
        });

        topView = rootView.findViewById(R.id.topView);
        cardFlipper = rootView.findViewById(R.id.viewFlipper);
        cardsLayout = rootView.findViewById(R.id.cardsLayout);
        coloredTitleText = rootView.findViewById(R.id.coloredTitleText);
        cardStatusText = rootView.findViewById(R.id.cardStatusText);
        cardMailedDateText = rootView.findViewById(R.id.cardMailedDateText);
        balanceText = rootView.findViewById(R.id.balanceValueText);
        availableEarningLayout = rootView.findViewById(R.id.availableEarningLayout);
        earningText = rootView.findViewById(R.id.earningValueText);
        activateCardLayout = rootView.findViewById(R.id.activateCardLayout);
        timeoutLayout = rootView.findViewById(R.id.messageTimeoutLayout);
        cardUpgradeLayout = rootView.findViewById(R.id.cardUpgradeLayout);
        directDepositLayout = rootView.findViewById(R.id.directDepositLayout);
        bottomSeparator = rootView.findViewById(R.id.bottomOptionsLayoutSeparator);

        // The sign-out and earnings rows are not kept in fields. Their clicks are told apart by id
        // in onClick.
        rootView.findViewById(R.id.signoutImageView).setOnClickListener(this);
        rootView.findViewById(R.id.moneyEarnDetailsLayout).setOnClickListener(this);

        activateCardLayout.setOnClickListener(this);
        directDepositLayout.setOnClickListener(this);
        cardUpgradeLayout.setOnClickListener(this);

        /*ATM Finder UI*/
        atmFinderMainLayout = rootView.findViewById(R.id.atmFinderMainLayout);
        atmFinderLayout = rootView.findViewById(R.id.atmFinderLayout);
        atmFinderLayout.setOnClickListener(this);
        /*End ATM Finder UI*/

        //Program Name
        programNameLayout = rootView.findViewById(R.id.garrevexCardProgramNameLayout);
        programNameText = rootView.findViewById(R.id.garrevexCardProgramNameText);
    }

    @Override
    public void onClick(View view) {
        // This stays null for the earnings and sign-out taps, so the slide transition at the end
        // runs only when an activity was launched.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.activateCardLayout:
                // Request code 17 is passed through activity.startActivityForResult, so the host
                // activity, not this fragment, receives the result.
                if (displayConfig != null && displayConfig.activateCard != null) {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.activate_card_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.activate_card_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN",
                            displayConfig.activateCard.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES",
                            displayConfig.activateCard.spanish);
                    activity.startActivityForResult(intent, 17);
                } else {
                    /*check card is financially validated or not*/
                    intent = new Intent(activity, ValidateCardholderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("CARD_ACCOUNT_ID",
                            GarrevexApplication.cardDetails.cardId);
                    intent.putExtra("ACCOUNT_LIST", "DASHBOARD");
                    activity.startActivityForResult(intent, 17);
                    /*End check card is financially validated or not*/
                }
                break;
            case R.id.atmFinderLayout:
                if (displayConfig != null && displayConfig.atmFinder != null) {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.atm_finder_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.atm_finder_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN",
                            displayConfig.atmFinder.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES",
                            displayConfig.atmFinder.spanish);
                    startActivity(intent);
                } else {
                    intent = new Intent(activity, ViewATMsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            case R.id.cardUpgradeLayout:
                intent = new Intent(activity, CardUpgradePatriotActActivity.class);
                intent.putExtra("from", false);
                // Launched through the host activity with request code 1, so the result goes to
                // the activity.
                activity.startActivityForResult(intent, 1);
                break;
            case R.id.directDepositLayout:
                intent = new Intent(activity, DirectDepositActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.moneyEarnDetailsLayout:
                if (AppUtils.isNetworkAvailable(activity))
                    loadMoneyEarnDetails();
                else showAlert(rootView, getString(R.string.msg_no_internet_connection),
                        Types.MessageLevel.ERROR);
                break;
            case R.id.signoutImageView:
                /*logout*/
                AlertDialogHelper.showConfirmationDialog(activity, "",
                        getString(R.string.sign_out_confirm),
                        getString(R.string.sign_out_no),
                        getString(R.string.sign_out_yes), ContextCompat
                                .getColor(activity, R.color.popup_cancel), ContextCompat
                                .getColor(activity, R.color.popup_sign_out),
                        false, new ActionListener() {
                            @Override
                            public void onConfirm() {
                                SessionManager.getInstance().logout(activity);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                /*logout*/
                break;
        }
        if (intent != null) slideInTransition(activity);
    }

    /*Load ME Details*/
    private void loadMoneyEarnDetails() {
        // The ME cycle is fetched each time the row is tapped. Both a non-2xx reply and a network
        // failure show the generic failure alert.
        if (activity != null) LoadingDialog.show(activity);
        Call<MECycleResponse> call = ApiClient.getInstance()
                .createService(ApiServices.QueryApi.class)
                .getCycle(AppPreferences.getSessionId(activity), AppPreferences.getSite(activity), "true");
        call.enqueue(new Callback<MECycleResponse>() {
            @Override
            public void onResponse(Call<MECycleResponse> call, Response<MECycleResponse> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) showMoneyEarnDetails(response.body());
                else showAlert(rootView, getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<MECycleResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(rootView, getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void showMoneyEarnDetails(MECycleResponse response) {
        // Stored before the status check, so even a failed response replaces the shared meCycle.
        GarrevexApplication.meCycle = response;

        if (response.status.success) {
            Intent intent;
            // A non-empty disabled message in either English or Spanish sends the user to the
            // not-available screen in place of the details.
            if (!TextUtils.isEmpty(response.enMEDisableDisplayMsg) || !TextUtils.isEmpty(response.esMEDisableDisplayMsg))
                intent = new Intent(activity, MENotAvailableActivity.class);
            else intent = new Intent(activity, MEDetailsActivity.class);
            activity.startActivity(intent);
            slideInTransition(activity);
        } else {
            // Handled the same way as for card details: an expired session goes to login,
            // maintenance mode shows the dialog, and anything else shows the failure alert.
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
                redirectToLogin();
            else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
                showMaintenanceDialog();
            else showAlert(rootView, getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
        }
    }
}
