/*
 * Collects a date of birth from a spinner date picker and the last four SSN digits, then posts
 * them with the employee ID and company from the previous step to verify the user. A successful
 * session response marks this step RESULT_OK and opens the registration steps screen with all
 * collected values. Maintenance mode shows its dialog. Other failed responses count toward a limit
 * of three, and the third sends the user back to login. The verify button is enabled only while a
 * date is chosen and the trimmed SSN field holds exactly four characters.
 */
package com.garrevex.activities.signup;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.SpinnerDatePickerDialog;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyIdentityActivity extends BaseActivity implements View.OnClickListener {

    private TextView dateOfBirthView;
    private EditText ssnEdit;
    private Button verifyButton;
    private String dateOfBirth;
    private String employeeId;
    private String company;
    private String payCardProcessor;
    /**
     * Counts verification responses that were neither successful nor maintenance mode; it is not
     * persisted, so it lives only as long as this activity instance.
     */
    private int failedAttempts = 0;
    private Typeface semiBoldFont;
    private Typeface regularFont;

    // Listeners

    private final TextWatcher ssnWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Re-checks the four-character rule on every edit.
            updateVerifyButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picker's month is zero-based, so month 2, day 5, year 1990 becomes "03/05/1990"
            // (MM/dd/yyyy); showDatePicker parses this same layout back.
            dateOfBirth = String.format(Locale.US, "%02d", (month + 1)) + "/"
                    + String.format(Locale.US, "%02d", day) + "/" + year;
            dateOfBirthView.setText(dateOfBirth);
            updateVerifyButton();
        }
    };

    // Activity Lifecycle Events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        setTitles(getString(R.string.verify_identity_colored_title),
                getString(R.string.verify_identity_black_title), getString(R.string.verify_identity_subtitle));
        // Loaded once here and applied to the picker dialog's two buttons each time it opens.
        semiBoldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Semi_Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Regular.ttf");
        bindViews();
        // The keys COMPANY, EMPLOYEE_ID and PAY_CARD_PROCESSOR match the extras put by
        // VerifyEmployeeActivity; a missing extra leaves its field null.
        readIntentExtras();
    }

    private void readIntentExtras() {
        company = getIntent().getStringExtra("COMPANY");
        employeeId = getIntent().getStringExtra("EMPLOYEE_ID");
        payCardProcessor = getIntent().getStringExtra("PAY_CARD_PROCESSOR");
    }

    private void bindViews() {
        dateOfBirthView = findViewById(R.id.dateOfBirthTextView);
        ssnEdit = findViewById(R.id.ssnEdit);
        verifyButton = findViewById(R.id.verifyBtn);

        dateOfBirthView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        ssnEdit.addTextChangedListener(ssnWatcher);

    }

    /**
     * Both sets the button state and returns it, so onClick can reuse it as the guard before
     * calling the API.
     */
    private boolean updateVerifyButton() {
        if (!TextUtils.isEmpty(dateOfBirth) && !TextUtils.isEmpty(ssnEdit.getText().toString().trim()) &&
                (ssnEdit.getText().toString().trim().length() == 4)) {
            setViewEnabled(verifyButton, true);
            return true;
        } else {
            setViewEnabled(verifyButton, false);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dateOfBirthTextView:
                showDatePicker();
                break;

            case R.id.verifyBtn:
                // Do Verify API Call
                if (updateVerifyButton()) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Sets the window's soft input mode to always visible before the request.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        verifyIdentity();
                    } else {
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    }
                }
                break;
        }
    }

    private void showDatePicker() {
        // Sets the JVM default locale to English for the whole process, not just this dialog.
        Locale.setDefault(Locale.ENGLISH);
        DatePickerDialog dialog = null;
        int day, month, year;
        Calendar calendar = Calendar.getInstance();
        // Reopening the picker starts from the chosen date: "03/05/1990" gives month index 2, day
        // 5, year 1990. With no date yet it starts at today.
        if (!TextUtils.isEmpty(dateOfBirth)) {
            String[] data = dateOfBirth.split("/");
            day = Integer.parseInt(data[1]);
            month = Integer.parseInt(data[0]) - 1;
            year = Integer.parseInt(data[2]);
        } else {
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        }

        // On API level 24 (N) only, a SpinnerDatePickerDialog is built inside a Holo light dialog
        // theme; every other level uses the framework dialog with the Holo light theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
            try {
                dialog = new SpinnerDatePickerDialog(themeWrapper, dateSetListener, year, month, day);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException | InstantiationException e) {
                // If construction fails, dialog stays null and no picker appears.
                e.printStackTrace();
            }
        } else {
            dialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
        }
        // The styling runs after show() because AlertDialog buttons are only created once the
        // dialog is shown; calling getButton earlier returns null.
        if (dialog != null) {
            dialog.show();
            tintPickerDividers(dialog.getDatePicker());
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setText(getString(R.string.cancel_button));
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.popup_cancel));
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTypeface(regularFont);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.select_button));
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.popup_call));
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTypeface(semiBoldFont);
            // The calendar still holds the current time, whatever date was parsed, so future birth
            // dates cannot be picked.
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
    }

    private void tintPickerDividers(final DatePicker datePicker) {
        Resources systemResources = Resources.getSystem();
        // Resolves the framework's internal "day", "month" and "year" view IDs, so the spinners
        // can be found within the picker by their system IDs.
        int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
        int monthSpinnerId = systemResources.getIdentifier("month", "id", "android");
        int yearSpinnerId = systemResources.getIdentifier("year", "id", "android");
        NumberPicker dayPicker = datePicker.findViewById(daySpinnerId);
        NumberPicker monthPicker = datePicker.findViewById(monthSpinnerId);
        NumberPicker yearPicker = datePicker.findViewById(yearSpinnerId);
        CommonUtils.setDividerColor(dayPicker, ContextCompat.getColor(activity, R.color.number_picker_divider));
        CommonUtils.setDividerColor(monthPicker, ContextCompat.getColor(activity, R.color.number_picker_divider));
        CommonUtils.setDividerColor(yearPicker, ContextCompat.getColor(activity, R.color.number_picker_divider));
    }

    // API Requests and Responses

    private void verifyIdentity() {
        LoadingDialog.show(activity);
        final String ssn = ssnEdit.getText().toString().trim();
        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // The date is sent in the MM/dd/yyyy form built by dateSetListener, and the SSN as the
        // trimmed four characters.
        Call<SessionResponse> call = mutatingApi.verifyUser(employeeId, dateOfBirth, ssn, company);
        call.enqueue(new Callback<SessionResponse>() {
            @Override
            public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                LoadingDialog.dismiss();
                // A non-2xx status shows the generic alert and does not count as a failed attempt.
                if (response.isSuccessful()) {
                    handleSessionResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<SessionResponse> call, Throwable t) {
                // A network failure closes the dialog and shows the failure alert. failedAttempts
                // is unchanged.
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleSessionResponse(SessionResponse response) {
        // A null body produces no alert and no count change.
        if (response != null) {
            if (response.status != null && response.status.success) {
                // Setting RESULT_OK before finish lets the VerifyEmployeeActivity that launched
                // this screen close itself as well.
                setResult(RESULT_OK);
                Intent intent = new Intent(activity,
                        RegistrationStepsActivity.class);
                intent.putExtra("CURRENT_STEP", 1);
                intent.putExtra("PAY_CARD_PROCESSOR", payCardProcessor);
                intent.putExtra("COMPANY", company);
                intent.putExtra("EMPLOYEE_ID", employeeId);
                intent.putExtra("DOB", dateOfBirth);
                // Read from the field at response time, not from the value sent in the request.
                intent.putExtra("SSN_LAST_FOUR", ssnEdit.getText().toString().trim());
                startActivity(intent);
                finish();
                applySlideInAnimation(activity);
            } else {
                if ((response.status != null) &&
                        response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    showMaintenanceDialog(false);
                } else {
                    failedAttempts++;
                    // The first and second failures show an alert and allow a retry; the third
                    // sends the user to login with the same message.
                    if (failedAttempts >= 3) {
                        redirectToLogin(getString(R.string.msg_verify_employment_failed));
                    } else {
                        showAlert(getString(R.string.msg_verify_employment_failed), Types.MessageLevel.ERROR);
                    }
                }
            }
        }
    }
}
