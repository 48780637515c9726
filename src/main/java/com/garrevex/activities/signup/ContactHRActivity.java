package com.garrevex.activities.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * ContactHRActivity
 * <p>
 * Opened from the "Yes" button of {@link AlreadyHaveCardActivity}; shows the
 * contact HR message.
 * <p>
 * Layout contains:
 * <ul>
 *   <li><b>coloredTitleText</b> (TextView) – colored title.</li>
 *   <li><b>blackTitleText</b> (TextView) – title in black.</li>
 *   <li><b>subTitleText</b> (TextView) – subtitle text.</li>
 *   <li><b>goBackBtn</b> (Button) – leaves this screen.</li>
 * </ul>
 */
public class ContactHRActivity extends BaseActivity implements View.OnClickListener {

    private TextView coloredTitleView, blackTitleView, subTitleView;
    Button goBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_hr);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        populateViews();
    }

    /**
     * Initializes view references.
     */
    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        subTitleView = findViewById(R.id.subTitleText);
        goBackButton = findViewById(R.id.goBackBtn);
    }

    /**
     * Populates UI content and sets click listeners.
     */
    private void populateViews() {
        coloredTitleView.setText(R.string.contact_hr_colored_title);
        blackTitleView.setText(R.string.contact_hr_black_title);
        subTitleView.setText(R.string.contact_hr_subtitle);

        // Only goBackBtn is registered with this listener, so onClick only ever sees that id.
        goBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.goBackBtn) {
            // The button leaves through redirectToLogin with an empty argument. It does not finish
            // back to AlreadyHaveCardActivity.
            redirectToLogin("");
        }
    }
}
