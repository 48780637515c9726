package com.garrevex.activities.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.BankAccount;
import com.garrevex.model.TransferFundResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Final confirmation screen before a transfer is actually submitted.
 * Shows the destination bank account and the amount being transferred.
 * A "Confirm Transfer" button calls the transfer perform API.
 * On success → navigates to TransferSummaryActivity.
 * When denied → navigates to TransferFailSummaryActivity.</p>
 */
public class ConfirmTransferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used for both the success and the fail summary screens, so either one's RESULT_OK closes
     * this screen.
     */
    private final int requestCode = 1;

    private BankAccount bankAccount;
    private long amount;
    private boolean isSubmitting = false;

    private TextView currencyView;
    private TextView amountView;
    private TextView selectedAmountTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_transfer);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.confirm_transfer_colored_title),
                getString(R.string.confirm_transfer_black_title));
        bindViews();
        loadTransferDetails();
    }

    @SuppressLint("SetTextI18n")
    private void loadTransferDetails() {
        bankAccount = (BankAccount) getIntent().getSerializableExtra("BANK_ACCOUNT");
        currencyView.setText("$");
        // The amount is a long from the "amount" extra, default 0, and is shown as a plain
        // integer. Example: 25 shows as "25", with "$" in its own view.
        amount = getIntent().getLongExtra("amount", 0);
        amountView.setText("" + amount);

        // The label stays empty when there is no account.
        String accountLabel = "";
        // Build a human-readable account label: "Institution Name ***1234"
        if( bankAccount != null ) {
            // Example: institution "first bank" with last four "1234" gives "First Bank ***1234",
            // assuming toTitleCase capitalises each word.
            accountLabel = !TextUtils.isEmpty(bankAccount.abaInstitutionName)
                    ? CommonUtils.toTitleCase(bankAccount.abaInstitutionName) : "";
            accountLabel += !TextUtils.isEmpty(bankAccount.accountLastFour)
                    ? " ***" + bankAccount.accountLastFour : "";
        }

        // confirm_transfer_message must contain one string placeholder for the label.
        selectedAmountTitleView.setText(String.format(getString(R.string.confirm_transfer_message), accountLabel));
    }

    private void bindViews() {
        currencyView = findViewById(R.id.currencyText);
        amountView = findViewById(R.id.amountText);
        selectedAmountTitleView = findViewById(R.id.selectedAmountTitleText);
        findViewById(R.id.confirmTransferBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no connection, the submit guard is never touched, so a later tap can still submit.
        if( AppUtils.isNetworkAvailable(activity) ) {
            submitTransfer();
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Posts the transfer request. Guards against double-tap using {@link #isSubmitting}.
     */
    private void submitTransfer() {
        // Blocks repeat taps while a request is in flight. The flag is cleared when the transfer
        // fails here (HTTP error, network failure, maintenance mode or another failed status), so
        // after a success or a denial this screen will not submit again.
        if( isSubmitting ) {
            return;
        }

        isSubmitting = true;
        LoadingDialog.show(activity);

        ApiServices.MutatingApi apiServices = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        apiServices.transferCardToAccount(
            GarrevexApplication.cardDetails.cardId,
            GarrevexApplication.cardDetails.cardLastFour,
            bankAccount.accountId,
            bankAccount.accountLastFour,
            String.valueOf(amount),
            AppPreferences.getSessionId(activity),
            AppPreferences.getSite(activity)).enqueue(new Callback<TransferFundResponse>() {

            @Override
            public void onResponse(Call<TransferFundResponse> call, Response<TransferFundResponse> response) {
                // The dialog is closed before the response is handled; only a 2xx response is
                // handled.
                LoadingDialog.dismiss();

                if( response.isSuccessful() ) {
                    handleTransferResponse(response.body());
                } else {
                    isSubmitting = false;
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<TransferFundResponse> call, Throwable t) {
                isSubmitting = false;
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Routes to the success summary or, when denied, to the fail summary (flagging deny code 01027);
     * otherwise handles session expiry and maintenance mode.
     *
     * @param transferFundResponse response received from the bank-transfer endpoint
     */
    private void handleTransferResponse(TransferFundResponse transferFundResponse) {
        // On success, only the amount is passed to the summary screen.
        if( transferFundResponse.status.success ) {
            Intent intent = new Intent(activity, TransferSummaryActivity.class);
            intent.putExtra("amount", amount);
            startActivityForResult(intent, requestCode);
            applySlideInAnimation(activity);
            return;
        }

        // Status codes are matched case-insensitively; any other code shows an error and clears the
        // submit guard, so the user can try again.
        if( transferFundResponse.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString()) ) {
            Intent intent = new Intent(activity, TransferFailSummaryActivity.class);
            // Deny code 01027 is passed on as error type 1027
            if( transferFundResponse.denyReason != null && !TextUtils.isEmpty(transferFundResponse.denyReason.code)
                    && transferFundResponse.denyReason.code.equals("01027") ) {
                intent.putExtra("ERROR_TYPE", 1027);
            }
            startActivityForResult(intent, requestCode);
            applySlideInAnimation(activity);
        } else if( transferFundResponse.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()) ) {
            redirectToLogin();
        } else if( transferFundResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()) ) {
            isSubmitting = false;
            showMaintenanceDialog(false);
        } else {
            isSubmitting = false;
            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Passes a successful result back to the caller and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from either summary screen closes this screen, and the chain continues up
        // through the account list.
        if( requestCode == this.requestCode && resultCode == Activity.RESULT_OK ) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
