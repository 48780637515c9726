package com.garrevex.activities.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.Types.Choice;

/**
 * Picks checking or savings and passes it to EnterBankRoutingNumberActivity as ACCOUNT_TYPE.
 * Checking sends Choice.D and savings sends Choice.S.
 */
public class SelectBankAccountTypeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_bank_account_type);
		
		setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
		bindBackButton();
		setTitles(
				getString(R.string.select_account_type_colored_title), 
				getString(R.string.select_account_type_black_title), 
				getString(R.string.select_account_type_subtitle));
		
		// Set click listeners to the layout
		setupClickListeners();
	}
	
	/**
	 * Sets the click listeners to the layout 
	 */
	private void setupClickListeners() {
		findViewById(R.id.checkingLayout).setOnClickListener(this);
		findViewById(R.id.savingsLayout).setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the two layouts registered in setupClickListeners reach this method, so one of the
		// cases always sets ACCOUNT_TYPE.
		Intent intent = new Intent(activity, EnterBankRoutingNumberActivity.class);
		
		switch (v.getId()) {
			case R.id.checkingLayout:
				// Account type is checking
				intent.putExtra("ACCOUNT_TYPE", Choice.D.toString());
				break;
				
			case R.id.savingsLayout:
				// Account type is saving
				intent.putExtra("ACCOUNT_TYPE", Choice.S.toString());
				break;
		}
		
		startActivityForResult(intent, 16);	
		
		// Apply slide in animation
		applySlideInAnimation(activity);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Verify the request code
		if (requestCode == 16) {
			// Only RESULT_OK with data closes this screen, relaying IS_SUCCESS to
			// MoveMoneyHomeActivity under its request code 16. Otherwise the user stays here and
			// can pick again.
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Get the callback flag
				final boolean isSuccess = data.getBooleanExtra("IS_SUCCESS", false);
				
			    // Set the result
                Intent resultIntent = new Intent();                
                resultIntent.putExtra("IS_SUCCESS", isSuccess);
                
                // Return to caller with success result
                setResult(RESULT_OK, resultIntent);
				
                // Finish the activity
                finish();
			}
		}
	}
}
