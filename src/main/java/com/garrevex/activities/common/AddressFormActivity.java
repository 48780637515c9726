/*
 * Builds an address form whose submit button stays disabled until the street, city, a
 * five-character postal code and a state are filled in, and then hands off to a subclass through
 * onSubmit. Subclasses call bindViews and then initStates. The state list comes from a static
 * cache or, when that is empty, from a Retrofit request that fills the cache and the picker names.
 * A state is chosen only through a picker dialog, and selectedStateIndex must be set before the
 * state text changes, because every text change reruns validateForm, which clears any state text
 * that does not match the selected entry.
 */
package com.garrevex.activities.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.StateModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.CustomEditText;
import com.garrevex.widgets.CustomNumberPicker;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AddressFormActivity extends BaseActivity implements View.OnClickListener {

    protected CustomEditText aptOrSuiteEdit;
    protected CustomEditText streetAddressEdit;
    protected CustomEditText cityEdit;
    protected CustomEditText postalCodeEdit;
    protected TextView stateTextView;

    private Button submitButton;

    /**
     * Static, so a list fetched once is shared by every instance of the form for the life of the
     * process; initStates fetches only when it is null or empty.
     */
    public static ArrayList<StateModel.StatesList.StatesData> states;

    /**
     * Preselection hint, matched against state names or codes. It comes from the registration
     * step-3 data when that has a non-empty code, and otherwise from the stored employee state.
     */
    private String stateCode = "";
    protected String[] stateNames;
    /**
     * Index into states of the chosen entry, or -1 when none is chosen; validateForm reads it to
     * decide whether the state text may stay.
     */
    protected int selectedStateIndex = -1;
    /**
     * Filled in parallel with stateNames by populateStates, so the same index gives a state's
     * code.
     */
    protected final ArrayList<String> stateCodes = new ArrayList<>();

    /**
     * Must run after bindViews, since populateStates writes to stateTextView. With no cached list
     * and no network it only shows the offline alert, which leaves the state field empty and the
     * form invalid.
     */
    protected void initStates() {
        if (GarrevexApplication.registrationStep3 != null &&
                !TextUtils.isEmpty(GarrevexApplication.registrationStep3.stateCode)) {
            stateCode = GarrevexApplication.registrationStep3.stateCode;
        } else {
            stateCode = AppPreferences.getEmployeeState(activity);
        }

        if (states == null || states.isEmpty()) {
            if (AppUtils.isNetworkAvailable(activity)) {
                fetchStates();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        } else {
            populateStates();
        }
    }

    protected void bindViews() {
        streetAddressEdit = findViewById(R.id.streetAddressEdit);
        aptOrSuiteEdit = findViewById(R.id.aptOrSuiteEdit);
        cityEdit = findViewById(R.id.cityEdit);
        postalCodeEdit = findViewById(R.id.postalCodeEdit);
        stateTextView = findViewById(R.id.stateTextView);
        submitButton = findViewById(R.id.submitBtn);

        // Limits are in characters. The postal code has no cap here, but validateForm accepts only
        // exactly five characters.
        streetAddressEdit.setMaxLength(30);
        aptOrSuiteEdit.setMaxLength(30);
        cityEdit.setMaxLength(20);

        streetAddressEdit.addTextChangedListener(formTextWatcher);
        cityEdit.addTextChangedListener(formTextWatcher);
        postalCodeEdit.addTextChangedListener(formTextWatcher);
        // The state view is watched too, so setting it from the picker or from populateStates
        // revalidates the form.
        stateTextView.addTextChangedListener(formTextWatcher);

        stateTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Only onTextChanged reacts; the other two callbacks are required by the interface.
     */
    private final TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stateTextView) {
            // Taps are ignored until the list has loaded, so the picker never opens with an empty
            // range.
            if (states != null && !states.isEmpty()) {
                showStatePicker(getString(R.string.cancel_button),
                        getString(R.string.select_button),
                        ContextCompat.getColor(activity, R.color.popup_cancel),
                        ContextCompat.getColor(activity, R.color.popup_call));
            }
        } else if (id == R.id.submitBtn) {
            // Validation runs again on submit instead of relying on the button's current state.
            if (validateForm()) {
                onSubmit();
            }
        }
    }

    protected abstract void onSubmit();

    /**
     * Example: with a state selected, a street, a city and the postal code "1234", the
     * four-character code makes the result false and dims the button; typing a fifth digit enables
     * it. Clearing stateTextView fires the watcher, which reenters this method once; that pass
     * finds the text empty and clears nothing.
     */
    private boolean validateForm() {
        String stateName = "";
        // The bounds check keeps an index left from an older list from reading past the current
        // one.
        if (selectedStateIndex != -1 && states != null && selectedStateIndex < states.size()) {
            stateName = states.get(selectedStateIndex).getName();
        }

        // Clear the state text if it does not match the currently selected state
        if ((selectedStateIndex == -1 && !TextUtils.isEmpty(stateTextView.getText().toString().trim())) ||
                (selectedStateIndex != -1 && !TextUtils.isEmpty(stateTextView.getText().toString().trim()) &&
                        !stateName.equalsIgnoreCase(stateTextView.getText().toString().trim()))) {
            stateTextView.setText("");
        }

        // The result also drives the button's enabled state and alpha through setViewEnabled.
        boolean isEnabled = true;

        if (TextUtils.isEmpty(streetAddressEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(cityEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(postalCodeEdit.getText().toString().trim()) ||
                postalCodeEdit.getText().toString().trim().length() != 5 ||
                TextUtils.isEmpty(stateTextView.getText().toString().trim())) {
            isEnabled = false;
        }

        setViewEnabled(submitButton, isEnabled);
        return isEnabled;
    }

    /**
     * The loading dialog is dismissed on both paths. Non-2xx responses and transport failures show
     * the failure message.
     */
    private void fetchStates() {
        LoadingDialog.show(activity);
        ApiServices.QueryApi api = ApiClient.getInstance().createService(ApiServices.QueryApi.class);
        Call<StateModel> call = api.getStates(AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity));

        // Under Retrofit's Android defaults these callbacks arrive on the main thread, so they can
        // touch views directly.
        call.enqueue(new Callback<StateModel>() {
            @Override
            public void onResponse(Call<StateModel> call, Response<StateModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) handleStatesResponse(response.body());
                else showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<StateModel> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * On success the static cache is replaced with a fresh list. Status codes are compared
     * case-insensitively with the AuthResult names: an expired session goes to login, and
     * maintenance shows the notice without leaving the screen. Any other failure shows the server
     * message, or a generic one when that message is empty.
     */
    private void handleStatesResponse(StateModel response) {
        if (response == null || response.status == null) {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }
        if (response.status.success) {
            states = new ArrayList<>();
            states.addAll(response.states.states);
            populateStates();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
            redirectToLogin();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
            showMaintenanceDialog(false);
        } else {
            if (!TextUtils.isEmpty(response.status.message)) {
                showAlert(response.status.message, Types.MessageLevel.ERROR);
            } else {
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        }
    }

    /**
     * Builds the picker labels and codes in list order. It preselects the entry whose name or code
     * equals stateCode ignoring case, for example "ab" matches code "AB"; if several match, the
     * last one wins. The index is set before setText so the watcher's validation sees a matching
     * name and keeps the text.
     */
    private void populateStates() {
        stateNames = new String[states.size()];
        for (int i = 0; i < states.size(); i++) {
            StateModel.StatesList.StatesData state = states.get(i);
            stateNames[i] = state.getName();
            stateCodes.add(state.code);

            if (!TextUtils.isEmpty(stateCode) &&
                    (stateCode.equalsIgnoreCase(state.getName()) || stateCode.equalsIgnoreCase(state.getCode()))) {
                selectedStateIndex = i;
                String stateName = states.get(selectedStateIndex).getName();
                stateTextView.setText(stateName);
            }
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it, and cancel keeps the
     * previous selection. The picker spans 0 to stateNames.length - 1, with the current selection
     * preselected.
     */
    private void showStatePicker(String cancelLabel, String okLabel, int cancelColor, int okColor) {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        d.setContentView(R.layout.number_picker_dialog);

        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final CustomNumberPicker np = d.findViewById(R.id.numberPicker);
        // Blocks focus on the picker's inner text field, so no keyboard opens and values can only
        // be scrolled.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setMinValue(0);
        np.setMaxValue(stateNames.length - 1);
        np.setDisplayedValues(stateNames);

        CommonUtils.setDividerColor(np, ContextCompat.getColor(activity, R.color.number_picker_divider));

        TextView negativeLabel = d.findViewById(R.id.btn_negative);
        negativeLabel.setText(cancelLabel);
        negativeLabel.setTextColor(cancelColor);

        negativeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        final TextView positiveLabel = d.findViewById(R.id.btn_positive);
        positiveLabel.setText(okLabel);
        positiveLabel.setTextColor(okColor);

        positiveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = np.getValue();
                // The index is stored before setText, because the text change triggers
                // validateForm, which would otherwise clear a name that does not match the old
                // selection.
                String stateName = states.get(selectedIndex).getName();
                selectedStateIndex = selectedIndex;
                stateTextView.setText(stateName);
                d.dismiss();
            }
        });

        if (selectedStateIndex != -1) {
            np.setValue(selectedStateIndex);
        }
        d.show();
    }
}
