/*
 * Draws one numbered step of the sign-up progress row. The current step and the login origin are
 * fixed when the holder is made, and the step index comes from the bind position.
 */
package com.garrevex.ui.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;

/**
 * One of the four sign-up steps: a step before the current one shows a tick, the current one is
 * highlighted, later ones are greyed. From login the last step is ordering the card.
 */
public class StepIndicatorViewHolder extends BaseViewHolder {
    private final int currentStep;
    private final boolean fromLogin;
    private final TextView stepNumberText;
    private final TextView stepTitleText;

    public StepIndicatorViewHolder(View itemView, int currentStep, boolean fromLogin) {
        super(itemView);
        this.currentStep = currentStep;
        this.fromLogin = fromLogin;
        stepNumberText = itemView.findViewById(R.id.stepNumberText);
        stepTitleText = itemView.findViewById(R.id.stepTitleText);
    }

    @Override
    public void bind(Object item, int position) {
        Context context = itemView.getContext();
        // Indexed by position, so positions 0 to 3 have titles and any later position gets an
        // empty title; only the fourth title depends on fromLogin.
        int[] titles = {R.string.registration_step_employer, R.string.registration_step_login,
                R.string.registration_step_card,
                fromLogin ? R.string.registration_step_order_card : R.string.registration_step_quick_access};
        stepTitleText.setText(position < titles.length ? context.getString(titles[position]) : "");

        int color;
        // With currentStep 2: positions 0 and 1 show a tick in the success colour, position 2
        // shows "3" in bold in the title colour, and position 3 shows "4" in the inactive colour.
        if (position < currentStep) {
            stepNumberText.setText("\u2713");
            color = R.color.transaction_success_color;
        } else {
            stepNumberText.setText(String.valueOf(position + 1));
            color = position == currentStep ? R.color.colored_bold_title : R.color.tab_inactive_color;
        }
        stepNumberText.setTextColor(ContextCompat.getColor(context, color));
        stepTitleText.setTextColor(ContextCompat.getColor(context, color));
        // The style is set on every bind, so a recycled holder drops the bold it had as an earlier
        // current step.
        stepTitleText.setTypeface(stepTitleText.getTypeface(), position == currentStep ? Typeface.BOLD : Typeface.NORMAL);
    }
}
