/*
 * Shows one security question per screen and, after the last one, asks the server to create a
 * payroll card with the collected answers. Each instance reads the question list, the running
 * answer map, the transaction ids and the address from its intent. It then renders the question at
 * its index as radio buttons. On submit it either starts a new instance for the next index or, on
 * the last index, sends the card request. Results flow back through the stack: when a later screen
 * returns RESULT_OK, this one also finishes with RESULT_OK, so the whole chain closes together.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.CreatePayCardModel;
import com.garrevex.model.Question;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionAnswerActivity extends BaseActivity implements View.OnClickListener{

    private TextView questionTextView;
    private RadioGroup answerRadioGroup;
    private Button submitButton;
    private ArrayList<Question> questions;
    private Question currentQuestion;
    /**
     * Buttons built for the current question and scanned by isAnswerSelected; stays null when the
     * question has no answer list.
     */
    private RadioButton[] radioButtons;
    /**
     * Text of the checked option, refreshed on each check change; submitAnswer stores it under the
     * question's type.
     */
    private String selectedAnswer = "";
    /**
     * Zero-based position in the question list, taken from the CURRENT_QUESTION extra; the next
     * screen receives this value plus one.
     */
    private int currentQuestionIndex;
    private int totalQuestions;

    private String address1;
    private String address2;
    private String state;
    private String city;
    private String zip;

    /**
     * Read timeout handed to the API client for the card-creation call only.
     */
    private final int requestTimeout = 120;
    /**
     * Request codes for the summary screens and the next question screen; onActivityResult treats
     * both codes alike.
     */
    private final int orderSummaryRequestCode = 11;
    private final int questionRequestCode = 1;

    /**
     * Answers keyed by question type. The first screen receives an empty map, and each screen adds
     * its answer before passing the map on.
     */
    private HashMap<String, String> answers;

    private boolean fromLogin;
    private String txnId = "";
    private String rrn = "";

    private String ipAddress;

    /**
     * Filled from the answer map in createPayCard just before the request is built.
     */
    private String firstKey = "";
    private String firstAnswer = "";
    private String secondKey = "";
    private String secondAnswer = "";
    private String thirdKey = "";
    private String thirdAnswer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idology_ques);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        ipAddress = CommonUtils.getIpAddress(activity);

        // Views must be bound before the extras are read, because readIntentExtras renders the
        // question into them.
        bindViews();
        readIntentExtras();
    }

    private void readIntentExtras() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        txnId = getIntent().getStringExtra("txnIdNumber");
        rrn = getIntent().getStringExtra("RRN");
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");

        // Defaults to 0, so the first screen of the chain needs no CURRENT_QUESTION extra.
        currentQuestionIndex = getIntent().getIntExtra("CURRENT_QUESTION", 0);

        setTitles(getString(fromLogin ? R.string.que_afterlogin_colored_title : R.string.que_colored_title), getString(R.string.que_black_title));
        answers = (HashMap<String, String>) getIntent().getSerializableExtra("MAP");
        questions = (ArrayList<Question>) getIntent().getSerializableExtra("LIST");
        // showQuestion sets totalQuestions, so it must run before the button label below is
        // chosen.
        showQuestion(questions);

        // The last question gets the submit label and earlier ones get the continue label. With
        // three questions, index 2 shows submit, while indices 0 and 1 show continue.
        submitButton.setText(getString(currentQuestionIndex == totalQuestions - 1 ? R.string.que_action_submit : R.string.que_action_continue));
    }

    private void showQuestion(ArrayList<Question> questions) {
        if (questions != null)
            if (currentQuestionIndex < questions.size()) {
                totalQuestions = questions.size();
                currentQuestion = questions.get(currentQuestionIndex);
                questionTextView.setText(currentQuestion.question);

                // Options are added only when the question has a non-empty answer list.
                if (currentQuestion.answer != null && !currentQuestion.answer.isEmpty()) {
                    int id = 0;
                    List<RadioButton> buttons = new ArrayList<>();
                    for (String answer : currentQuestion.answer) {
                        // Each option comes from its own inflated row, and only the radio button
                        // inside that row is tracked.
                        View radioButtonLayout = LayoutInflater.from(activity).inflate(R.layout.answer_layout, null, false);
                        radioButtonLayout.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 30, 0, 0);

                        RadioButton rb = radioButtonLayout.findViewById(R.id.option);
                        rb.setLayoutParams(params);
                        rb.setOnCheckedChangeListener(checkedChangeListener);
                        // Ids run from 100 upward in answer order, so three options get 100, 101
                        // and 102.
                        rb.setId(100 + id);
                        rb.setText(answer);

                        buttons.add(rb);

                        answerRadioGroup.addView(radioButtonLayout);
                        id = id + 1;
                    }
                    // Copying into an array fixes the set of buttons that isAnswerSelected scans.
                    radioButtons = new RadioButton[buttons.size()];
                    buttons.toArray(radioButtons);
                }
            }
    }

    private void bindViews() {
        questionTextView = findViewById(R.id.questionText);
        answerRadioGroup = findViewById(R.id.answerRadioGroup);
        submitButton = findViewById(R.id.submitBtn);
        // Submit starts disabled until an option is checked.
        setViewEnabled(submitButton, false);
        submitButton.setOnClickListener(this);
    }

    /**
     * Every check change, on or off, re-evaluates whether submit should be enabled.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setViewEnabled(submitButton, isAnswerSelected());
        }
    };

    /**
     * Returns true at the first checked button and, as a side effect, copies its text into
     * selectedAnswer. With none checked it returns false and leaves selectedAnswer unchanged.
     */
    private boolean isAnswerSelected() {
        boolean valid = false;
        //check the status of the radio buttons
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.isChecked()) {
                selectedAnswer = radioButton.getText().toString();
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Builds the intent for the following screen: the same list, the answer map with this screen's
     * answer already added, the index plus one, and every pass-through extra unchanged.
     */
    private Intent buildNextIntent() {
        Intent intent = new Intent(activity, QuestionAnswerActivity.class);
        intent.putExtra("CURRENT_QUESTION", currentQuestionIndex + 1);
        intent.putExtra("LIST", questions);
        intent.putExtra("MAP", answers);
        intent.putExtra("from", fromLogin);
        intent.putExtra("txnIdNumber", txnId);
        intent.putExtra("RRN", rrn);
        intent.putExtra("ADDRESS1", address1);
        intent.putExtra("ADDRESS2", address2);
        intent.putExtra("CITY", city);
        intent.putExtra("STATE", state);
        intent.putExtra("ZIP", zip);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                submitAnswer();
                break;
        }
    }

    private void submitAnswer() {
        // The answer is stored first, so it reaches both the next screen's map and the request. A
        // later question with the same type overwrites the earlier answer.
        answers.put(currentQuestion.type, selectedAnswer);
        // On the last index the card request goes out only if the network is available. Otherwise
        // the next question screen opens for a result.
        if (currentQuestionIndex == totalQuestions-1) {
            if (AppUtils.isNetworkAvailable(activity)) {
                createPayCard();
            } else
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        } else {
            // Started for a result, so that a success at the end of the chain can close this
            // screen too.
            startActivityForResult(buildNextIntent(), questionRequestCode);
            applySlideInAnimation(activity);
        }
    }

    private void createPayCard() {
        LoadingDialog.show(activity);
        LoadingDialog.setMessage(getResources().getString(R.string.msg_please_wait));
        // Takes the first three keys in the map's iteration order, so the map needs at least three
        // entries. ReadyToQuesActivity starts this chain only when there are exactly three
        // questions.
        String[] keys = answers.keySet().toArray(new String[answers.size()]);
        firstKey = keys[0];
        firstAnswer = answers.get(firstKey);
        secondKey = keys[1];
        secondAnswer = answers.get(secondKey);
        thirdKey = keys[2];
        thirdAnswer = answers.get(thirdKey);

        // Slashes are stripped from the stored birth date before it is sent.
        String employeeDob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");
        String language = getResources().getConfiguration().locale.getLanguage();

        // The SSN stays empty unless the shared registration object exists; when it does, its
        // dashes are removed.
        String employeeSsn = "";
        if (GarrevexApplication.registrationStep3 != null) {
            employeeSsn = GarrevexApplication.registrationStep3.ssn.replaceAll("-", "");
        }

        // Uses the client built with the longer read timeout from requestTimeout.
        ApiServices.MutatingApi apiService =
                ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, requestTimeout);
        apiService.createPayrollCardWithSecurityQuestions(AppPreferences.getMobileNumber(activity), AppPreferences.getEmployeeFirstName(activity), AppPreferences.getEmployeeLastName(activity), address1, address2, state, city, zip,
                employeeDob, employeeSsn, AppPreferences.getEmployeeEmail(activity), ipAddress, txnId, firstKey, firstAnswer, secondKey, secondAnswer, thirdKey, thirdAnswer, rrn,
                GarrevexApplication.deviceId, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity), language).enqueue(new Callback<CreatePayCardModel>() {
            @Override
            public void onResponse(Call<CreatePayCardModel> call, Response<CreatePayCardModel> response) {
                // The dialog is dismissed on every outcome. A non-2xx response shows the failure
                // alert.
                LoadingDialog.dismiss();
                if (response.isSuccessful())
                    handleCreateResponse(response.body());
                else
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<CreatePayCardModel> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Dispatches on the server status. Success saves the address and opens the summary. Session
     * expiry returns to login, and maintenance shows its dialog. A denial carrying one of two
     * known messages is handled first; then error or exception maps to failure type 1 and a plain
     * denial to type 2. Anything else shows the server message or a generic error.
     */
    private void handleCreateResponse(CreatePayCardModel response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                // The submitted address is saved as the employee's address only after the card is
                // created.
                AppPreferences.setEmployeeAddress1(activity, address1);
                AppPreferences.setEmployeeAddress2(activity, address2);
                AppPreferences.setEmployeeCity(activity, city);
                AppPreferences.setEmployeeState(activity, state);
                AppPreferences.setEmployeeZip(activity, zip);
                // Clearing the shared registration object drops the SSN and address held there.
                GarrevexApplication.registrationStep3 = null;
                Intent intent = new Intent(activity, OrderCardSummaryActivity.class);
                intent.putExtra("CARD_LAST_FOUR", response.cardLastFour);
                intent.putExtra("from", fromLogin);
                intent.putExtra("IS_CARD_ORDER_SUCCESS", true);
                startActivityForResult(intent, orderSummaryRequestCode);
                applySlideInAnimation(activity);
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                    && !TextUtils.isEmpty(response.status.message)
                    && (response.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")
                    || response.status.message.equalsIgnoreCase("USER_BLOCKED"))) {
                if(response.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")) {
                    // Too many incorrect attempts maps to failure type 3.
                    showFailSummary(3);
                } else {
                    // A blocked user goes to the block screen, which is started without a result,
                    // so this screen stays open underneath.
                    Intent intent = new Intent(activity, UserBlockActivity.class);
                    intent.putExtra("CUSTOMER_SUPPORT_EMAIL", AppPreferences.getCustomerSupportEmail(activity));
                    startActivity(intent);
                    applySlideInAnimation(activity);
                }
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.ERROR.toString())
                    || response.status.code.equalsIgnoreCase(Types.AuthResult.EXCEPTION.toString())) {
                showFailSummary(1);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())) {
                showFailSummary(2);
            } else {
                String message = !TextUtils.isEmpty(response.status.message) ? response.status.message : getString(R.string.unknown_error_occurred);
                showAlert(message, Types.MessageLevel.ERROR);
            }
        } else
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
    }

    /**
     * Copies the address into the shared registration object when it exists, then opens the
     * failure summary with the given type. A RESULT_OK from that screen finishes this one through
     * onActivityResult.
     */
    private void showFailSummary(int errorType) {
        if (GarrevexApplication.registrationStep3 != null) {
            GarrevexApplication.registrationStep3.streetAddress = address1;
            GarrevexApplication.registrationStep3.aptOrSuite = address2;
            GarrevexApplication.registrationStep3.city = city;
            GarrevexApplication.registrationStep3.stateCode = state;
            GarrevexApplication.registrationStep3.postalCode = zip;
        }
        Intent intent = new Intent(activity, OrderCardFailSummaryActivity.class);
        intent.putExtra("from", fromLogin);
        intent.putExtra("ERROR_TYPE", errorType);
        startActivityForResult(intent, orderSummaryRequestCode);
        applySlideInAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the next question screen and from either summary screen are treated the
        // same way. Only RESULT_OK closes this screen and passes RESULT_OK back; any other result
        // leaves it open.
        if (requestCode == questionRequestCode || requestCode == orderSummaryRequestCode) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
