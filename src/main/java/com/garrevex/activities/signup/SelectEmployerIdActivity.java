/*
 * Lets the user search for an employer by name and pick one to verify. When the text reaches
 * exactly two characters the server is asked for matching companies, which replace the shared
 * companies list given to the adapter; longer text is filtered locally by the adapter. A
 * ViewFlipper shows child 0 for short or pending queries, child 1 for the filtered list and child
 * 2 from onFilterEmpty. Picking a company opens the verification screen, and an OK result from it
 * is passed back to this screen's caller.
 */
package com.garrevex.activities.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.Company;
import com.garrevex.model.CompanyListResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.ui.adapter.CompanyAdapter;
import com.garrevex.util.AppUtils;
import com.garrevex.util.DividerItemDecoration;
import com.garrevex.util.Types;
import com.garrevex.widgets.CustomEditText;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectEmployerIdActivity extends BaseActivity implements CompanyAdapter.CompanyClickListener {

    private CompanyAdapter adapter;

    /**
     * Handed to the adapter when it is created. handleResponse clears and refills it and then
     * notifies the adapter.
     */
    private final ArrayList<Company> companies = new ArrayList<>();

    private final int requestCode = 1;

    private ViewFlipper viewFlipper;

    private ImageView clearButton;

    private CustomEditText searchEdit;

    /**
     * Blocks a second selection while the verification screen is open. It is set in
     * onCompanySelected and cleared in onActivityResult for this request code.
     */
    private boolean isNavigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_employer_id);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        setTitles(getString(R.string.select_employer_colored_title), getString(R.string.select_employer_black_title));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the text-change logic on each return to the screen, so a two-character query is
        // fetched again and any other query is re-filtered.
        if (AppUtils.isNetworkAvailable(activity)) {
            String query = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(query) && query.length() == 2)
                searchEmployers(query, "NAME");
            else
                updateFilter(query);
        } else
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);

    }

    /**
     * Api request for finding the companies according to search query
     *
     * @param query     Search keyword
     * @param queryType Type of the search, e.g. NAME
     */
    private void searchEmployers(final String query, String queryType) {
        // Child 0 is shown while the request runs, and handleResponse or updateFilter switches it
        // later.
        viewFlipper.setDisplayedChild(0);
        LoadingDialog.show(activity);
        Call<CompanyListResponse> call = ApiClient.getInstance()
                .createService(ApiServices.QueryApi.class)
                .searchCompanies(query, queryType);
        call.enqueue(new Callback<CompanyListResponse>() {
            @Override
            public void onResponse(Call<CompanyListResponse> call, Response<CompanyListResponse> response) {
                // A non-successful HTTP response only dismisses the dialog and leaves the list and
                // flipper as they were. A network failure instead sends the user to login with a
                // failure message.
                if (response.isSuccessful())
                    handleResponse(response.body(), query);
                else
                    LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<CompanyListResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                redirectToLogin(getString(R.string.failure_toast_message));
            }
        });
    }

    /**
     * @param result Employer list response from Api
     * @param query  User typed data to find the company
     *               Collect list of employers from response and add them to the recyclerview for matching to the search query
     *               Loading Dialog stays on until the result or failure is handled
     */
    private void handleResponse(CompanyListResponse result, String query) {
        // The dialog is dismissed in every branch. A null body or status, or a failed status with
        // neither the maintenance code nor a message, ends at login with a generic error.
        if (result != null && result.status != null) {
            if (result.status.success) {
                // An empty result keeps the previous companies in the list, and the query is still
                // filtered against them below.
                if (result.companies != null && !result.companies.isEmpty()) {
                    companies.clear();
                    companies.addAll(result.companies);
                    adapter.notifyDataSetChanged();
                    LoadingDialog.dismiss();
                    // Focus returns to the search box so typing can continue once the dialog has
                    // closed.
                    searchEdit.requestFocus();
                    searchEdit.setShowSoftInputOnFocus(true);
                } else
                    LoadingDialog.dismiss();
                updateFilter(query);
            } else if (result.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                LoadingDialog.dismiss();
                showMaintenanceDialog(true);
            } else if (!TextUtils.isEmpty(result.status.message)) {
                LoadingDialog.dismiss();
                redirectToLogin(result.status.message);
            } else {
                LoadingDialog.dismiss();
                redirectToLogin(getString(R.string.unknown_error_occurred));
            }
        } else {
            LoadingDialog.dismiss();
            redirectToLogin(getString(R.string.unknown_error_occurred));
        }
    }

    /**
     * Initialisation of xml elements and their click events
     */
    private void initViews() {
        // The back arrow hides the keyboard before it closes the screen.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEdit);
                finish();
            }
        });
        searchEdit = findViewById(R.id.employerIdEdit);
        searchEdit.setMaxLength(0);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ac" asks the server with type NAME; typing "acm" next filters
                // the fetched list locally; deleting back to "a" shows child 0. Without network,
                // child 0 and an error alert are shown instead.
                if (AppUtils.isNetworkAvailable(activity)) {
                    String searchKey = s.toString();
                    if (!TextUtils.isEmpty(searchKey) && searchKey.length() == 2)
                        searchEmployers(searchKey, "NAME");
                    else
                        updateFilter(searchKey);
                } else {
                    viewFlipper.setDisplayedChild(0);
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action only hides the keyboard and re-filters the trimmed
                // text; it never calls the server.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchEdit);
                    updateFilter(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        clearButton = findViewById(R.id.clearBtn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged with an empty string, which shows
                // child 0.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        viewFlipper = findViewById(R.id.viewFlipper);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources()));
        adapter = new CompanyAdapter(this, companies, SelectEmployerIdActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @param query Filter the company list with the query
     *              filtering starts once the query has at least 2 characters
     */
    private void updateFilter(String query) {
        // With one character or none, child 0 is shown and no filter runs. With two or more, the
        // adapter filters and child 1 is shown, which onFilterEmpty may replace with child 2. The
        // clear button appears for any non-empty text.
        if (query.length() > 1) {
            adapter.getFilter().filter(query);
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        clearButton.setVisibility(query.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFilterEmpty() {
        // Callback from CompanyAdapter.CompanyClickListener; it switches the flipper to child 2.
        viewFlipper.setDisplayedChild(2);
    }

    @Override
    public void onCompanySelected(final Company company) {
        // The keyboard is hidden even when the tap is ignored.
        hideKeyboard(searchEdit);
        if (!isNavigating) {
            if (AppUtils.isNetworkAvailable(activity)) {
                isNavigating = true;
                // The verification screen receives the company id and a display string built as
                // name, a dash, then address1.
                String employerNameAndAddress = company.name + " - " + company.address1;
                Intent intent = new Intent(activity, VerifyEmployeeActivity.class);
                intent.putExtra("EMPLOYER_ID", company.id);
                intent.putExtra("EMPLOYER_NAME_AND_ADDRESS", employerNameAndAddress);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            } else
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    /**
     * @param requestCode triggered from Intent on clicking on the company element
     * @param resultCode  result returned by the Verify Employee screen
     * @param data        Intent returned from the Verify Employee screen
     *                    if the result is OK then finish current activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // Any result for this request code, OK or not, re-enables selection. Only OK closes
            // this screen and reports OK upward.
            isNavigating = false;
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
