package com.garrevex.activities.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.BankAccount;
import com.garrevex.model.BankAccountListResponse;
import com.garrevex.model.UnlinkAccountResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.ui.adapter.BankAccountAdapter;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.DividerItemDecoration;
import com.garrevex.util.Types.ApplicationStatus;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the card's linked bank accounts and starts the transfer, link, verify, details and unlink
 * flows. Child screens are started for a result under request codes 1, 16, 18 and 19.
 * onActivityResult maps each reply to a list refresh, an alert or finishing this screen.
 */
public class MoveMoneyHomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This list is never reassigned. Each fetch clears and refills this same instance, which is
	 * the one handed to the adapter in setupViews, and then notifies that adapter.
	 */
	private final ArrayList<Object> accountList;
	private final int defaultSelection;
	private BankAccountAdapter adapter;
	
	public MoveMoneyHomeActivity() {
		defaultSelection = 1;
		accountList = new ArrayList<Object>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_move_money_home);
		
		setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
		bindBackButton();
		setTitles(getString(R.string.move_money_colored_title), getString(R.string.move_money_black_title));

		// This must run before the first fetch, because handleAccountListResponse notifies the
		// adapter created here.
		setupViews();
		
		loadAccountsIfConnected();
	}

	/**
	 * Loads the accounts
	 */
	private void loadAccountsIfConnected() {
	    // Without a network an alert is shown. With a network but no card details loaded, nothing
	    // is fetched and nothing is shown.
	    if (AppUtils.isNetworkAvailable(activity)) {
	        if (GarrevexApplication.cardDetails != null) {
	            fetchBankAccounts();
	        }
	    } else {
	        showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
	    }
	}
	
	/**
	 * Fetches the linked bank accounts
	 */
	private void fetchBankAccounts() {
		// Show loading indicator
		LoadingDialog.show(activity);				
				
		// Make REST service call
		ApiClient.getInstance()
				.createService(ApiServices.QueryApi.class)
				.getLinkedAccounts(GarrevexApplication.cardDetails.cardId, 
						GarrevexApplication.cardDetails.cardLastFour, 
						AppPreferences.getSessionId(activity), 
						AppPreferences.getSite(activity)).enqueue(
								new Callback<BankAccountListResponse>() {
			
			// A non-2xx status only dismisses the loading dialog, and so does onFailure. The list
			// is left as it was and no alert is shown.
			@Override
			public void onResponse(
				Call<BankAccountListResponse> call, 
				Response<BankAccountListResponse> response) {
			    
			    // Hide the loading indicator 
	            LoadingDialog.dismiss();
	            
	            // Check if the request was successful
	            if (response.isSuccessful()) {
                    handleAccountListResponse(response.body());
	            }
			}

			@Override
			public void onFailure(Call<BankAccountListResponse> call, Throwable t) {
	            // Hide the loading indicator 
			    LoadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Handles the account fetch response
	 * 
	 * @param response
	 */
	private void handleAccountListResponse(BankAccountListResponse response) {
		// On success the list is rebuilt with approved accounts first and all others after, each
		// group keeping server order. For example, [A pending, B approved, C approved] becomes [B,
		// C, A]. A null or empty server list leaves the list empty.
		if (response.status.success) {		    
            // Clear the previous list 
		    accountList.clear();

            // Get the list of linked accounts
            final ArrayList<BankAccount> extFundAccountList = response.extFundAccountList;
            // Non-approved accounts are held back here and appended after the loop, so they sort
            // below the approved ones. The status match against APPROVED is exact and
            // case-sensitive.
            final ArrayList<Object> otherAccounts = new ArrayList<Object>();

            if (extFundAccountList != null && !extFundAccountList.isEmpty()) {
                for (BankAccount account : extFundAccountList) { 
                    if (ApplicationStatus.APPROVED.toString().equals(account.validationAccountStatus)) {
                        accountList.add(account);
                    }
                    else {
                        otherAccounts.add(account);
                    }
                }
                
                accountList.addAll(otherAccounts);
            }
            
            // Update the adapter
            adapter.notifyDataSetChanged();            
		}
		else {
			// Session expiry and maintenance are checked first. Any other failure shows the server
			// message only when it is non-empty; otherwise nothing is shown.
			if (response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
				// Redirect to login screen
				redirectToLogin();
			}
			else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
				// Show maintenance mode
				showMaintenanceDialog(false);
			}
			else if (!response.status.success && 
					!TextUtils.isEmpty(response.status.message)) {
				// General failure
				// Display the failure message
				showAlert(response.status.message, MessageLevel.ERROR);
			}
		}
	}
	
	/**
	 * Sets up the views
	 */
	private void setupViews() {
		// Set click listener on transfer to your bank
		findViewById(R.id.transferToYourBankLayout).setOnClickListener(this);
		
		// Set click listener to link new account
		findViewById(R.id.linkAccountLayout).setOnClickListener(this);
		
		// Get the reference to the list view
		RecyclerView moveMoneyListView = findViewById(R.id.accountListRecyclerView);
		
		// Create linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

		// Specify direction
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		// Set the layout manager
		moveMoneyListView.setLayoutManager(layoutManager);

		moveMoneyListView.addItemDecoration(new DividerItemDecoration(getResources()));
				
		// Initialize the adapter
		adapter = new BankAccountAdapter(activity, accountList, this, false);

		// Set the adapter
		moveMoneyListView.setAdapter(adapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// This stays null unless a branch starts another screen. The slide animation at the end
		// runs only in that case.
		Intent intent = null;

		switch (v.getId()) {
			// This needs a network and the card details. A balance of exactly 0.0 shows an
			// insufficient-balance notice instead of opening the transfer list.
			case R.id.transferToYourBankLayout:
				// Move money to your bank
				if (AppUtils.isNetworkAvailable(activity)) {
				    if (GarrevexApplication.cardDetails == null) {
				        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
				    }
				    // Check if he has sufficient amount to transfer to bank
				    else if (GarrevexApplication.cardDetails.balance.value == 0.0) {
				        // Show informational dialog with the reason for the transfer failure
                        AlertDialogHelper.showInformationDialog(
                                activity, 
                                "", 
                                getString(R.string.insufficient_balance), 
                                getString(R.string.OK_label), 
                                ContextCompat.getColor(activity, R.color.popup_ok), 
                                false, 
                                null);	                    
				    }
				    else {
	                    intent = new Intent(activity, BankAccountListActivity.class);
	                    // The whole current list, approved accounts first, is sent as a
	                    // Serializable extra. The reply comes back under request code 1.
	                    intent.putExtra("ACCOUNT_LIST", accountList);
	                    
	                    startActivityForResult(intent, 1);				        
				    }
				}
				else {
					showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR); 
				}
				break;
				
			case R.id.linkAccountLayout:
				// Link a new account
				if (AppUtils.isNetworkAvailable(activity)) {
					intent = new Intent(activity, SelectBankAccountTypeActivity.class);
					// Request 16 is answered by SelectBankAccountTypeActivity, which relays the
					// IS_SUCCESS flag from the linking flow.
					startActivityForResult(intent, 16);	
				}
				else {
					showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR); 
				}
				break;
				
			// For the row menu, ADDED or SUBMITTED accounts get a Verify option. Every other
			// status, including an empty one, gets Details. No screen starts here, so no animation
			// runs.
			case R.id.moreOptionsImageView:				
			    // Get the object associated with the button
			    if (v.getTag() != null && v.getTag() instanceof BankAccount) {
    		        BankAccount account = (BankAccount) v.getTag();

    		        if (account != null) {
    		            if (!TextUtils.isEmpty(account.validationAccountStatus) &&
    		                   (account.validationAccountStatus.equals(ApplicationStatus.ADDED.toString()) ||
    		                    account.validationAccountStatus.equals(ApplicationStatus.SUBMITTED.toString()))) {
                            showAccountOptions(account, true);
                        }
    		            else {
                            showAccountOptions(account, false);
                        }
    		        }
			    }
				break;				
				
			// Tapping the row follows the same status rule as the menu but opens the screen
			// directly. The returned intent then triggers the slide animation.
			case R.id.rootLayout:
                // Get the bank account object associated with the layout
                if (v.getTag() != null && v.getTag() instanceof BankAccount) {
                    BankAccount account = (BankAccount) v.getTag();

                    if (account != null) {
                        if (!TextUtils.isEmpty(account.validationAccountStatus) &&
                               (account.validationAccountStatus.equals(ApplicationStatus.ADDED.toString()) ||
                                    account.validationAccountStatus.equals(ApplicationStatus.SUBMITTED.toString()))) {
                            intent = openVerifyAccount(account);
                        }
                        else {
                            intent = openAccountDetails(account);
                        }
                    }
                }
                break;
		}
		
		if (intent != null) {
	        // Apply slide in animation
	        applySlideInAnimation(activity);
		}
	}

    /**
     * Shows the account options 
     * 
     * @param account
     * @param showVerify
     */
    private void showAccountOptions(final BankAccount account, final boolean showVerify) {
        // Builds a bottom sheet whose first button is Verify or Details and whose second is
        // Unlink. The parent-background call needs the view already attached by setContentView, so
        // it must stay after that call.
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        
        // Inflate the layout
        final View view = View.inflate(activity, R.layout.more_options_dialog, null);
        
        // Get the first option button
        Button firstOptionButton = view.findViewById(R.id.firstOptionBtn);
        
        if (showVerify) {
            firstOptionButton.setText(getString(R.string.fund_account_action_verify));
        }
        else {
            firstOptionButton.setText(getString(R.string.fund_account_action_details));
        }
        
        Button secondOptionButton = view.findViewById(R.id.secondOptionBtn);
        secondOptionButton.setText(getString(R.string.fund_account_action_unlink));
        secondOptionButton.setTextColor(ContextCompat.getColor(activity, R.color.unlink_text_color));

        // Get the cancel button reference
        Button cancelButton = view.findViewById(R.id.cancelBtn);
        
        // Set the contents of the dialog
        dialog.setContentView(view);
        
        // Set click listener for the first option
        firstOptionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The sheet closes before the next screen starts. This path applies no slide
                // animation.
                dialog.dismiss();  
                
                if (showVerify) {
                    // Show the account verification screen
                    openVerifyAccount(account);
                }
                else {
                    // Show the account details screen
                    openAccountDetails(account);                
                }
            }
        });
        
        // Set click listener for the second option
        secondOptionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The sheet closes first, and the unlink confirmation appears as a separate
                // dialog.
                dialog.dismiss();  
  
                AlertDialogHelper.showConfirmationDialog(
                        activity,
                        "", 
                        getString(R.string.unlink_fund_account_confirm_msg),
                        getString(R.string.unlink_fund_account_no),
                        getString(R.string.unlink_fund_account_yes),
                        ContextCompat.getColor(activity, R.color.popup_cancel),
                        ContextCompat.getColor(activity, R.color.popup_sign_out),                     
                        false, 
                        new ActionListener() {
                            
                            @Override
                            public void onConfirm() {
                                // Connectivity is checked again at confirm time, since it may have
                                // changed while the dialog was open.
                                if (AppUtils.isNetworkAvailable(activity)) {
                                    // Unlink the account
                                    unlinkAccount(account); 
                                }
                                else {
                                    // Show no internet connection error
                                    showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
                                }
                            }
                            
                            @Override
                            public void onCancel() {                                
                            }
                        });
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismiss the dialog
                dialog.dismiss();
            }
        });
        
        // Set the background to transparent
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        dialog.show();
    }
	
    /**
     * Unlinks the account from garrevex card
     * 
     * @param account
     */
    private void unlinkAccount(BankAccount account) {
        // Show loading indicator
     	LoadingDialog.show(activity);
     	
     	// Make the REST call to unlink the account
    	ApiClient.getInstance().createService(ApiServices.MutatingApi.class)            
                .unlinkExternalAccount(GarrevexApplication.cardDetails.cardId, 
                        GarrevexApplication.cardDetails.cardLastFour, 
                        account.accountId, 
                        account.accountLastFour, 
                        AppPreferences.getSessionId(activity), 
                        AppPreferences.getSite(activity)).enqueue(new Callback<UnlinkAccountResponse>() {

            // A non-2xx status or a failure dismisses the loading dialog and shows the unlink
            // failure message.
            @Override
            public void onResponse(
                    Call<UnlinkAccountResponse> call, 
                    Response<UnlinkAccountResponse> response) {
                // Hide the progress
                LoadingDialog.dismiss();
                
                if (response.isSuccessful()) {
                    handleUnlinkResponse(response.body());
                }
                else {
                    showAlert(getString(R.string.msg_unlink_fund_account_fail), MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<UnlinkAccountResponse> call, Throwable t) {
                // Hide the progress
                LoadingDialog.dismiss();
                showAlert(getString(R.string.msg_unlink_fund_account_fail), MessageLevel.ERROR);
            }
        });
    }
    
    /**
     * Handles the unlink response
     * 
     * @param response
     */
    private void handleUnlinkResponse(UnlinkAccountResponse response) {
        // Success shows a message and reloads the list. Unlike the fetch handler, any other
        // failure code shows a fixed unlink-failure message whatever the server sent.
        if (response.status.success) {
            // Show success message
            showAlert(getString(R.string.msg_unlink_fund_account_success), MessageLevel.INFORMATION);
            
            // Refresh the account list
            refreshAccounts();
        }
        else {
            if (response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                // Redirect to login screen
                redirectToLogin();
            }
            else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                // Show maintenance mode
                showMaintenanceDialog(false);
            }
            else {
                // Show failure message 
                showAlert(getString(R.string.msg_unlink_fund_account_fail), MessageLevel.ERROR);
            }
        }
    }
	
    /**
     * Opens the account details screen
     * 
     * @param account
     * 
     * @return Intent
     */
    private Intent openAccountDetails(BankAccount account) {
        // Request 19: a RESULT_OK with data from this screen is treated as an unlink and reloads
        // the list.
        Intent detailsIntent = new Intent(activity, BankAccountDetailsActivity.class);
        detailsIntent.putExtra("BANK_ACCOUNT", account);
        startActivityForResult(detailsIntent, 19);
        
        // The intent is returned so onClick knows a screen started and applies the slide
        // animation.
        return detailsIntent;
    }
    
    /**
     * Opens the verify account activity
     * 
     * @param account
     * 
     * @return Intent
     */
    private Intent openVerifyAccount(BankAccount account) {
        // Request 18: the verify screen replies with RESULT_OK and IS_SUCCESS set to true or
        // false.
        Intent verifyIntent = new Intent(activity, VerifyBankAccountActivity.class);
        verifyIntent.putExtra("BANK_ACCOUNT", account);
        startActivityForResult(verifyIntent, 18);

        return verifyIntent;
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Verify the request code 
		switch (requestCode) {
			// Code 1: a successful transfer flow closes this screen too, passing RESULT_OK on to
			// its own caller.
			case 1:
			    // If it was successful finish
			    if (resultCode == Activity.RESULT_OK) {
			        // Set the result and finish
			        setResult(resultCode);
			        finish();
			    }
				break;
				
			// Code 16: a cancel or missing data does nothing. RESULT_OK with IS_SUCCESS false
			// shows the link-failure alert.
			case 16:
				// Verify the result
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Check if the result indicates success
					if (data.getBooleanExtra("IS_SUCCESS", false)) { 
					    // Refresh the account list
					    refreshAccounts();
					}
					else {
					    // Show failure message
					    showAlert(getString(R.string.msg_link_account_fail), MessageLevel.ERROR);
					}
						
				}
				break;
				
			case 18:
			    if (resultCode == Activity.RESULT_OK && data != null) {
                    // Check if the result indicates success
                    if (data.getBooleanExtra("IS_SUCCESS", false)) {                         
                         // Notify the user                          
                         showAlert(getString(R.string.msg_verify_fund_account_success), MessageLevel.INFORMATION);
                         
                         // Refresh the accounts
                         refreshAccounts();
                    }
                    else {
                         // Notify the user
                         showAlert(getString(R.string.msg_verify_fund_account_fail), MessageLevel.ERROR);
                    }                            
                }
			    break;
			    
			// Code 19: any RESULT_OK with data is reported as an unlink success; its extras are
			// not read.
			case 19:
			    if (resultCode == Activity.RESULT_OK && data != null) {
                     // Notify the user 
                     showAlert(getString(R.string.msg_unlink_fund_account_success), MessageLevel.INFORMATION);
                     
                     // Refresh the account list
                     refreshAccounts();
                }
			    break;
			    
			default:
				break;	
		}
	}

	/**
	 * Refreshes the accounts list
	 */
	private void refreshAccounts() {
	    // Uses the same checks as loadAccountsIfConnected, so a missing card silently skips the
	    // reload.
	    if (AppUtils.isNetworkAvailable(activity)) {
            if (GarrevexApplication.cardDetails != null) {
                fetchBankAccounts();
            }
        }
        else {
            showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
        }		
	}
}
