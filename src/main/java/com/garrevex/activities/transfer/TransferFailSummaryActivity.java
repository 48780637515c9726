package com.garrevex.activities.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * Shown after a failed transfer. Back is ignored, so the button is the only exit, and it always
 * returns RESULT_OK.
 */
public class TransferFailSummaryActivity extends BaseActivity {

	private TextView coloredTitleText;
	private TextView blackTitleText;
	private TextView subTitleText;
	private ImageView iconImage;
	private Button goBackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_transfer_fail_summary);
		
		setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
		
		bindViews();
		
		// Update the data
		populateViews();
	}

	/**
	 * Populates the views
	 */
	private void populateViews() {
		// Get the error type based on which the messages are to be shown
		int errorType = getIntent().getIntExtra("ERROR_TYPE", 0);
		
		String coloredTitle = getString(R.string.transfer_failure_colored_title);
		String blackTitle = getString(R.string.transfer_failure_black_title);
		String failureMessage = getString(R.string.transfer_failure_generic_message);
		String failureAction = getString(R.string.idology_failure_error_action);
		
		// Update the messages and the action based on the type of error
		switch (errorType) {
			// Only error type 1027 replaces the generic message. Any other value, including the
			// default 0 when ERROR_TYPE is absent, keeps the generic one. The titles, icon and
			// button label never change.
			case 1027:
				// Update the error message
				failureMessage = getString(R.string.transfer_failure_limit_exceeded);
				break;
		}
		
		// Populate the views
		coloredTitleText.setText(coloredTitle);
		blackTitleText.setText(blackTitle);		
		subTitleText.setText(failureMessage);
		iconImage.setImageResource(R.drawable.push_to_card_failure);
		goBackButton.setText(failureAction);
	}
	
	/**
	 * Binds the views
	 */
	private void bindViews() {
		coloredTitleText = findViewById(R.id.coloredTitleText);
		blackTitleText = findViewById(R.id.blackTitleText);
		View separatorView = findViewById(R.id.separatorView);

		// Set the color of the colored label and separator to fail color
		coloredTitleText.setTextColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
		// The title and separator take the error color here, once, rather than in populateViews.
		separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
		
		iconImage = findViewById(R.id.icon);
		subTitleText = findViewById(R.id.subTitleText);
		goBackButton = findViewById(R.id.goBackBtn);
		
		// Set click listener for the button
		goBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Return to the calling activity with the result
		        setResult(RESULT_OK);
				
				finish();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
}
