/*
 * Runs one security question per screen instance. Each instance reads the question list and its
 * index from the intent and shows the answers as radio buttons. On submit it either opens the next
 * instance for result or sends the card request with the collected answers. Choosing the skip
 * answer once switches every later instance to skip mode, which hides the skip option and moves
 * answers into the slot left empty. The server reply leads to the success summary, a failure
 * summary, the blocked screen, login, a maintenance dialog or an alert. A RESULT_OK coming back
 * finishes each instance in turn.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardUpgradeIDologyQuesActivity extends BaseActivity implements View.OnClickListener{

    private TextView questionView;
    private RadioGroup answerGroup;
    private RadioButton[] optionButtons;
    private Button submitButton;

    /**
     * skipMode is true once an earlier question was answered with the skip option; fromLogin picks
     * the title and is forwarded.
     */
    private boolean skipMode,fromLogin;
    /**
     * questionCount is set from the list size in showQuestion, which readIntentData calls before
     * the label check that uses it.
     */
    private int questionCount,currentQuestionIndex;
    /**
     * The address fields come in through the intent and are copied to each later question. They
     * are sent with the request and saved on success.
     */
    private String address1,address2,state,city,zip,ipAddress;
    private ArrayList<Question> questions;
    private Question question;
    /**
     * Passed as the read timeout for the card request.
     */
    private final int requestTimeout = 120;
    /**
     * Shared by the success and failure summaries; onActivityResult treats RESULT_OK from either
     * the same way.
     */
    private final int successRequestCode = 11;
    private final int questionRequestCode = 1;
    private String txnId = "";
    private String rrn = "";
    /**
     * selectedAnswer holds the checked option's text as found by hasSelectedAnswer. skipAnswer is
     * the localized skip text, which is compared case-insensitively with the answers.
     */
    private String selectedAnswer = "", skipAnswer = "";
    /**
     * Static so answers from earlier instances reach the one that sends the request. At most three
     * answers are sent. The first question clears them, so a new attempt sends none of an
     * earlier one's answers.
     */
    private static String firstQuestionType = "", firstAnswer = "", secondQuestionType = "", secondAnswer = "", thirdQuestionType = "", thirdAnswer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idology_ques);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        // Captured for each screen, but only the instance that sends the request uses it.
        ipAddress = CommonUtils.getIpAddress(activity);
        bindViews();
        readIntentData();
    }

    private void readIntentData() {
        Intent intent = getIntent();

        fromLogin = intent.getBooleanExtra("from", false);
        txnId = intent.getStringExtra("txnIdNumber");
        rrn = intent.getStringExtra("RRN");
        address1 = intent.getStringExtra("ADDRESS1");
        address2 = intent.getStringExtra("ADDRESS2");
        city = intent.getStringExtra("CITY");
        state = intent.getStringExtra("STATE");
        zip = intent.getStringExtra("ZIP");

        // Index into the question list, 0 for the first screen.
        currentQuestionIndex = getIntent().getIntExtra("CURRENT_QUESTION", 0);

        setTitles(getString(fromLogin ? R.string.que_afterlogin_colored_title : R.string.que_colored_title),
                getString(R.string.que_black_title));
        skipAnswer = getString(R.string.que_skip_question);

        skipMode = getIntent().getBooleanExtra("IS_SKIP", false);

        questions = (ArrayList) intent.getSerializableExtra("LIST");
        showQuestion(questions);

        // Submit is shown where onClick will send: the last question in skip mode, or the
        // second-to-last otherwise. With four questions and no skip, index 2 shows submit.
        if((skipMode && currentQuestionIndex == questionCount - 1) ||
                (!skipMode && currentQuestionIndex == questionCount - 2)) {
            submitButton.setText(getString(R.string.que_action_submit));
        } else {
            submitButton.setText(getString(R.string.que_action_continue));
        }

    }

    private void showQuestion(ArrayList<Question> questions) {
        if( questions != null && currentQuestionIndex < questions.size() ) {
            questionCount = questions.size();
            question = questions.get(currentQuestionIndex);

            questionView.setText(question.question);

            if (question.answer != null && !question.answer.isEmpty()) {
                ArrayList<String> answers = question.answer;

                // Skip mode drops the skip option, so the array is one shorter than the answer
                // list; four answers that include the skip text give three buttons.
                int length = skipMode ? answers.size() - 1 : answers.size(); // remove skip answer option
                optionButtons = new RadioButton[length];

                // Counts only the buttons created, so it falls one behind i once the skip answer
                // has been passed.
                int radioButtonIndex = 0;
                for (int i = 0; i < answers.size(); i++) {

                    //skip possible answer
                    if(skipMode && skipAnswer.equalsIgnoreCase(answers.get(i)))
                        continue;

                    View radioButtonView = LayoutInflater.from(activity)
                            .inflate(R.layout.answer_layout, null, false);
                    radioButtonView.setLayoutParams(new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));

                    RadioGroup.LayoutParams radioButtonParam = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    // 30 px of top spacing between options.
                    radioButtonParam.setMargins(0, 30, 0, 0);

                    optionButtons[radioButtonIndex] = radioButtonView.findViewById(R.id.option);
                    optionButtons[radioButtonIndex].setLayoutParams(radioButtonParam);
                    optionButtons[radioButtonIndex].setOnCheckedChangeListener(checkedListener);
                    // Ids follow the button position from 100 upward, so each option in the group
                    // has its own id.
                    optionButtons[radioButtonIndex].setId(radioButtonIndex + 100);
                    optionButtons[radioButtonIndex].setText(answers.get(i));
                    answerGroup.addView(radioButtonView);

                    radioButtonIndex++;
                }

            }
        }
    }

    /**
     * Runs on every check change. hasSelectedAnswer must run first because it updates
     * selectedAnswer, and the label choice below reads that value.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checkValue) {
            setViewEnabled(submitButton, hasSelectedAnswer());

            // Only on the second-to-last question in normal mode does the choice change the
            // outcome. Picking the skip answer turns submit into continue, because onClick then
            // moves to the last question instead of sending.
            if(skipMode==false && currentQuestionIndex == questionCount - 2) {
                submitButton.setText(selectedAnswer.equalsIgnoreCase(skipAnswer) ?
                        getString(R.string.que_action_continue) : getString(R.string.que_action_submit));
            }
        }
    };

    private void bindViews() {
        questionView = findViewById(R.id.questionText);

        answerGroup = findViewById(R.id.answerRadioGroup);

        submitButton = findViewById(R.id.submitBtn);
        // Stays disabled until an option is checked.
        setViewEnabled(submitButton, false);
        submitButton.setOnClickListener(this);
    }

    /**
     * Returns true when any option is checked and records the first checked option's text in
     * selectedAnswer. If none is checked, selectedAnswer keeps its last value.
     */
    private boolean hasSelectedAnswer() {
        boolean hasSelected = false;
        for (RadioButton optionButton : optionButtons) {
            if (optionButton.isChecked()) {
                selectedAnswer = optionButton.getText().toString();
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    /**
     * Builds the next instance's intent with the index advanced by one and all request data
     * copied. The caller adds IS_SKIP, since it depends on the current choice.
     */
    private Intent getIntentForNextQuestion(){
        Intent intent = new Intent(activity, CardUpgradeIDologyQuesActivity.class);
        intent.putExtra("CURRENT_QUESTION", currentQuestionIndex + 1);
        intent.putExtra("LIST", questions);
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
        if (v.getId() == R.id.submitBtn) {

            // In normal mode question n fills slot n+1. In skip mode an earlier question left its
            // slot empty, so question n fills slot n. For example, answering question 0, skipping
            // 1 and answering 2 and 3 fills slots one, two and three.
            switch (currentQuestionIndex){
                case 0:
                    firstQuestionType = firstAnswer = secondQuestionType = secondAnswer = thirdQuestionType = thirdAnswer = "";
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswer)) {
                        firstQuestionType = question.type;
                        firstAnswer = selectedAnswer;
                    }
                    break;
                case 1:
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswer) && skipMode) {
                        firstQuestionType = question.type;
                        firstAnswer = selectedAnswer;
                        break;
                    }else if(!selectedAnswer.equalsIgnoreCase(skipAnswer)) {
                        secondQuestionType = question.type;
                        secondAnswer = selectedAnswer;
                    }
                    break;
                case 2:
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswer) && skipMode) {
                        secondQuestionType = question.type;
                        secondAnswer = selectedAnswer;
                        break;
                    }else if(!selectedAnswer.equalsIgnoreCase(skipAnswer)) {
                        thirdQuestionType = question.type;
                        thirdAnswer = selectedAnswer;
                    }
                    break;
                // Index 3 always maps to the third slot, whatever the mode.
                case 3:
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswer)) {
                        thirdQuestionType = question.type;
                        thirdAnswer = selectedAnswer;
                    }
                    break;
            }
            // Sends on the last question, or on the second-to-last in normal mode with a real
            // answer; otherwise the next question opens. With five questions in normal mode, a
            // real answer at index 3 sends and index 4 is never asked.
            if( currentQuestionIndex == questionCount - 1 ||
                    (currentQuestionIndex == questionCount - 2 && !skipMode &&
                    !selectedAnswer.equalsIgnoreCase(skipAnswer))) {

                // Without a network the alert shows and the user stays here to submit again, with
                // the slots still holding their values.
                if( AppUtils.isNetworkAvailable(activity))
                    sendCardUpgradeRequest();
                else
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
            else {
                Intent intent = getIntentForNextQuestion();
                // Skip mode carries forward once it is on, and it starts when the current answer
                // is the skip option.
                intent.putExtra("IS_SKIP", selectedAnswer.equalsIgnoreCase(skipAnswer) || skipMode);
                // Opened for result, so a RESULT_OK from later screens also finishes this one.
                startActivityForResult(intent, questionRequestCode);
                applySlideInAnimation(activity);
            }
        }
    }

    private void sendCardUpgradeRequest() {
        LoadingDialog.show(activity);
        LoadingDialog.setMessage(getResources().getString(R.string.msg_please_wait));

        final String mobileNumber = AppPreferences.getMobileNumber(activity);
        final String firstName = AppPreferences.getEmployeeFirstName(activity);
        final String lastName  = AppPreferences.getEmployeeLastName(activity);

        // The date of birth is sent without slashes and the SSN without dashes, e.g. "123-45-6789"
        // becomes "123456789". With no shared model an empty SSN is sent.
        final String dob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");
        // Language code of the device locale, sent with the request.
        final String localLanguage = getResources().getConfiguration().locale.getLanguage();
        final String ssn = GarrevexApplication.registrationStep3!=null ? GarrevexApplication.registrationStep3.ssn.replaceAll("-","") : "";
        final String emailId = AppPreferences.getEmployeeEmail(activity);

        ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, requestTimeout)
                .createPayrollCardWithSecurityQuestions(mobileNumber, firstName, lastName, address1, address2,
                        state, city, zip, dob, ssn, emailId, ipAddress, txnId,
                        firstQuestionType, firstAnswer,
                        secondQuestionType, secondAnswer,
                        thirdQuestionType, thirdAnswer,
                        rrn, GarrevexApplication.deviceId,
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity), localLanguage)
                .enqueue(new Callback<CreatePayCardModel>() {
                    @Override
                    public void onResponse(Call<CreatePayCardModel> call, Response<CreatePayCardModel> response) {
                        LoadingDialog.dismiss();
                        // An unsuccessful HTTP response, like onFailure, closes the dialog and shows
                        // the failure alert. The user stays here and can press submit again.
                        if( response.isSuccessful())
                            handleUpgradeResponse(response.body());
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

    private void handleUpgradeResponse(CreatePayCardModel model){
        // A null body or status counts as an unknown error and keeps the user on this screen.
        if( model == null || model.status == null){
        showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
        else if( model.status.success ) {
            // On success the verified address is saved in preferences and the shared model is
            // cleared before the summary opens.
            AppPreferences.setEmployeeAddress1(activity, address1);
            AppPreferences.setEmployeeAddress2(activity, address2);
            AppPreferences.setEmployeeCity(activity, city);
            AppPreferences.setEmployeeState(activity, state);
            AppPreferences.setEmployeeZip(activity, zip);

            GarrevexApplication.registrationStep3 = null;
            Intent intent = new Intent(activity, CardUpgradeSummaryActivity.class);
            intent.putExtra("CARD_LAST_FOUR", model.cardLastFour);
            intent.putExtra("from", fromLogin);
            intent.putExtra("IS_CARD_ORDER_SUCCESS", true);
            startActivityForResult(intent, successRequestCode);
            applySlideInAnimation(activity);
        }
        else if( model.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
            GarrevexApplication.registrationStep3 = null;
            redirectToLogin();
        } else if( model.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
            showMaintenanceDialog(false);
        else if( model.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                && !TextUtils.isEmpty(model.status.message)
                && (model.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")
                || model.status.message.equalsIgnoreCase("USER_BLOCKED"))) {

            if(model.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")) {
                showErrorSummary(3);
            }
            else {
                // USER_BLOCKED opens the blocked screen without a result request, so this screen
                // stays underneath it.
                Intent intent = new Intent(activity, CardUpgradeUserBlockActivity.class);
                intent.putExtra("CUSTOMER_SUPPORT_EMAIL", AppPreferences.getCustomerSupportEmail(activity));

                startActivity(intent);
                applySlideInAnimation(activity);
            }
        }
        else if( model.status.code.equalsIgnoreCase(Types.AuthResult.ERROR.toString()) ||
                model.status.code.equalsIgnoreCase(Types.AuthResult.EXCEPTION.toString()) )
            showErrorSummary(1);
        else if(model.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString()))
            showErrorSummary(2);
        else
            showAlert(!TextUtils.isEmpty(model.status.message) ? model.status.message :
                    getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
    }

    /**
     * Opens the failure summary with the given type after copying the address into the shared
     * model. Types 1 and 3 later drop that model, while type 2 keeps it.
     */
    private void showErrorSummary(int errorType){
        // Keep the entered address so the form is prefilled on the next attempt
        if(GarrevexApplication.registrationStep3 != null) {
            GarrevexApplication.registrationStep3.streetAddress = address1;
            GarrevexApplication.registrationStep3.aptOrSuite = address2;
            GarrevexApplication.registrationStep3.city = city;
            GarrevexApplication.registrationStep3.stateCode = state;
            GarrevexApplication.registrationStep3.postalCode = zip;
        }

        Intent intent = new Intent(activity, CardUpgradeFailSummaryActivity.class);
        intent.putExtra("from", fromLogin);
        intent.putExtra("ERROR_TYPE", errorType);
        startActivityForResult(intent, successRequestCode);
        applySlideInAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the next question or a summary finishes this instance with RESULT_OK, so
        // the chain unwinds one screen at a time.
        if ((requestCode == this.questionRequestCode || requestCode == this.successRequestCode) && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
