/*
 * Shows card transactions under sticky date headers. ItemAdapter supplies the items through
 * getItem. Each row shows a description, a signed dollar amount colored for credit or debit, a
 * time and a status. getHeaderId turns a row's date into millis, and the sticky headers library
 * draws one header for each run of adjacent rows with equal ids. Rows and headers each have their
 * own holder class, inflated from the parent's context.
 */
package com.garrevex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.adapter.ItemAdapter;
import com.garrevex.model.CardTransaction;
import com.garrevex.util.DateUtils;
import com.garrevex.util.Types;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Lists card transactions with a date header above each run of rows that share a date.
 */
public class TransactionAdapter extends ItemAdapter implements StickyRecyclerHeadersAdapter {
    /**
     * Used to resolve colors and status strings while binding rows.
     */
    private final Context context;
    /**
     * Each row stores its position as the tag of rootLayout, and this listener reads that tag back
     * and refreshes the whole list on each tap.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rootLayout) {
                Integer itemIndex = (Integer) v.getTag();
                if (itemIndex != null) {
                    notifyDataSetChanged();
                    CardTransaction transaction = (CardTransaction) getItem(itemIndex);
                }
            }
        }
    };

    public TransactionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_row, parent, false);
        return new TransactionViewHolder(view);
    }

    /**
     * Binds one row; nothing is set when getItem gives null for the position.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TransactionViewHolder holder = (TransactionViewHolder) viewHolder;
        int color;
        CardTransaction transaction = (CardTransaction) getItem(position);
        if (transaction != null) {
            holder.itemView.setTag(transaction);
            // Prefers the merchant name, then the description plus " - " and the detail when a
            // detail exists, else blank. For example, "Refund" and "Order 7" give "Refund - Order
            // 7".
            if (!TextUtils.isEmpty(transaction.merchantName)) {
                holder.descriptionText.setText(transaction.merchantName);
            } else if (!TextUtils.isEmpty(transaction.transactionDescription)) {
                holder.descriptionText.setText(transaction.transactionDescription + (!TextUtils.isEmpty(transaction.transactionDetail) ? " - " + transaction.transactionDetail : ""));
            } else {
                holder.descriptionText.setText("");
            }

            // Prefixes a sign and a dollar mark. A credit with amount "12.50" becomes "+$12.50" in
            // the credit color, and any other indicator gives "-$12.50" in the withdraw color. An
            // empty amount leaves only "+$" or "-$".
            String balance = "-";
            if (transaction.debitCreditIndicator.equals(Types.Category.C.toString())) {
                balance = "+";
                holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.activity_credit_text_color));
            } else {
                holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.activity_withdraw_text_color));
            }
            balance += "$";
            balance += !TextUtils.isEmpty(transaction.transactionAmount) ? transaction.transactionAmount : "";
            holder.amountText.setText(balance);

            // Converts the stored time from the pattern HH:mm:ss to hh:mm a; an empty time shows
            // blank.
            String time = !TextUtils.isEmpty(transaction.transactionTime) ? DateUtils.reformatDate("HH:mm:ss", transaction.transactionTime, "hh:mm a") : "";
            holder.timeText.setText(time);

            String status = !TextUtils.isEmpty(transaction.transactionStatus) ? transaction.transactionStatus : "";
            // A status of "c" in either case shows as completed in the completed color. Any other
            // non-empty status shows as pending in the pending color.
            if (!TextUtils.isEmpty(status)) {
                String statusText = transaction.transactionStatus.equalsIgnoreCase("c") ? context.getString(R.string.card_activity_status_completed) : context.getString(R.string.card_activity_status_pending);
                color = transaction.transactionStatus.equalsIgnoreCase("c") ? R.color.activity_status_completed : R.color.activity_status_pending;

                holder.categoryText.setTextColor(ContextCompat.getColor(context, color));
                holder.categoryText.setText(statusText);
            }

            // The position goes on rootLayout for the click listener, while the transaction itself
            // is the tag of itemView.
            holder.rootLayout.setTag(position);
            holder.rootLayout.setOnClickListener(rowClickListener);
        }
    }

    // Header id: the transaction date in millis, so rows of one date share a header
    @Override
    public long getHeaderId(int position) {
        // The library groups adjacent rows with equal ids, so rows with no item or no date all
        // return 0 and share one header.
        CardTransaction transaction = (CardTransaction) getItem(position);
        if (transaction != null) return parseTransactionDate(transaction);
        return 0;
    }

    // Creates the date header view
    @Override
    public TransactionHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_header, parent, false);
        return new TransactionHeaderViewHolder(view);
    }

    // Binds the date header view
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header is bound from the row at the given position, so it shows that row's date
        // through DateUtils.getOrdinalDate. An empty date gives a blank header.
        CardTransaction transaction = (CardTransaction) getItem(position);
        if (transaction != null) {
            ((TransactionHeaderViewHolder) viewHolder).dateText.setText(!TextUtils.isEmpty(transaction.transactionDate) ? DateUtils.getOrdinalDate("MM/dd/yyyy", transaction.transactionDate) : "");
        }
    }

    /**
     * Dates are parsed month first, as the header shows them. An empty date gives 0.
     */
    private static long parseTransactionDate(CardTransaction transaction) {
        // parseToMillis takes the date text first and the pattern second, the reverse order of
        // reformatDate and getOrdinalDate.
        return !TextUtils.isEmpty(transaction.transactionDate) ? DateUtils.parseToMillis(transaction.transactionDate, "MM/dd/yyyy") : 0;
    }

    /**
     * Holds a row's text views; rootLayout is the view that takes taps and carries the position
     * tag.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootLayout;
        private final TextView descriptionText;
        private final TextView timeText;
        private final TextView amountText;
        private final TextView categoryText;

        TransactionViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            descriptionText = itemView.findViewById(R.id.activityDescriptionText);
            timeText = itemView.findViewById(R.id.timeText);
            categoryText = itemView.findViewById(R.id.categoryText);
            amountText = itemView.findViewById(R.id.amountText);
        }
    }

    /**
     * Holds the single date label of a header.
     */
    class TransactionHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;

        TransactionHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
        }
    }
}
