/*
 * Shows one verification question per activity instance and chains instances together. Each answer
 * goes into a map keyed by the question's type, and the map, the question list and the address and
 * transaction values are handed to the next instance as intent extras. On the last question the
 * map and those values are sent in one createPayrollCardWithSecurityQuestions call. The reply
 * selects the success summary, a failure summary, the blocked-user screen, login, the maintenance
 * dialog or an alert. A RESULT_OK coming back from a later screen finishes each instance in turn,
 * unwinding the chain to whoever started the first question, while
 * GarrevexApplication.registrationStep3 is shared state read for the SSN, cleared on success or
 * session expiry and given the address on failure.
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
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardUpgradeQuestionAnswerActivity extends BaseActivity implements
		View.OnClickListener {
	private Button submitBtn;
	private TextView questionText;
	private RadioGroup answerRadioGroup;
	/**
	 * One RadioButton per answer of the shown question, filled by showQuestion; captureSelection
	 * walks it to find the checked answer.
	 */
	private RadioButton options[];
	private Question quesObj;

	private ArrayList<Question> iDologyList;

	/**
	 * totalQuestions stays 0 until showQuestion has read a non-null list whose size covers the
	 * index.
	 */
	private int currentQuestionIndex, totalQuestions;
	private HashMap<String, String> iDologyMap;
	/**
	 * Text of the last checked option; unchecking every option leaves the earlier text in place
	 * but disables submit.
	 */
	private String selectedAnswer = "";

	private boolean fromLogin;
	private String address1, address2, city, state, zip;

	/**
	 * Passed to createServiceWithReadTimeout for the submit call only.
	 */
	private final int TIMEOUT_SECONDS = 120;

	// Request codes for the started activities

	private final int REQUEST_ORDER_CARD = 11;
	/**
	 * Used when opening the next question; REQUEST_ORDER_CARD covers both the success and the
	 * failure summary screens.
	 */
	private final int REQUEST_QUESTION = 1;

	private String ipAddress;

	private String transactionId = "", RRN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idology_ques);

		setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

		// This value and GarrevexApplication.deviceId are both sent on submit, as separate
		// arguments.
		ipAddress = CommonUtils.getIpAddress(activity);

		bindViews();
		loadFromIntent();
	}

	private void loadFromIntent() {
		fromLogin = getIntent().getBooleanExtra("from", false);
		transactionId = getIntent().getStringExtra("txnIdNumber");
		RRN = getIntent().getStringExtra("RRN");
		address1 = getIntent().getStringExtra("ADDRESS1");
		address2 = getIntent().getStringExtra("ADDRESS2");
		city = getIntent().getStringExtra("CITY");
		state = getIntent().getStringExtra("STATE");
		zip = getIntent().getStringExtra("ZIP");
		setTitles(
				getString(fromLogin ? R.string.que_afterlogin_colored_title
						: R.string.que_colored_title),
				getString(R.string.que_black_title));
		// Defaults to 0, so an instance started without this extra shows the first question.
		currentQuestionIndex = getIntent().getIntExtra("CURRENT_QUESTION", 0);
		// Holds the answers given on earlier instances; submitAnswer adds this instance's answer
		// before passing the map on.
		iDologyMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"MAP");
		iDologyList = (ArrayList<Question>) getIntent().getSerializableExtra(
				"LIST");
		// showQuestion must run before the button text is chosen because it sets totalQuestions.
		// With three questions, index 2 equals 3 - 1 and the button reads submit, while indexes 0
		// and 1 read continue.
		showQuestion(iDologyList);
		submitBtn.setText(getString(currentQuestionIndex == totalQuestions - 1 ? R.string.que_action_submit
				: R.string.que_action_continue));

	}

	private void showQuestion(ArrayList<Question> questions) {

		// A missing list or an index past the end leaves the screen with no question and no
		// options.
		if (questions == null || currentQuestionIndex >= questions.size()) {
			return;
		}
		totalQuestions = questions.size();
		quesObj = questions.get(currentQuestionIndex);
		questionText.setText(quesObj.question);

		// Without answers no options are added and options stays unset.
		if (quesObj.answer == null || quesObj.answer.isEmpty()) {
			return;
		}
		ArrayList<String> answers = quesObj.answer;
		List<RadioButton> buttons = new ArrayList<RadioButton>();
		RadioButton option;
		int i = 0;
		for (String answer : answers) {
			// Inflated with no parent, so the root view gets no layout params from its XML and
			// they are set here before it joins the radio group.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.answer_layout, null, false);
			view.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));

			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so each option gets a 30 px top gap whatever the screen
			// density.
			layoutParams.setMargins(0, 30, 0, 0);
			option = view.findViewById(R.id.option);
			option.setLayoutParams(layoutParams);
			option.setOnCheckedChangeListener(checkedChangeListener);
			// Ids count up from 100: the first answer gets 100 and the third 102, giving each
			// option its own id.
			option.setId(i++ + 100);
			option.setText(answer);
			buttons.add(option);
			answerRadioGroup.addView(view);
		}

		options = new RadioButton[buttons.size()];
		buttons.toArray(options);

	}

	private void bindViews() {
		questionText = findViewById(R.id.questionText);

		answerRadioGroup = findViewById(R.id.answerRadioGroup);
		submitBtn = findViewById(R.id.submitBtn);
		// Submit starts disabled and is enabled only through the checked-change listener once an
		// option is checked.
		setViewEnabled(submitBtn, false);

		submitBtn.setOnClickListener(this);
	}

	private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Runs on both checking and unchecking, so the button follows whether any option is
			// currently checked.
			setViewEnabled(submitBtn, captureSelection());
		}
	};

	// Stores the text of the checked option and reports whether one is checked
	private boolean captureSelection() {
		boolean atLeastOneChecked = false;
		// The first checked button found wins, and its text becomes the answer.
		for (RadioButton button : options) {
			if (button.isChecked()) {
				atLeastOneChecked = true;
				selectedAnswer = button.getText().toString();
				break;
			}
		}
		return atLeastOneChecked;
	}

	/**
	 * Carries every extra this instance received, with the index one higher, so the next instance
	 * rebuilds the same state. The list and map travel as Serializable extras.
	 */
	private Intent buildNextIntent() {
		Intent queIntent = new Intent(activity,
				CardUpgradeQuestionAnswerActivity.class);
		queIntent.putExtra("CURRENT_QUESTION", currentQuestionIndex + 1);

		queIntent.putExtra("LIST", iDologyList);
		queIntent.putExtra("MAP", iDologyMap);

		queIntent.putExtra("from", fromLogin);
		queIntent.putExtra("txnIdNumber", transactionId);

		queIntent.putExtra("RRN", RRN);
		queIntent.putExtra("ADDRESS1", address1);
		queIntent.putExtra("ADDRESS2", address2);
		queIntent.putExtra("CITY", city);
		queIntent.putExtra("STATE", state);
		queIntent.putExtra("ZIP", zip);
		return queIntent;
	}

	@Override
	public void onBackPressed() {
		// Doing nothing on back press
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

		// Keyed by question type, so two questions with the same type leave one entry, with the
		// later answer replacing the earlier. The put happens before the network check, so tapping
		// submit again after an offline alert rewrites the same entry.
		iDologyMap.put(quesObj.type, selectedAnswer);
		if (currentQuestionIndex == totalQuestions - 1) {
			if (AppUtils.isNetworkAvailable(activity)) {
				submitApplication();
			} else {
				showAlert(getString(R.string.msg_no_internet_connection),
						Types.MessageLevel.ERROR);
			}
		} else {
			// Questions before the last open the next instance for a result instead of finishing,
			// so this instance can finish itself when RESULT_OK comes back.
			startActivityForResult(buildNextIntent(), REQUEST_QUESTION);
			applySlideInAnimation(activity);
		}
	}

	/**
	 * Filled from the answer map just before the submit call.
	 */
	private String questionKey1, questionKey2, questionKey3, questionAnswer1,
			questionAnswer2, questionAnswer3;

	private void submitApplication() {
		LoadingDialog.show(activity);
		LoadingDialog.setMessage(getResources().getString(
				R.string.msg_please_wait));
		// Keys come out in the HashMap's iteration order, not the order the questions were asked.
		// The map needs at least three entries, or reading index 2 throws
		// ArrayIndexOutOfBoundsException, and entries past the third are not sent.
		final String[] quesAnsArray = iDologyMap.keySet().toArray(
				new String[iDologyMap.size()]);
		questionKey1 = quesAnsArray[0];
		questionAnswer1 = iDologyMap.get(questionKey1);

		questionKey2 = quesAnsArray[1];
		questionAnswer2 = iDologyMap.get(questionKey2);

		questionKey3 = quesAnsArray[2];
		questionAnswer3 = iDologyMap.get(questionKey3);

		// Slashes are stripped, so a stored date of 01/02/1990 is sent as 01021990.
		String dob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");
		// The language code of the current locale, such as "en", is sent as the last argument.
		String language = getResources().getConfiguration().locale.getLanguage();

		String employeeSSN;
		// The SSN is taken only while registrationStep3 is set, with its dashes removed; otherwise
		// an empty string is sent.
		if (GarrevexApplication.registrationStep3 != null) {

			employeeSSN = GarrevexApplication.registrationStep3.ssn.replaceAll(
					"-", "");
		} else {
			employeeSSN = "";
		}
		// enqueue returns at once, and Retrofit delivers the callback on the Android main thread.
		// There LoadingDialog is dismissed before any alert or screen change.
		ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, TIMEOUT_SECONDS)
		.createPayrollCardWithSecurityQuestions(
		
		AppPreferences.getMobileNumber(activity), AppPreferences.getEmployeeFirstName(activity),
								AppPreferences.getEmployeeLastName(activity), address1,
								address2, state, city, zip, dob, employeeSSN,
								AppPreferences.getEmployeeEmail(activity), ipAddress,
		// Idology parameters
								transactionId, questionKey1, questionAnswer1,
								questionKey2, questionAnswer2, questionKey3,
								questionAnswer3, RRN,
								GarrevexApplication.deviceId,
								AppPreferences.getSessionId(activity),
								AppPreferences.getSite(activity),
								language).enqueue(
				new Callback<CreatePayCardModel>() {
					@Override
					public void onResponse(
							Call<CreatePayCardModel> call,
							Response<CreatePayCardModel> response) {
						LoadingDialog.dismiss();
						// Only a 2xx response is handled; other responses, like onFailure, show
						// the failure alert.
						if (response.isSuccessful()) {
							handleResponse(response.body());
						} else {
							showAlert(getString(R.string.failure_toast_message),
									Types.MessageLevel.ERROR);
						}
					}

					@Override
					public void onFailure(Call<CreatePayCardModel> call,
							Throwable t) {
						LoadingDialog.dismiss();
						showAlert(getString(R.string.failure_toast_message),
								Types.MessageLevel.ERROR);
					}
				});

	}

	private void handleResponse(CreatePayCardModel response) {
		// A missing body or status gets the generic unknown-error alert.
		if (response == null || response.status == null) {
			showAlert(getString(R.string.unknown_error_occurred),
					Types.MessageLevel.ERROR);
			return;
		}
		// On success the submitted address becomes the stored employee address, and the shared
		// registration data is dropped before the summary opens with the card's last four digits.
		if (response.status.success) {
			AppPreferences.setEmployeeAddress1(activity, address1);
			AppPreferences.setEmployeeAddress2(activity, address2);
			AppPreferences.setEmployeeCity(activity, city);
			AppPreferences.setEmployeeState(activity, state);
			AppPreferences.setEmployeeZip(activity, zip);

			GarrevexApplication.registrationStep3 = null;
			Intent cardSummaryIntent = new Intent(activity,
					CardUpgradeSummaryActivity.class);
			cardSummaryIntent
					.putExtra("CARD_LAST_FOUR", response.cardLastFour);
			cardSummaryIntent.putExtra("from", fromLogin);
			cardSummaryIntent.putExtra("IS_CARD_ORDER_SUCCESS", true);
			startActivityForResult(cardSummaryIntent, REQUEST_ORDER_CARD);
			applySlideInAnimation(activity);
		} else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED
				.toString())) {
			GarrevexApplication.registrationStep3 = null;
			redirectToLogin();
		} else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE
				.toString())) {
			showMaintenanceDialog(false);
		} else if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED
				.toString())
				&& !TextUtils.isEmpty(response.status.message)
				&& (response.status.message
						.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS") || response.status.message
						.equalsIgnoreCase("USER_BLOCKED"))) {
			// Reached only for DENIED with one of these two messages. Because this branch comes
			// before the plain DENIED check, those messages never fall through to failure type 2.
			if (response.status.message
					.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")) {
				showFailure(3);
			} else {
				// User is blocked
				Intent userBlockedIntent = new Intent(activity,
						CardUpgradeUserBlockActivity.class);
				userBlockedIntent.putExtra("CUSTOMER_SUPPORT_EMAIL",
						AppPreferences.getCustomerSupportEmail(activity));
				startActivity(userBlockedIntent);
				applySlideInAnimation(activity);
			}
		} else if ((response.status.code
				.equalsIgnoreCase(Types.AuthResult.ERROR.toString()) || response.status.code
				.equalsIgnoreCase(Types.AuthResult.EXCEPTION.toString()))) {
			// ERROR or EXCEPTION codes map to failure type 1, any other DENIED to type 2, and too
			// many attempts to type 3.
			showFailure(1);
		} else if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED
				.toString())) {
			showFailure(2);
		} else {
			// Any other code shows the server's message, or the generic text when that message is
			// empty.
			String errorMessage = !TextUtils.isEmpty(response.status.message) ? response.status.message
					: getString(R.string.unknown_error_occurred);
			showAlert(errorMessage, Types.MessageLevel.ERROR);
		}
	}

	private void showFailure(int errorType) {
		// Only non-success replies reach here, so this response has not cleared registrationStep3;
		// when it is present, it receives the address used on these screens.
		if (GarrevexApplication.registrationStep3 != null) {
			GarrevexApplication.registrationStep3.streetAddress = address1;
			GarrevexApplication.registrationStep3.aptOrSuite = address2;
			GarrevexApplication.registrationStep3.city = city;
			GarrevexApplication.registrationStep3.stateCode = state;
			GarrevexApplication.registrationStep3.postalCode = zip;

		}
		Intent failureIntent = new Intent(activity,
				CardUpgradeFailSummaryActivity.class);
		failureIntent.putExtra("from", fromLogin);
		failureIntent.putExtra("ERROR_TYPE", errorType);
		startActivityForResult(failureIntent, REQUEST_ORDER_CARD);
		applySlideInAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK unwinds: this instance reports OK to its own caller and finishes. Any
		// other result keeps this question on screen.
		switch (requestCode) {
		case REQUEST_QUESTION:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_ORDER_CARD:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}
