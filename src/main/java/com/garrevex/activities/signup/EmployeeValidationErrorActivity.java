package com.garrevex.activities.signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * EmployeeValidationErrorActivity
 * <p>
 * Error screen that displays a context-specific error message; the action button
 * leaves the flow.
 * <p>
 * Error scenarios handled via the {@code DENY_REASON_CODE} extra:
 * <ul>
 *   <li>{@code CONNECTION_ERROR} – connection error.</li>
 *   <li>{@code INACTIVE_EMPLOYEE} – employee is inactive.</li>
 *   <li>{@code APP_ENROLLMENT_UNAVAILABLE} – enrollment is unavailable.</li>
 * </ul>
 * <p>
 * Layout contains:
 * <ul>
 *   <li><b>errorImage</b> (ImageView) – illustrative error graphic.</li>
 *   <li><b>coloredTitleText</b> (TextView) – heading, color varies by error type.</li>
 *   <li><b>blackTitleText</b> (TextView) – title in black.</li>
 *   <li><b>separatorView</b> (View) – separator, color varies by error type.</li>
 *   <li><b>subTitleText</b> (TextView) – descriptive subtitle text.</li>
 *   <li><b>actionButton</b> (Button) – leaves the flow for all error types.</li>
 * </ul>
 */
public class EmployeeValidationErrorActivity extends BaseActivity implements View.OnClickListener {

    private TextView coloredTitleView, blackTitleView, subTitleView;
    private Button actionButton;
    private View separatorView;
    private ImageView errorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_validation_error);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        populateViews();
        // This must run after populateViews because it overwrites the default texts, colours and
        // image. In the reverse order the reason-specific content would be replaced by the
        // defaults.
        applyDenyReason();
    }

    /**
     * Initializes view references.
     */
    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleView = findViewById(R.id.subTitleText);
        errorImage = findViewById(R.id.errorImage);
        actionButton = findViewById(R.id.actionButton);
    }

    /**
     * Populates UI content and sets click listeners.
     */
    private void populateViews() {
        coloredTitleView.setText(getString(R.string.employee_validation_error_colored_title));
        // Both the title and the separator default to locked_text_color. Only
        // APP_ENROLLMENT_UNAVAILABLE resets them, and the other reasons keep these colours.
        coloredTitleView.setTextColor(ContextCompat.getColor(activity, R.color.locked_text_color));
        blackTitleView.setText(getString(R.string.employee_validation_error_black_title));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.locked_text_color));
        
        // Set customer support email in subtitle
        String customerSupportEmail = getIntent().getStringExtra("CUSTOMER_SUPPORT_EMAIL");
        // The support email from the intent fills the default subtitle template.
        String subtitle = String.format(
                getString(R.string.employee_validation_error_subtitle),
                customerSupportEmail
        );
        subTitleView.setText(subtitle);
        
        // This default label stays for every reason except APP_ENROLLMENT_UNAVAILABLE.
        actionButton.setText(getString(R.string.employee_validation_error_action));
        actionButton.setOnClickListener(this);
    }

    /**
     * Applies deny reason specific customizations if applicable.
     */
    private void applyDenyReason() {
        // A null, empty or unrecognised code leaves the generic screen from populateViews
        // unchanged.
        String denyReasonCode = getIntent().getStringExtra("DENY_REASON_CODE");

        if (!TextUtils.isEmpty(denyReasonCode)) {
            if (DenyReason.CONNECTION_ERROR.equals(denyReasonCode)) {
                coloredTitleView.setText(getString(R.string.employee_validation_connection_error_colored_title));
                blackTitleView.setText(getString(R.string.employee_validation_connection_error_black_title));
                // The connection-error subtitle replaces the support-email text entirely. The
                // colours stay at their defaults.
                subTitleView.setText(getString(R.string.employee_validation_connection_error_subtitle));
                errorImage.setImageResource(R.drawable.connection_error);
            } else if (DenyReason.INACTIVE_EMPLOYEE.equals(denyReasonCode)) {
                coloredTitleView.setText(getString(R.string.employee_validation_inactive_colored_title));
                blackTitleView.setText(getString(R.string.employee_validation_inactive_black_title));
                // Inactive employees get their own template, filled with the same support email
                // extra.
                String customerSupportEmail = getIntent().getStringExtra("CUSTOMER_SUPPORT_EMAIL");
                String subtitle = String.format(
                        getString(R.string.employee_validation_inactive_subtitle),
                        customerSupportEmail
                );
                subTitleView.setText(subtitle);
                errorImage.setImageResource(R.drawable.employee_profile_error);
            } else if (DenyReason.APP_ENROLLMENT_UNAVAILABLE.equals(denyReasonCode)) {
                coloredTitleView.setText(getString(R.string.enrollment_unavailable_colored_title));
                // This is the only reason that changes the colours and the button label.
                coloredTitleView.setTextColor(ContextCompat.getColor(activity, R.color.colored_bold_title));
                blackTitleView.setText(getString(R.string.enrollment_unavailable_black_title));
                separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.separator));
                subTitleView.setText(getString(R.string.enrollment_unavailable_subtitle));
                actionButton.setText(getString(R.string.enrollment_unavailable_action));
                errorImage.setImageResource(R.drawable.enrollment_not_available);
            }
        }
    }

    /**
     * Codes are matched by exact, case-sensitive string equality against the DENY_REASON_CODE
     * extra.
     */
    private static class DenyReason {
        private static final String APP_ENROLLMENT_UNAVAILABLE = "APP_ENROLLMENT_UNAVAILABLE";
        private static final String CONNECTION_ERROR = "CONNECTION_ERROR";
        private static final String INACTIVE_EMPLOYEE = "INACTIVE_EMPLOYEE";
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.actionButton) {
            // Every reason leaves through redirectToLogin. Only the button label differs.
            redirectToLogin("");
        }
    }
}
