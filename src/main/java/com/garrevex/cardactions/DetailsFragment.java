/*
 * Fills the card details screen once in onCreateView. bindViews looks up the views, then
 * populateDetails copies the name, balance, masked card number, expiry, status, and account and
 * routing numbers from the shared cardDetails that the dashboard's load stored. updateStatus is
 * public, so a holder of this fragment can refresh only the status label after that shared value
 * changes.
 */
package com.garrevex.cardactions;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

/**
 * Card details screen, filled once at view creation from the shared
 * GarrevexApplication.cardDetails. If that is null, only the name shows, set to the user's name.
 */
public class DetailsFragment extends CardBaseFragment {

    private TextView cardBalanceText, nameText, cardNumberText, goodThroughText, statusText,
            accountNumberText, routingNumberText;
    private LinearLayout cardNumberLayout, goodThroughLayout, accountDetailsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        bindViews(rootView);
        populateDetails();
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void populateDetails() {
        // The profile name is set first and is kept when nameOnCard is empty.
        nameText.setText(CommonUtils.getUserFullName(activity));

        if (GarrevexApplication.cardDetails != null) {
            if (!TextUtils.isEmpty(GarrevexApplication.cardDetails.nameOnCard))
                nameText.setText(CommonUtils.toTitleCase(GarrevexApplication.cardDetails.nameOnCard));
            cardBalanceText.setText(CommonUtils.formatCurrency(GarrevexApplication.cardDetails.balance.value, 2));
            String accountNumber = GarrevexApplication.cardDetails.accountNumber;
            // A card waiting for activation hides its number and expiry rows, but their text is
            // still set below.
            if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WAITING_FOR_ACTIVATION.toString())) {
                cardNumberLayout.setVisibility(View.GONE);
                goodThroughLayout.setVisibility(View.GONE);
            } else {
                cardNumberLayout.setVisibility(View.VISIBLE);
                goodThroughLayout.setVisibility(View.VISIBLE);
            }
            // Only the last four digits are shown. For example, a last four of "1234" displays as
            // "XXXX XXXX XXXX 1234". The lint suppression covers this concatenation.
            cardNumberText.setText("XXXX XXXX XXXX " + GarrevexApplication.cardDetails.cardLastFour);
            goodThroughText.setText(GarrevexApplication.cardDetails.expirationDate);
            updateStatus();
            accountNumberText.setText(accountNumber);
            routingNumberText.setText(GarrevexApplication.cardDetails.routingNumber);

            // The account and routing rows show only when direct deposit is enabled. This method
            // never hides them.
            if (AppPreferences.isDirectDepositEnabled(activity)) accountDetailsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateStatus() {
        if (GarrevexApplication.cardDetails != null) {
            // The raw code is set first, so an unknown status keeps its code as the label on the
            // blocked background.
            statusText.setText(GarrevexApplication.cardDetails.cardStatusCode);
            if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_ACTIVE.toString())) {
                statusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.activate_card_bg_color));
                // The known codes replace the raw code with a localized label and a matching
                // background color.
                statusText.setText(getString(R.string.status_active));
            } else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WAITING_FOR_ACTIVATION.toString())) {
                statusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_not_activated_bg_color));
                statusText.setText(getString(R.string.status_waiting_for_activation));
            } else {
                statusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_block_bg_color));
                if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_WARM.toString()))
                    statusText.setText(getString(R.string.status_warm));
                else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_CLOSED.toString()))
                    statusText.setText(getString(R.string.status_closed));
                else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_COMPROMISED.toString()))
                    statusText.setText(getString(R.string.status_compromised));
                else if (GarrevexApplication.cardDetails.cardStatusCode.equals(Types.CardStatus.CARD_HOT.toString()))
                    statusText.setText(getString(R.string.status_hot));
            }
        }
    }

    private void bindViews(View rootView) {
        cardBalanceText = rootView.findViewById(R.id.cardBalanceText);
        nameText = rootView.findViewById(R.id.nameText);
        cardNumberLayout = rootView.findViewById(R.id.cardNumberLayout);
        cardNumberText = rootView.findViewById(R.id.cardNumberText);
        goodThroughLayout = rootView.findViewById(R.id.goodThroughLayout);
        goodThroughText = rootView.findViewById(R.id.goodThroughText);
        statusText = rootView.findViewById(R.id.statusText);
        accountNumberText = rootView.findViewById(R.id.accountNumberText);
        routingNumberText = rootView.findViewById(R.id.routingNumberText);
        accountDetailsLayout = rootView.findViewById(R.id.accountDetailsLayout);
    }
}
