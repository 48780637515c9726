/*
 * Intro screen before the security questions: it takes the question list, transaction ids and
 * address from its intent and forwards them to the question flow when Next is tapped. With exactly
 * three questions it starts CardUpgradeQuestionAnswerActivity with a new, empty answer map. Any
 * other count goes to CardUpgradeIDologyQuesActivity, which gets no map. A RESULT_OK from that
 * flow finishes this screen with RESULT_OK too, passing success further up, and back presses are
 * ignored.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.Question;

import java.util.ArrayList;
import java.util.HashMap;

public class CardUpgradeReadyToQuesActivity extends BaseActivity {

	private final int REQUEST_QUESTION = 12;

	private boolean fromLogin;

	private ArrayList<Question> iDologyList;

	private final int numberOfQuestionsFromService = 3;

	private String address1, address2, city, state, zip;

	private String transactionId = "", RRN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ready_to_ques);

		setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

		bindViews();
		loadFromIntent();
	}

	private void loadFromIntent() {
		fromLogin = getIntent().getBooleanExtra("from", false);
		setTitles(getString(R.string.card_upgrade_colored_title),
				getString(R.string.card_upgrade_black_title),
				getString(R.string.ready_ques_subtitle));

		transactionId = getIntent().getStringExtra("txnIdNumber");
		RRN = getIntent().getStringExtra("RRN");

		address1 = getIntent().getStringExtra("ADDRESS1");
		address2 = getIntent().getStringExtra("ADDRESS2");
		city = getIntent().getStringExtra("CITY");
		state = getIntent().getStringExtra("STATE");
		zip = getIntent().getStringExtra("ZIP");
		iDologyList = (ArrayList<Question>) getIntent().getSerializableExtra(
				"LIST");

	}

	private void bindViews() {
		Button nextBtn = findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent queIntent;
				// A list of three, matching numberOfQuestionsFromService, takes the
				// one-question-per-screen path, which needs a map to fill; a list of two or four
				// takes the other screen.
				if (iDologyList.size() == numberOfQuestionsFromService) {
					queIntent = new Intent(activity,
							CardUpgradeQuestionAnswerActivity.class);
					// A fresh map on each tap, so answers from an earlier pass through the
					// questions are not carried over.
					queIntent.putExtra("MAP", new HashMap<String, String>());
				} else {
					queIntent = new Intent(activity,
							CardUpgradeIDologyQuesActivity.class);
				}
				queIntent.putExtra("LIST", iDologyList);

				queIntent.putExtra("from", fromLogin);

				queIntent.putExtra("txnIdNumber", transactionId);
				queIntent.putExtra("RRN", RRN);

				queIntent.putExtra("ADDRESS1", address1);
				queIntent.putExtra("ADDRESS2", address2);
				queIntent.putExtra("CITY", city);
				queIntent.putExtra("STATE", state);
				queIntent.putExtra("ZIP", zip);

				startActivityForResult(queIntent, REQUEST_QUESTION);
				applySlideInAnimation(activity);

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Doing nothing on back press
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_QUESTION:
			// Other results leave this screen open, so Next can be tapped again.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}
