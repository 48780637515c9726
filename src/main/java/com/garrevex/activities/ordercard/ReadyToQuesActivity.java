/*
 * Intro screen before the security questions. It reads the question list, transaction ids and
 * address from its intent, and when the button is pressed it forwards them to the question flow.
 * Exactly three questions go to QuestionAnswerActivity with a new empty answer map; any other
 * count goes to IDologyQuesActivity without a map. A RESULT_OK from that flow finishes this screen
 * with RESULT_OK too.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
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

public class ReadyToQuesActivity extends BaseActivity {
    private final int requestCode = 12;
    /**
     * Question count that selects the one-question-per-screen flow.
     */
    private final int fullQuestionCount = 3;
    private String txnId = "";
    private String rrn = "";
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private boolean fromLogin;
    private ArrayList<Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_to_ques);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        // The listener reads the extras only when tapped, so binding it before they are read
        // works.
        setupNextButton();
        readIntentExtras();
    }

    private void readIntentExtras() {
        fromLogin = getIntent().getBooleanExtra("from", false);

        setTitles(getString(fromLogin ? R.string.ready_ques_afterlogin_colored_title : R.string.ready_ques_colored_title),
                getString(R.string.ready_ques_black_title),
                getString(R.string.ready_ques_subtitle));

        txnId = getIntent().getStringExtra("txnIdNumber");
        rrn = getIntent().getStringExtra("RRN");
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");
        questions = (ArrayList<Question>) getIntent().getSerializableExtra("LIST");
    }

    private void setupNextButton() {
        Button button = findViewById(R.id.nextBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Reads the size of the LIST extra, so the list must be present. Three questions
                // pick QuestionAnswerActivity, while two or four pick IDologyQuesActivity.
                if (questions.size() == fullQuestionCount) {
                    intent = new Intent(activity, QuestionAnswerActivity.class);
                    // A fresh map starts the answer collection that each question screen adds to.
                    HashMap<String, String> answers = new HashMap<>();
                    intent.putExtra("MAP", answers);
                } else {
                    intent = new Intent(activity, IDologyQuesActivity.class);
                }
                intent.putExtra("LIST", questions);
                intent.putExtra("from", fromLogin);
                intent.putExtra("txnIdNumber", txnId);
                intent.putExtra("RRN", rrn);
                intent.putExtra("ADDRESS1", address1);
                intent.putExtra("ADDRESS2", address2);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", state);
                intent.putExtra("ZIP", zip);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for this screen's own request code closes it; other results leave it
        // open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
