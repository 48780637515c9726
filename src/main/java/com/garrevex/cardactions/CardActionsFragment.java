/*
 * Builds the card management screen: it shows or hides each action row based on the availability
 * flags in AppPreferences and the stored display config, then sends each tap either to its own
 * flow or to a message screen. Blocking and unblocking go through a confirmation dialog and a
 * network call. The reply writes the new status into GarrevexApplication.cardDetails and refreshes
 * the row label. The transaction alert switch sends each user toggle to the server and flips
 * itself back when the update fails, using suppressCheckChange so that flip is not sent again.
 * Outcomes go to the ContentCallback listener, which may be null and is checked before every use.
 */
package com.garrevex.cardactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.DisplayMessageActivity;
import com.garrevex.activities.managecard.CardReplacementActivity;
import com.garrevex.activities.managecard.ValidateCardholderActivity;
import com.garrevex.activities.managecard.VerifyPasswordActivity;
import com.garrevex.activities.transfer.MoveMoneyHomeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.callbacks.ContentCallback;
import com.garrevex.model.BlockCardResponse;
import com.garrevex.model.CardProcessorDisplayConfig;
import com.garrevex.model.UpdateAlertPreferenceResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices.MutatingApi;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card management screen. Each row either starts its own flow or, when the display config holds a
 * message for that action, opens DisplayMessageActivity with the English and Spanish text instead.
 * Results go to the ContentCallback listener, and card state is read from and written back to
 * GarrevexApplication.cardDetails.
 */
public class CardActionsFragment extends CardBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView blockUnblockTextView, footerTextView;
    private ImageView blockUnblockImageView, transactionAlertImageView;
    private Switch transactionAlertSwitch;
    private ContentCallback listener;
    private LinearLayout freezeUnfreezeLayout, resetPinLayout, transactionAlertLayout, replaceCardLayout, activateCardLayout, moveMoneyLayout;
    //messages shown in place of an action when configured
    private CardProcessorDisplayConfig displayConfig;
    /**
     * Copied from cardDetails by refreshCardStatus and sent with alert preference updates; it
     * stays empty when no card details are loaded.
     */
    private String cardLastFour = "";
    //set before reverting the switch programmatically so the next change callback is skipped
    private boolean suppressCheckChange = false;
    //prevent repeated block/unblock API calls while a confirmation dialog is open or an action is in progress
    private boolean actionInProgress = false;

    /**
     * The host must call this for outcomes to appear; without a listener, results are dropped,
     * though the shared card state is still updated.
     */
    public void setListener(ContentCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before bindCardState fills them, and bindCardState
        // must load displayConfig before updateActionVisibility reads it.
        View view = inflater.inflate(R.layout.fragment_action, container, false);
        bindViews(view);
        bindCardState();
        updateActionVisibility();
        return view;
    }

    /**
     * Only ever hides rows and never shows one again, so a row already hidden in bindViews stays
     * hidden. For example, with reset PIN unavailable but displayConfig.resetPIN set, the row
     * stays and a tap opens the message.
     */
    private void updateActionVisibility() {
        //an action stays visible when it is available or when a display message is configured for it
        if (!AppPreferences.isBlockUnblockCardAvailable(activity)) {
            if (displayConfig == null || displayConfig.blockUnblock == null)
                freezeUnfreezeLayout.setVisibility(View.GONE);
        }

        if (!AppPreferences.isResetPinAvailable(activity)) {
            if (displayConfig == null || displayConfig.resetPIN == null)
                resetPinLayout.setVisibility(View.GONE);
        }

        // When alerts are unavailable but a message exists, the switch is swapped for an image and
        // the whole row becomes clickable, leading to the message. Otherwise both the row and the
        // footer are hidden.
        if (!AppPreferences.isUpdateTxnTextAlertsAvailable(activity)) {
            if (displayConfig != null && displayConfig.updateTxnTextAlerts != null) {
                transactionAlertSwitch.setVisibility(View.GONE);
                transactionAlertImageView.setVisibility(View.VISIBLE);
                // This is the only place the row gets a click listener, so the
                // transactionTextAlertLayout case in onClick runs only when
                // displayConfig.updateTxnTextAlerts is non-null.
                transactionAlertLayout.setOnClickListener(this);
            } else {
                footerTextView.setVisibility(View.GONE);
                transactionAlertLayout.setVisibility(View.GONE);
            }
        }

        if (!AppPreferences.isReplaceCardAvailable(activity)) {
            if (displayConfig == null || displayConfig.replaceCard == null)
                replaceCardLayout.setVisibility(View.GONE);
        }

        if (!AppPreferences.isActivateCardAvailable(activity)) {
            if (displayConfig == null || displayConfig.activateCard == null)
                activateCardLayout.setVisibility(View.GONE);
        }

        if (!AppPreferences.isCardToAccountTransferAvailable(activity)) {
            if (displayConfig == null || displayConfig.cardToAccountTransfer == null)
                moveMoneyLayout.setVisibility(View.GONE);
        }
    }

    private void bindCardState() {
        // The config is read once per view creation; displayConfig is not assigned anywhere else.
        displayConfig = AppPreferences.getCardProcessorDisplayConfig(activity);
        refreshCardStatus();
        // The listener is attached after refreshCardStatus sets the switch from cardDetails, so
        // that initial setChecked does not send an update to the server.
        transactionAlertSwitch.setOnCheckedChangeListener(this);
        // Resets the guard so each newly created view starts with the block row tappable.
        actionInProgress = false;
    }

    /**
     * With no card details, nothing changes, including the switch and cardLastFour.
     */
    private void refreshCardStatus() {
        if (GarrevexApplication.cardDetails != null) {
            cardLastFour = GarrevexApplication.cardDetails.cardLastFour;
            // CARD_WARM is treated as the blocked state, so the row offers unblocking; any other
            // status code offers blocking. cardStatusCode must be non-null because equals is
            // called on it.
            if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WARM.toString())) {
                blockUnblockTextView.setText(getString(R.string.unblock_card));
                blockUnblockImageView.setImageResource(R.drawable.card_status_active);
            } else {
                blockUnblockTextView.setText(getString(R.string.block_card));
                blockUnblockImageView.setImageResource(R.drawable.card_status_inactive);
            }
            transactionAlertSwitch.setChecked(GarrevexApplication.cardDetails.transactionAlerts);
        }
    }

    /**
     * Registers this fragment as the click listener for each action row except the transaction
     * alert row, which updateActionVisibility wires only when a message replaces it.
     */
    private void bindViews(View view) {
        blockUnblockTextView = view.findViewById(R.id.blockUnBlockText);
        blockUnblockImageView = view.findViewById(R.id.blockUnBlockImage);
        transactionAlertSwitch = view.findViewById(R.id.transactionTextAlertSwitch);
        transactionAlertImageView = view.findViewById(R.id.transactionTextAlertImage);
        freezeUnfreezeLayout = view.findViewById(R.id.freezeUnfreezeLayout);
        freezeUnfreezeLayout.setOnClickListener(this);
        resetPinLayout = view.findViewById(R.id.resetPinLayout);
        resetPinLayout.setOnClickListener(this);
        transactionAlertLayout = view.findViewById(R.id.transactionTextAlertLayout);
        replaceCardLayout = view.findViewById(R.id.replaceYourCardLayout);
        replaceCardLayout.setOnClickListener(this);
        activateCardLayout = view.findViewById(R.id.activateYourCardLayout);
        activateCardLayout.setOnClickListener(this);
        moveMoneyLayout = view.findViewById(R.id.moveMoneyLayout);
        moveMoneyLayout.setOnClickListener(this);
        //show move money option only if it is enabled
        moveMoneyLayout.setVisibility(GarrevexApplication.moveMoneyEnabled ? View.VISIBLE : View.GONE);
        footerTextView = view.findViewById(R.id.footerText);
    }

    @Override
    public void onClick(View view) {
        // Stays null on the block dialog path and for unknown ids; only a non-null intent triggers
        // the slide transition at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.activateYourCardLayout:
                if (displayConfig == null || displayConfig.activateCard == null) {
                    intent = new Intent(activity, ValidateCardholderActivity.class);
                    intent.putExtra("ACCOUNT_LIST", "MANAGE_CARD");
                    intent.putExtra("CARD_ACCOUNT_ID", "-1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Started from the fragment, so request code 17 comes back to this fragment's
                    // onActivityResult, where an ERROR extra is shown.
                    startActivityForResult(intent, 17);
                } else {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.activate_card_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.activate_card_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.activateCard.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.activateCard.spanish);
                    activity.startActivity(intent);
                }
                break;
            case R.id.freezeUnfreezeLayout: {
                // Ignores taps while a confirmation is pending, and when no card is loaded,
                // because the status check below needs cardDetails.
                if (actionInProgress || GarrevexApplication.cardDetails == null) break;
                actionInProgress = true;
                // Read at tap time from the stored status, not from the label; CARD_WARM means the
                // card is currently blocked.
                final boolean isBlocked = GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WARM.toString());
                if (displayConfig == null || displayConfig.blockUnblock == null) {
                    String message = getString(R.string.block_confirm_msg);
                    String action = getString(R.string.block_yes);
                    if (isBlocked) { //card is in Block state currently so go for unblock
                        message = getString(R.string.unblock_confirm_msg);
                        action = getString(R.string.unblock_yes);
                    }
                    String cancelBtnText = getString(R.string.logout_cancel_label);
                    // The confirm button is green when unblocking and uses the sign-out colour
                    // when blocking.
                    AlertDialogHelper.showConfirmationDialog(activity, "", message, cancelBtnText, action, ContextCompat.getColor(activity, R.color.popup_cancel),
                            ContextCompat.getColor(activity, isBlocked ? R.color.popup_green : R.color.popup_sign_out), false,
                            new ActionListener() {
                                @Override
                                public void onConfirm() {
                                    // Connectivity is checked again at confirm time, since the
                                    // state can change while the dialog is open.
                                    if (AppUtils.isNetworkAvailable(activity)) {
                                        if (isBlocked) { //request for unblock
                                            unblockCard();
                                        } else { //request for block
                                            blockCard();
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.displayResult(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                                    }
                                    // Released once the request is queued; the response handlers
                                    // never touch this flag.
                                    actionInProgress = false;
                                }

                                @Override
                                public void onCancel() {
                                    actionInProgress = false;
                                }
                            });
                } else {
                    // Only the coloured title depends on the current state; the black title and
                    // both message texts are the same for blocking and unblocking.
                    int coloredTitleId = R.string.block_card_colored_title;
                    if (isBlocked) {
                        coloredTitleId = R.string.unblock_card_colored_title;
                    }
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", coloredTitleId);
                    intent.putExtra("BLACK_TITLE", R.string.block_unblock_card_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.blockUnblock.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.blockUnblock.spanish);
                    activity.startActivity(intent);
                    // No dialog callback follows this path, so the guard is released right after
                    // the message screen is launched.
                    actionInProgress = false;
                }
                break;
            }
            case R.id.moveMoneyLayout:
                if (displayConfig == null || displayConfig.cardToAccountTransfer == null) {
                    intent = new Intent(activity, MoveMoneyHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Started through the activity, so the result for code 25 goes to the host
                    // activity, not to this fragment's onActivityResult, which handles only 17.
                    activity.startActivityForResult(intent, 25);
                } else {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.move_money_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.move_money_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.cardToAccountTransfer.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.cardToAccountTransfer.spanish);
                    activity.startActivity(intent);
                }
                break;
            case R.id.replaceYourCardLayout:
                if (displayConfig == null || displayConfig.replaceCard == null) {
                    intent = new Intent(activity, CardReplacementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Started without a request code, so no result comes back to this screen.
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.replace_card_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.replace_card_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.replaceCard.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.replaceCard.spanish);
                    activity.startActivity(intent);
                }
                break;
            case R.id.resetPinLayout:
                if (displayConfig == null || displayConfig.resetPIN == null) {
                    intent = new Intent(activity, VerifyPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Like move money, the result for code 15 goes to the host activity rather
                    // than to this fragment.
                    activity.startActivityForResult(intent, 15);
                } else {
                    intent = new Intent(activity, DisplayMessageActivity.class);
                    intent.putExtra("COLORED_TITLE", R.string.reset_pin_colored_title);
                    intent.putExtra("BLACK_TITLE", R.string.reset_pin_black_title);
                    intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.resetPIN.english);
                    intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.resetPIN.spanish);
                    activity.startActivity(intent);
                }
                break;
            case R.id.transactionTextAlertLayout: {
                intent = new Intent(activity, DisplayMessageActivity.class);
                intent.putExtra("COLORED_TITLE", R.string.set_alert_preference_colored_title);
                intent.putExtra("BLACK_TITLE", R.string.set_alert_preference_black_title);
                // displayConfig.updateTxnTextAlerts is non-null here, because this row gets a
                // click listener only in that case.
                intent.putExtra("DISPLAY_MESSAGE_EN", displayConfig.updateTxnTextAlerts.english);
                intent.putExtra("DISPLAY_MESSAGE_ES", displayConfig.updateTxnTextAlerts.spanish);
                activity.startActivity(intent);
                break;
            }
        }
        // Applies the slide animation to whichever launch just happened; the block dialog path
        // leaves intent null and gets none.
        if (intent != null) {
            slideInTransition(activity);
        }
    }

    /**
     * Sends the block request asynchronously; both callback paths dismiss the loading dialog
     * before doing anything else.
     */
    private void blockCard() {
        LoadingDialog.show(activity);
        // Dereferences cardDetails without a check. It is only reached from the confirm dialog,
        // which the click path opens only when a current card exists.
        ApiClient.getInstance().createService(MutatingApi.class).blockCard(GarrevexApplication.cardDetails.cardId,
                        GarrevexApplication.cardDetails.cardLastFour, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<BlockCardResponse>() {
                    @Override
                    public void onResponse(Call<BlockCardResponse> call, Response<BlockCardResponse> response) {
                        LoadingDialog.dismiss();
                        // A non-2xx HTTP response shows the same failure as a failed request.
                        if (response.isSuccessful()) {
                            // Only a 2xx reply reaches here; handleBlockResponse reads status from
                            // the body directly.
                            handleBlockResponse(response.body());
                        } else showNetworkError();
                    }

                    @Override
                    public void onFailure(Call<BlockCardResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showNetworkError();
                    }
                });
    }

    /**
     * Checks success first, then matches status.code case-insensitively against session expired,
     * maintenance and invalid action, and falls back to the server's own message. status.code is
     * read only when success is false, so failed replies must carry a code.
     */
    private void handleBlockResponse(BlockCardResponse response) {
        if (response.status.success) {
            // Block successful, update the UI
            if (GarrevexApplication.cardDetails != null)
                GarrevexApplication.cardDetails.cardStatusCode = Types.CardStatus.CARD_WARM.toString();
            refreshCardStatus();
            if (listener != null) {
                // Asks the host to refresh before the success message is shown.
                listener.refresh();
                listener.displayResult(getString(R.string.msg_block_successful), Types.MessageLevel.INFORMATION);
            }
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
            // Session expired, redirect to the login screen
            redirectToLogin();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
            // Under maintenance, show the maintenance dialog
            showMaintenanceDialog();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.INVALID_ACTION.toString())) {
            // no active card found
            if (listener != null) {
                listener.displayResult(getString(R.string.msg_no_active_card), Types.MessageLevel.ERROR);
            }
        } else {
            // Some failure reported by the server
            if (!response.status.success && !TextUtils.isEmpty(response.status.message)) {
                if (listener != null) {
                    listener.displayResult(response.status.message, Types.MessageLevel.ERROR);
                }
            }
        }
    }

    /**
     * Mirrors blockCard with the unblock endpoint, passing the same card id, last four digits,
     * session id and site; replies go to handleUnblockResponse.
     */
    private void unblockCard() {
        LoadingDialog.show(activity);
        ApiClient.getInstance().createService(MutatingApi.class).unblockCard(GarrevexApplication.cardDetails.cardId, GarrevexApplication.cardDetails.cardLastFour,
                        AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<BlockCardResponse>() {
                    @Override
                    public void onResponse(Call<BlockCardResponse> call, Response<BlockCardResponse> response) {
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            handleUnblockResponse(response.body());
                        } else showNetworkError();
                    }

                    @Override
                    public void onFailure(Call<BlockCardResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showNetworkError();
                    }
                });
    }

    /**
     * Same branch order as handleBlockResponse, except that success sets the status to
     * CARD_ACTIVE, which refreshCardStatus shows as offering to block again.
     */
    private void handleUnblockResponse(BlockCardResponse response) {
        if (response.status.success) {
            // Unblocked successfully, update the UI
            if (GarrevexApplication.cardDetails != null)
                GarrevexApplication.cardDetails.cardStatusCode = Types.CardStatus.CARD_ACTIVE.toString();
            refreshCardStatus();
            if (listener != null) {
                listener.refresh();
                listener.displayResult(getString(R.string.msg_unblock_successful), Types.MessageLevel.INFORMATION);
            }
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
            //session expired, navigate user to login screen
            redirectToLogin();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
            //under maintenance, show the maintenance dialog
            showMaintenanceDialog();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.INVALID_ACTION.toString())) {
            //no active card found
            if (listener != null) {
                listener.displayResult(getString(R.string.msg_no_active_card), Types.MessageLevel.ERROR);
            }
        } else {
            // some failure reported by the server
            if (!response.status.success && !TextUtils.isEmpty(response.status.message)) {
                if (listener != null) {
                    listener.displayResult(response.status.message, Types.MessageLevel.ERROR);
                }
            }
        }
    }

    /**
     * Sends only the transaction alert flag, with fixed false values on either side of it;
     * cardLastFour is the value copied by refreshCardStatus.
     */
    private void updateTransactionAlerts(final boolean enabled) {
        LoadingDialog.show(activity);
        ApiClient.getInstance().createService(MutatingApi.class).updateAlertPreference(cardLastFour, false,
                        enabled, false, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<UpdateAlertPreferenceResponse>() {
                    @Override
                    public void onResponse(Call<UpdateAlertPreferenceResponse> call, Response<UpdateAlertPreferenceResponse> response) {
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            handleAlertPreferenceResponse(response.body(), enabled);
                        } else {
                            // Handled as a failed request: the switch goes back to its old value.
                            suppressCheckChange = true;
                            // The user has already moved the switch, so !enabled restores the
                            // previous value; the flag makes onCheckedChanged skip this
                            // programmatic change instead of sending another request.
                            transactionAlertSwitch.setChecked(!enabled);
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateAlertPreferenceResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        suppressCheckChange = true;
                        // Same revert as a non-2xx reply: a user who turned alerts on (enabled
                        // true) sees the switch return to off.
                        transactionAlertSwitch.setChecked(!enabled);
                        showNetworkError();
                    }
                });
    }

    /**
     * Unlike the block handlers, this one accepts a missing body or status. Reverts flip the
     * switch's current state, which equals !enabled as long as the switch has not moved since the
     * request.
     */
    private void handleAlertPreferenceResponse(UpdateAlertPreferenceResponse response, boolean enabled) {
        if (response == null || response.status == null) {
            suppressCheckChange = true;
            // Flips whatever the switch currently shows, and sets the flag first so the change is
            // not sent.
            transactionAlertSwitch.setChecked(!transactionAlertSwitch.isChecked());
            if (listener != null) {
                listener.displayResult(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        } else {
            if (response.status.success) {
                if (GarrevexApplication.cardDetails != null) {
                    // Stores the switch state rather than enabled; the two match unless the switch
                    // changed while the request ran.
                    GarrevexApplication.cardDetails.transactionAlerts = transactionAlertSwitch.isChecked();
                }
                if (enabled) {
                    if (listener != null) {
                        listener.displayResult(getString(R.string.msg_alert_preference_enabled), Types.MessageLevel.INFORMATION);
                    }
                } else {
                    if (listener != null) {
                        listener.displayResult(getString(R.string.msg_alert_preference_disabled), Types.MessageLevel.INFORMATION);
                    }
                }
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                //revert the toggle
                suppressCheckChange = true;
                transactionAlertSwitch.setChecked(!transactionAlertSwitch.isChecked());
                showMaintenanceDialog();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.INVALID_ACTION.toString())) {
                // not able to find any active card
                //revert the toggle
                suppressCheckChange = true;
                transactionAlertSwitch.setChecked(!transactionAlertSwitch.isChecked());
                if (listener != null) {
                    listener.displayResult(getString(R.string.msg_no_active_card), Types.MessageLevel.ERROR);
                }
            } else if (!TextUtils.isEmpty(response.status.message)) {
                // Session expiry is detected only when a message is present, and a message
                // starting with the given text also counts as expiry. The switch is not reverted
                // here, because the screen is replaced by login.
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()) || response.status.message.startsWith("No user in session")) {
                    redirectToLogin();
                } else {
                    //something went wrong at server side
                    suppressCheckChange = true;
                    transactionAlertSwitch.setChecked(!transactionAlertSwitch.isChecked());
                    if (listener != null) {
                        listener.displayResult(getString(R.string.msg_alert_preference_failure), Types.MessageLevel.ERROR);
                    }
                }
            } else {
                // Covers any other failure without a message, including a session-expired code
                // with an empty message, which shows the unknown error instead of redirecting.
                suppressCheckChange = true;
                transactionAlertSwitch.setChecked(!transactionAlertSwitch.isChecked());
                if (listener != null) {
                    listener.displayResult(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
                }
            }
        }
    }

    /**
     * Checks connectivity again to choose between the no-connection text and a general failure
     * text; without a listener, it does nothing.
     */
    private void showNetworkError() {
        if (listener == null) return;
        if (!AppUtils.isNetworkAvailable(activity)) {
            listener.displayResult(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        } else {
            listener.displayResult(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("ERROR"))) {
                        //cardholder validation returned an error
                        if (listener != null) {
                            listener.displayResult(data.getStringExtra("ERROR"), Types.MessageLevel.ERROR);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Consumes the flag set just before a programmatic revert, so that one callback is skipped
        // and the flag is cleared for the next user toggle.
        if (suppressCheckChange) {
            suppressCheckChange = false;
            return;
        }
        if (AppUtils.isNetworkAvailable(activity)) {
            updateTransactionAlerts(isChecked);
        } else {
            transactionAlertSwitch.setChecked(!isChecked);
            if (listener != null) {
                listener.displayResult(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        }
    }
}
