package com.garrevex.activities.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * Success screen after a transfer. Back is ignored, so Continue is the only exit, and it always
 * returns RESULT_OK. A missing amount extra reads as 0.
 */
public class TransferSummaryActivity extends BaseActivity {

	private TextView summaryMessageText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_transfer_summary);
		
		setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
		setTitles(
				getString(R.string.transfer_success_colored_title), 
				getString(R.string.transfer_success_black_title));
		
		bindViews();
		
		// Show summary message
		showSummaryMessage();
	}

	/**
	 * Shows the summary message
	 */
	private void showSummaryMessage() {
		// Get the amount
		long amount = getIntent().getLongExtra("amount", 0);
		
		// Set the message
		String message = String.format(getString(R.string.transfer_success_message), "$" + amount);
		
		summaryMessageText.setText(message);
	}
	
	/**
	 * Binds the views
	 */
	private void bindViews() {
		summaryMessageText = findViewById(R.id.summaryMessageText);
		
		// Set the continue button click handler
		findViewById(R.id.continueBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Send the result to the calling activity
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
