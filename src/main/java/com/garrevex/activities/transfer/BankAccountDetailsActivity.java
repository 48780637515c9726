/*
 * Shows one linked external bank account, received as a serialized intent extra, and lets the user
 * unlink it. The raw account fields are turned into display text once, when the screen is created.
 * The unlink button asks for confirmation first and then checks the network. Only after that is
 * the unlink request sent, using the app-wide card details and the saved session. A successful
 * server status ends the screen with RESULT_OK and IS_SUCCESS=true. Any other outcome either
 * redirects to login, shows the maintenance dialog or shows an unlink-failure alert, and the
 * screen stays open.
 */
package com.garrevex.activities.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.BankAccount;
import com.garrevex.model.UnlinkAccountResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Displays the detailed information of a single linked external bank account.
 * Allows the user to unlink the account from their card.</p>
 */
public class BankAccountDetailsActivity extends BaseActivity {

    private TextView institutionNameView;
    private TextView accountTypeView;
    private TextView accountNumberView;
    private TextView accountStatusView;
    private TextView expirationDateView;
    private BankAccount bankAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_details);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.fund_account_colored_title), getString(R.string.fund_account_black_title));
        bindViews();
        loadAccount();
    }

    @SuppressLint("SetTextI18n")
    private void loadAccount() {
        // When the extra is absent the field is null, and bindAccountDetails leaves every text
        // view unchanged.
        bankAccount = (BankAccount) getIntent().getSerializableExtra("BANK_ACCOUNT");
        bindAccountDetails();
    }

    private void bindAccountDetails() {
        if( bankAccount != null ) {
            // A null or empty institution name is shown as an empty string.
            String institutionName = !TextUtils.isEmpty(bankAccount.abaInstitutionName)
                    ? bankAccount.abaInstitutionName : "";
            institutionNameView.setText(institutionName);

            String accountType = "";
            if( !TextUtils.isEmpty(bankAccount.accountType) ) {
                // The type code is compared with the strings of Types.Choice.D (checking) and S
                // (savings), ignoring case. Any other code, or a missing one, leaves the type
                // blank.
                if( bankAccount.accountType.equalsIgnoreCase(Types.Choice.D.toString()) ) {
                    accountType = getString(R.string.account_type_checking);
                } else if( bankAccount.accountType.equalsIgnoreCase(Types.Choice.S.toString()) ) {
                    accountType = getString(R.string.account_type_savings);
                }
            }
            accountTypeView.setText(accountType);

            // Only the last four digits are shown, behind a mask: last four "1234" becomes
            // "***1234". A missing value shows nothing.
            String accountNumber = !TextUtils.isEmpty(bankAccount.accountLastFour)
                    ? "***" + bankAccount.accountLastFour : "";
            accountNumberView.setText(accountNumber);

            String accountStatus = "";
            if( !TextUtils.isEmpty(bankAccount.validationAccountStatus) ) {
                // Statuses are matched ignoring case. ADDED, SUBMITTED and FAILED all show as
                // unverified, APPROVED shows as verified, and each remaining known status has its
                // own label. An unrecognised status leaves the label empty.
                if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.ADDED.toString())
                        || bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.SUBMITTED.toString()) ) {
                    accountStatus = getString(R.string.account_status_unverified);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.APPROVED.toString()) ) {
                    accountStatus = getString(R.string.account_status_verified);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.FAILED.toString()) ) {
                    accountStatus = getString(R.string.account_status_unverified);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.LOCKED.toString()) ) {
                    accountStatus = getString(R.string.account_status_locked);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.RESUBMITTED.toString()) ) {
                    accountStatus = getString(R.string.account_status_resubmitted);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.INACTIVE.toString()) ) {
                    accountStatus = getString(R.string.account_status_inactive);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.DELETED.toString()) ) {
                    accountStatus = getString(R.string.account_status_deleted);
                } else if( bankAccount.validationAccountStatus.equalsIgnoreCase(Types.ApplicationStatus.EXPIRED.toString()) ) {
                    accountStatus = getString(R.string.account_status_expired);
                }
            }
            accountStatusView.setText(accountStatus);

            // The expiration date is shown exactly as received, with no parsing or formatting.
            String expirationDate = !TextUtils.isEmpty(bankAccount.accountExpirationDate)
                    ? bankAccount.accountExpirationDate : "";
            expirationDateView.setText(expirationDate);
        }
    }

    private void bindViews() {
        institutionNameView = findViewById(R.id.institutionNameText);
        accountTypeView = findViewById(R.id.accountTypeText);
        accountNumberView = findViewById(R.id.accountNumberText);
        accountStatusView = findViewById(R.id.accountStatusText);
        expirationDateView = findViewById(R.id.accountExpirationDateText);

        // The button is local because it is only needed here, to attach the confirmation handler.
        Button unlinkAccountBtn = findViewById(R.id.unlinkAccountBtn);
        unlinkAccountBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms. Cancelling closes the dialog and does
                // nothing else.
                AlertDialogHelper.showConfirmationDialog( activity,
                        "",
                        getString(R.string.unlink_fund_account_confirm_msg),
                        getString(R.string.unlink_fund_account_no),
                        getString(R.string.unlink_fund_account_yes),
                        ContextCompat.getColor(activity, R.color.popup_cancel),
                        ContextCompat.getColor(activity, R.color.popup_sign_out),
                        false,
                        new ActionListener() {

                    @Override
                    public void onConfirm() {
                        // Network availability is checked when the user confirms, not when the
                        // button is tapped. With no connection an error alert is shown and no
                        // request is made.
                        if( AppUtils.isNetworkAvailable(activity) ) {
                            unlinkAccount();
                        } else {
                            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onCancel() { }
                });
            }
        });
    }

    /**
     * Submits the unlink request to the server.
     * On success, closes this screen and bubbles a result indicating the account was removed.
     */
    private void unlinkAccount() {
        // Needs GarrevexApplication.cardDetails and bankAccount to be non-null, since both are read
        // for the request.
        LoadingDialog.show(activity);

        ApiServices.MutatingApi apiServices = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // The request identifies the card by its ID and last four, and the account by its ID and
        // last four. It also carries the session ID and site from preferences.
        apiServices.unlinkExternalAccount(
                        GarrevexApplication.cardDetails.cardId,
                        GarrevexApplication.cardDetails.cardLastFour,
                        bankAccount.accountId,
                        bankAccount.accountLastFour,
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity)).enqueue(new Callback<UnlinkAccountResponse>() {

            @Override
            public void onResponse(Call<UnlinkAccountResponse> call, Response<UnlinkAccountResponse> response) {
                // The loading dialog is dismissed first on every path, including the failure
                // callback, so it never stays up after a reply or an error.
                LoadingDialog.dismiss();

                // Only a 2xx response reaches the handler; other HTTP codes and network failures
                // show the unlink failure.
                if( response.isSuccessful() ) {
                    handleUnlinkResponse(response.body());
                } else {
                    showAlert(getString(R.string.msg_unlink_fund_account_fail), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<UnlinkAccountResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.msg_unlink_fund_account_fail), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleUnlinkResponse(UnlinkAccountResponse unlinkAccountResponse) {
        // Success finishes the screen at once. The code checks below only run when the server
        // reports failure.
        if( unlinkAccountResponse.status.success ) {
            finishWithResult(true);
            return;
        }

        // Codes are compared ignoring case. SESSION_EXPIRED sends the user to log in,
        // MAINTENANCE_MODE shows the maintenance dialog, and any other code shows the generic
        // unlink-failure alert.
        if( unlinkAccountResponse.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString() ) ) {
            redirectToLogin();
        } else if( unlinkAccountResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString() ) ) {
            showMaintenanceDialog(false);
        } else {
            showAlert(getString(R.string.msg_unlink_fund_account_fail), Types.MessageLevel.ERROR);
        }
    }

    /**
     * The result code is always RESULT_OK; the outcome travels in the IS_SUCCESS extra, which this
     * class only ever sets to true.
     */
    private void finishWithResult(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra("IS_SUCCESS", isSuccess);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
