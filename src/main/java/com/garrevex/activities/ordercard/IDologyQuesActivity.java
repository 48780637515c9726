/*
 * Walks the user through a chain of security questions, one question per screen, before it asks
 * the server for a payroll card. Each screen is a new instance of this activity. The previous
 * screen starts it for result and passes the question list, the zero-based index to show, and the
 * address and transaction extras. Answers collect in the static slot fields until the last screen
 * that is needed sends the create-card request. The server's reply opens a success or failure
 * summary. A RESULT_OK coming back from the summary or a later question makes each screen return
 * RESULT_OK and close, so the whole chain unwinds together. Choosing the skip answer once puts
 * every later screen into skip mode, where that answer is hidden, so a user can skip at most one
 * question.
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
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IDologyQuesActivity extends BaseActivity implements View.OnClickListener {

    private TextView questionText;
    private RadioGroup answerRadioGroup;
    private RadioButton[] answerButtons;
    private Button submitButton;
    private String ipAddress, state, city, zip;
    /**
     * fromLogin picks the title text and is passed on to every later screen; skipMode is true once
     * an earlier screen chose the skip answer.
     */
    private boolean fromLogin, skipMode;
    /**
     * currentQuestionIndex is zero-based; questionCount is the size of the list and stays 0 unless
     * showQuestion finds a question at the index.
     */
    private int currentQuestionIndex, questionCount;
    private ArrayList<Question> questions;
    private Question currentQuestion;
    /**
     * questionRequestCode tags the next question screen and summaryRequestCode tags either summary
     * screen; onActivityResult treats both alike. requestTimeout goes to
     * createServiceWithReadTimeout for the card request.
     */
    private final int requestTimeout = 120, summaryRequestCode = 11, questionRequestCode = 1;
    /**
     * selectedAnswer holds the text of the checked answer; a case-insensitive match against
     * skipAnswerText is how a skip is detected everywhere below.
     */
    private String txnIdNumber = "", rrn = "", address1, address2, selectedAnswer = "", skipAnswerText = "";
    /**
     * These are static so they outlive the individual question screens. There are three answer
     * slots whatever the number of questions. Once a question is skipped, later answers move down
     * one slot, so only answered questions fill them. The first question clears them, so a new
     * attempt sends none of an earlier one's answers.
     */
    private static String firstQuestionType = "", firstAnswer = "", secondQuestionType = "", secondAnswer = "", thirdQuestionType = "", thirdAnswer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idology_ques);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        // Read once per screen; only the screen that sends the request uses it.
        ipAddress = CommonUtils.getIpAddress(activity);
        bindViews();
        // Must follow bindViews, because showQuestion fills the views bound there.
        readIntentExtras();
    }

    private void readIntentExtras() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        txnIdNumber = getIntent().getStringExtra("txnIdNumber");
        rrn = getIntent().getStringExtra("RRN");
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");

        // The first screen gets no index extra, so the default of 0 shows the first question.
        currentQuestionIndex = getIntent().getIntExtra("CURRENT_QUESTION", 0);
        // colored title
        setTitles(getString(fromLogin ? R.string.que_afterlogin_colored_title : R.string.que_colored_title),
                getString(R.string.que_black_title));
        skipAnswerText = getString(R.string.que_skip_question);
        skipMode = getIntent().getBooleanExtra("IS_SKIP", false);
        // The whole list travels through every screen, and each screen takes only the entry at its
        // own index.
        questions = (ArrayList<Question>) getIntent().getSerializableExtra("LIST");
        // Has to run before the label below, since it sets questionCount.
        showQuestion(questions);
        // With four questions and no skip, index 2 (count - 2) reads Submit, because its answer
        // completes the request; in skip mode only index 3 (count - 1) does.
        submitButton.setText((skipMode && currentQuestionIndex == questionCount - 1) ||
                (!skipMode && currentQuestionIndex == questionCount - 2) ? getString(R.string.que_action_submit) : getString(R.string.que_action_continue));
    }

    private void showQuestion(ArrayList<Question> questions) {
        // If the list is missing or the index is past its end, no question or answers are shown.
        if(questions != null && currentQuestionIndex < questions.size()) {
            questionCount = questions.size();
            currentQuestion = questions.get(currentQuestionIndex);
            questionText.setText(currentQuestion.question);
            if(currentQuestion.answer != null && !currentQuestion.answer.isEmpty()) {
                ArrayList<String> answers = currentQuestion.answer;
                int answerSize = answers.size();
                // In skip mode the array is one shorter, leaving a slot for every answer except
                // the hidden skip entry; j counts the filled slots separately from i.
                answerButtons = skipMode ? new RadioButton[answerSize - 1] : new RadioButton[answerSize];
                int j = 0;
                for(int i = 0; i < answers.size(); i++) {
                    if(skipMode && skipAnswerText.equalsIgnoreCase(answers.get(i)))
                        continue;
                    View answerView = LayoutInflater.from(activity).inflate(R.layout.answer_layout, null, false);
                    answerView.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A 30-pixel top margin spaces each answer from the one above.
                    param.setMargins(0, 30, 0, 0);
                    answerButtons[j] = answerView.findViewById(R.id.option);
                    answerButtons[j].setLayoutParams(param);
                    answerButtons[j].setOnCheckedChangeListener(answerCheckListener);
                    // Gives each button in the group a distinct id, numbered from 100.
                    answerButtons[j].setId(100 + j);
                    answerButtons[j].setText(answers.get(i));
                    answerRadioGroup.addView(answerView);
                    j++;
                }
            }
        }
    }

    private void bindViews() {
        questionText = findViewById(R.id.questionText);
        answerRadioGroup = findViewById(R.id.answerRadioGroup);
        submitButton = findViewById(R.id.submitBtn);
        // Stays disabled until an answer is checked; the check listener turns it on.
        setViewEnabled(submitButton, false);
        submitButton.setOnClickListener(this);
    }

    /**
     * Runs on every check change and re-enables submit only while some answer is checked. On the
     * second-to-last screen outside skip mode, the label follows the choice: picking skip means
     * one more question follows, so it reads Continue.
     */
    private CompoundButton.OnCheckedChangeListener answerCheckListener = (compoundButton, isChecked) -> {
        setViewEnabled(submitButton, captureSelectedAnswer());
        if(!skipMode && currentQuestionIndex == questionCount - 2)
            submitButton.setText(selectedAnswer.equalsIgnoreCase(skipAnswerText) ? getString(R.string.que_action_continue) :
                    getString(R.string.que_action_submit));
    };

    private boolean captureSelectedAnswer() {
        boolean isAnswerSelected = false;
        // The first checked button wins; if none is checked, selectedAnswer keeps its previous
        // value and false is returned.
        for(RadioButton answer : answerButtons) {
            if(answer.isChecked()) {
                selectedAnswer = answer.getText().toString();
                isAnswerSelected = true;
                break;
            }
        }
        return isAnswerSelected;
    }

    /**
     * Carries everything the next screen needs except IS_SKIP, which submitAnswer adds.
     */
    private Intent buildNextQuestionIntent() {
        Intent intent = new Intent(activity, IDologyQuesActivity.class);
        intent.putExtra("CURRENT_QUESTION", currentQuestionIndex + 1);
        intent.putExtra("LIST", questions);
        intent.putExtra("from", fromLogin);
        intent.putExtra("txnIdNumber", txnIdNumber);
        intent.putExtra("RRN", rrn);
        intent.putExtra("ADDRESS1", address1);
        intent.putExtra("ADDRESS2", address2);
        intent.putExtra("CITY", city);
        intent.putExtra("STATE", state);
        intent.putExtra("ZIP", zip);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.submitBtn:
                submitAnswer();
                break;
        }
    }

    private void submitAnswer() {
        // identify question number to fill the respective answers
        switch(currentQuestionIndex) {
            case 0:
                firstQuestionType = firstAnswer = secondQuestionType = secondAnswer = thirdQuestionType = thirdAnswer = "";
                if(!selectedAnswer.equalsIgnoreCase(skipAnswerText)) {
                    firstQuestionType = currentQuestion.type;
                    firstAnswer = selectedAnswer;
                }
                break;
            case 1:
                // Outside skip mode each index fills its own slot. In skip mode an earlier
                // question was skipped, so this answer moves one slot down. Example: skip at index
                // 0, then index 1 fills the first slot and index 2 the second.
                if(selectedAnswer.equalsIgnoreCase(skipAnswerText) || !skipMode) {
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswerText)) {
                        secondQuestionType = currentQuestion.type;
                        secondAnswer = selectedAnswer;
                    }
                } else {
                    firstQuestionType = currentQuestion.type;
                    firstAnswer = selectedAnswer;
                }
                break;
            case 2:
                if(selectedAnswer.equalsIgnoreCase(skipAnswerText) || !skipMode) {
                    if(!selectedAnswer.equalsIgnoreCase(skipAnswerText)) {
                        thirdQuestionType = currentQuestion.type;
                        thirdAnswer = selectedAnswer;
                    }
                } else {
                    secondQuestionType = currentQuestion.type;
                    secondAnswer = selectedAnswer;
                }
                break;
            case 3:
                // With four questions and one skip, index 3 is the third answered question, so it
                // fills the third slot.
                if(!selectedAnswer.equalsIgnoreCase(skipAnswerText)) {
                    thirdQuestionType = currentQuestion.type;
                    thirdAnswer = selectedAnswer;
                }
                break;
        }

        // Sends on the last question, or on the second-to-last when there has been no skip and a
        // real answer is chosen. With four questions and no skip it sends at index 2 after three
        // answers; any skip carries the flow on to index 3.
        if(currentQuestionIndex == questionCount - 1 || (currentQuestionIndex == questionCount - 2 &&
                !skipMode && !selectedAnswer.equalsIgnoreCase(skipAnswerText))) {
            if(AppUtils.isNetworkAvailable(activity)) {
                sendCreateCardRequest();
            } else {
                // Without a connection nothing is sent, and the user stays on this question to try
                // again.
                showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
            }
        } else {
            Intent intent = buildNextQuestionIntent();
            // Once true this stays true for all later screens, because skipMode is or-ed in.
            intent.putExtra("IS_SKIP", selectedAnswer.equalsIgnoreCase(skipAnswerText) || skipMode);
            startActivityForResult(intent, questionRequestCode);
            applySlideInAnimation(activity);
        }
    }

    private void sendCreateCardRequest() {
        LoadingDialog.show(activity);
        LoadingDialog.setMessage(getResources().getString(R.string.msg_please_wait));
        // Slashes are stripped from the stored birth date, e.g. "01/02/1990" becomes "01021990".
        String dob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");
        String language = getResources().getConfiguration().locale.getLanguage();
        // The SSN comes from the in-progress registration with its dashes removed, or is empty
        // when that registration object is absent.
        String ssn = GarrevexApplication.registrationStep3 != null ? GarrevexApplication.registrationStep3.ssn.replaceAll("-", "") : "";
        // One request carries the profile from preferences, the address extras, and the three
        // type/answer slot pairs built up across the screens.
        ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, requestTimeout)
                .createPayrollCardWithSecurityQuestions(AppPreferences.getMobileNumber(activity), AppPreferences.getEmployeeFirstName(activity),
                        AppPreferences.getEmployeeLastName(activity), address1,
                        address2, state, city, zip, dob, ssn, AppPreferences.getEmployeeEmail(activity),
                        ipAddress, txnIdNumber, firstQuestionType, firstAnswer,
                        secondQuestionType, secondAnswer, thirdQuestionType, thirdAnswer,
                        rrn, GarrevexApplication.deviceId, AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity), language)
                .enqueue(new Callback<CreatePayCardModel>() {
                    @Override
                    public void onResponse(Call<CreatePayCardModel> call, Response<CreatePayCardModel> response) {
                        LoadingDialog.dismiss();
                        // A non-2xx response or a network failure closes the dialog and shows the
                        // failure alert. The user stays on this question.
                        if(response.isSuccessful()) {
                            handleCreateCardResponse(response.body());
                        } else {
                            showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreatePayCardModel> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                    }
                });
    }

    /**
     * A null body or missing status gives a generic error. Otherwise the status code decides
     * between success, session expiry, maintenance, the blocked or too-many-attempts denials, and
     * the numbered failure summaries.
     */
    private void handleCreateCardResponse(CreatePayCardModel response) {
        if(response != null && response.status != null) {
            if(response.status.success) {
                // The address entered for this order is stored only when the card request
                // succeeds.
                AppPreferences.setEmployeeAddress1(activity, address1);
                AppPreferences.setEmployeeAddress2(activity, address2);
                AppPreferences.setEmployeeCity(activity, city);
                AppPreferences.setEmployeeState(activity, state);
                AppPreferences.setEmployeeZip(activity, zip);

                // The in-progress registration is discarded on success and on session expiry.
                GarrevexApplication.registrationStep3 = null;
                Intent intent = new Intent(activity, OrderCardSummaryActivity.class);
                intent.putExtra("CARD_LAST_FOUR", response.cardLastFour);
                intent.putExtra("from", fromLogin);
                intent.putExtra("IS_CARD_ORDER_SUCCESS", true);
                startActivityForResult(intent, summaryRequestCode);
                applySlideInAnimation(activity);
            } else if(response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            } else if(response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if(!TextUtils.isEmpty(response.status.message) && response.status.code.equalsIgnoreCase(AuthResult.DENIED.toString()) && (
                    response.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS") ||
                            response.status.message.equalsIgnoreCase("USER_BLOCKED"))) {
                if(response.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")) {
                    showFailSummary(3);
                } else {
                    // Started without a result, so this question screen stays underneath.
                    Intent intent = new Intent(activity, UserBlockActivity.class);
                    intent.putExtra("CUSTOMER_SUPPORT_EMAIL", AppPreferences.getCustomerSupportEmail(activity));
                    startActivity(intent);
                    applySlideInAnimation(activity);
                }
            } else if(response.status.code.equalsIgnoreCase(AuthResult.ERROR.toString()) ||
                    response.status.code.equalsIgnoreCase(AuthResult.EXCEPTION.toString())) {
                showFailSummary(1);
            } else if(response.status.code.equalsIgnoreCase(AuthResult.DENIED.toString())) {
                showFailSummary(2);
            } else {
                // Any other code shows the server's message if it has one, or the generic
                // unknown-error text.
                String message = !TextUtils.isEmpty(response.status.message) ? response.status.message :
                        getString(R.string.unknown_error_occurred);
                showAlert(message, MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), MessageLevel.ERROR);
        }
    }

    private void showFailSummary(int errorType) {
        // Writes this attempt's address back into the in-progress registration, if there is one,
        // before the failure screen opens; its type-2 retry path reopens the registration steps
        // with that object still set.
        if(GarrevexApplication.registrationStep3 != null) {
            GarrevexApplication.registrationStep3.streetAddress = address1;
            GarrevexApplication.registrationStep3.aptOrSuite = address2;
            GarrevexApplication.registrationStep3.city = city;
            GarrevexApplication.registrationStep3.stateCode = state;
            GarrevexApplication.registrationStep3.postalCode = zip;
        }

        Intent intent = new Intent(activity, OrderCardFailSummaryActivity.class);
        intent.putExtra("from", fromLogin);
        intent.putExtra("ERROR_TYPE", errorType);
        // Uses the same request code as the success summary, although the failure screen itself
        // sets no result.
        startActivityForResult(intent, summaryRequestCode);
        applySlideInAnimation(activity);
    }

    @Override
    public void onBackPressed() {
        // block on back pressed
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK up and finishing makes every question screen in the chain close in
        // turn once the flow completes.
        if((requestCode == questionRequestCode || requestCode == summaryRequestCode) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
