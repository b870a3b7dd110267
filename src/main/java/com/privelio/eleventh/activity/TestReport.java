/*
 * Tallies a finished test and shows the totals in one text view. onCreate parses the
 * "report_array" extra and sorts each question into skipped, correct or wrong, with
 * hasCorrectResult choosing between the last two by scanning the options.
 */
package com.privelio.eleventh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.privelio.eleventh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the result of a finished test from the "report_array" extra that TestActivity marked: a
 * question's "check" says whether it was answered, and the chosen option's "result" whether the
 * answer was right.
 */
public class TestReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report);

        // All four counts stay zero if the extra fails to parse, since only the array constructor
        // can throw here.
        int correct = 0, wrong = 0, skipped = 0, total = 0;
        try {
            JSONArray items = new JSONArray(getIntent().getStringExtra("report_array"));
            total = items.length();
            for (int i = 0; i < total; i++) {
                JSONObject item = items.optJSONObject(i);
                // Any other "check", or none, counts as skipped. For example, a right answer, a
                // wrong answer and an unanswered question give Correct 1, Wrong 1, Skipped 1.
                if (!item.optString("check").equalsIgnoreCase("answered")) {
                    skipped++;
                } else if (hasCorrectResult(item.optJSONArray("options"))) {
                    correct++;
                } else {
                    wrong++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView reportText = findViewById(R.id.reportText);
        reportText.setText("Questions: " + total + "\nCorrect: " + correct + "\nWrong: " + wrong + "\nSkipped: " + skipped);
    }

    /**
     * Returns true at the first option whose "result" is "correct", ignoring case. A null or empty
     * array gives false, so an answered question without one counts as wrong.
     */
    private boolean hasCorrectResult(JSONArray options) {
        for (int i = 0; options != null && i < options.length(); i++) {
            if (options.optJSONObject(i).optString("result").equalsIgnoreCase("correct")) {
                return true;
            }
        }
        return false;
    }
}
