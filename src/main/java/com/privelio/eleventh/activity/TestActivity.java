/*
 * Runs a timed multiple-choice test over a JSON array of questions passed in the launching Intent,
 * showing each question and its four options as HTML in WebViews. onCreate binds the views,
 * applies the font size, parses the array and shows question 0, then wires the buttons, so the
 * views must exist before anything else runs. A tap on an option, or the second stage of the 50:50
 * button, locks input through checkClick, colors the cards, writes check and result marks into the
 * shared items array, and advances through nextQuestion after 2000 ms. After the last question the
 * marked array goes to TestReport and the screen closes.
 */
package com.privelio.eleventh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.privelio.eleventh.R;
import com.privelio.eleventh.utils.SharedHelperModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All test state lives in fields read and written by the click handlers, the delayed Runnables and
 * setQuestion. The Handler and CountDownTimer are created on the UI thread, so their callbacks run
 * there too, and these fields are only touched from that one thread.
 */
public class TestActivity extends AppCompatActivity {

    private TextView subjectName;
    private RelativeLayout backButton;
    /**
     * Countdown bar for the 2000 ms pause after an answer. nextQuestionProgress() puts it on a
     * 0..40 scale, one step per 50 ms tick.
     */
    private ProgressBar nextQuestionProgress;
    private Chronometer chronometer;
    private TextView timerText;
    private TextView questionCountText;
    private TextView totalQuestionText;
    /**
     * Test-wide progress bar. Its max is the question count and setQuestion sets it to position +
     * 1, so the third of 10 questions shows 3 of 10.
     */
    private ProgressBar countProgress;
    private WebView questionWebview;
    private WebView optionAWebview;
    private WebView optionBWebview;
    private WebView optionCWebview;
    private WebView optionDWebview;
    /**
     * Each option has a tappable RelativeLayout that takes the clicks and a CardView around it.
     * The CardView's background shows white, correct or wrong, and the 50:50 button and empty
     * option lists change its visibility.
     */
    private RelativeLayout optionAbutton;
    private CardView optionACardButton;
    private RelativeLayout optionBbutton;
    private CardView optionBCardButton;
    private RelativeLayout optionCbutton;
    private CardView optionCCardButton;
    private RelativeLayout optionDbutton;
    private CardView optionDCardButton;
    /**
     * Its text doubles as the 50:50 button's state. "50 : 50" means the next tap hides two options
     * and "Answer" means the next tap reveals the correct one; any other text makes taps do
     * nothing.
     */
    private TextView fiftyFiftyText;
    private CardView fiftyFiftyCardButton;
    private CardView goToCardButton;
    private LinearLayout previousButton;
    /**
     * Label of the next button, set in setQuestion: "FINISH" on the last question and "NEXT"
     * everywhere else.
     */
    private TextView textNext;
    private LinearLayout nextCardButton;
    private AdView adView;
    private RelativeLayout setFontButton;

    /**
     * currentPosition is the zero-based index into items of the question on screen; setQuestion is
     * where it changes. totalQuestions is set to items.length() once parsing succeeds.
     */
    private int totalQuestions = 0, currentPosition = 0;
    /**
     * Input gate: 1 accepts taps on options, next, previous, go-to and 50:50, and 0 blocks them
     * during the 2000 ms after an answer or a revealed answer. It stays 0 until the delayed
     * Runnable sets it back to 1 and moves on. Option taps check it inside their handler methods;
     * the other buttons check it in their listeners.
     */
    private int checkClick = 1;
    /**
     * The launching Intent, kept so setTestQuestions can read the "items" extra after getIntents
     * has stored it.
     */
    private Intent intent;

    private SharedHelperModel sharedHelperModel;
    /**
     * continueTest holds the "continueTest" extra; when it equals "1", setQuestion also colors
     * options from each question's user_option. where records the direction of the last navigation
     * tap or answer.
     */
    private String continueTest = "", where = "";
    /**
     * Question array shared by every method. Each element has qa_id, question, correct_option_id
     * and an options array, and the screen writes check and result keys into these objects in
     * place, so the string handed to TestReport carries the marks. initViews creates it empty and
     * setTestQuestions replaces it.
     */
    private JSONArray items;

    /**
     * questionpaper_id is passed to TestReport as questionPaperId when the test ends.
     */
    private String title = "", questionpaper_id = "", question_paper_section_id = "";

    /**
     * Default font size for all five WebViews. The fonts dialog sets it to 10, 12 or 14 and
     * setFonts applies it.
     */
    private int fontsize = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Order matters here. initViews binds the views and creates the empty items array before
        // setFonts touches the WebViews and before getIntents parses the questions and renders
        // question 0. setListeners comes last, so every handler sees the parsed test.
        initViews();

        setFonts();
        getIntents();
        setListeners();
    }

    /**
     * Applies fontsize to the question WebView and the four option WebViews. The injected HTML
     * sets the body to font-size: medium, so the WebView's default size is what takes effect, and
     * changing fontsize without calling this has no visible result.
     */
    private void setFonts() {
        questionWebview.getSettings().setDefaultFontSize(fontsize);
        optionAWebview.getSettings().setDefaultFontSize(fontsize);
        optionBWebview.getSettings().setDefaultFontSize(fontsize);
        optionCWebview.getSettings().setDefaultFontSize(fontsize);
        optionDWebview.getSettings().setDefaultFontSize(fontsize);
    }

    /**
     * Copies the optional continueTest extra, leaving "" when it is absent, then builds the test
     * from the items extra.
     */
    private void getIntents()
    {
        intent = getIntent();
        if (intent.getStringExtra("continueTest") != null) {
            continueTest = intent.getStringExtra("continueTest");
        }

        setTestQuestions();
    }

    @Override
    public void onBackPressed() {
        // The system back press goes through the same confirmation dialog as the on-screen back
        // button instead of leaving at once.
        showExitDialog();
    }

    /**
     * Builds a full-width, centered dialog from exit_test_dialog, with no title and a transparent
     * window background. No dismisses it and stays in the test. Yes dismisses it and runs the
     * superclass back handling, which leaves without opening TestReport, so the marks gathered so
     * far are not passed on.
     */
    private void showExitDialog() {
        final Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_test_dialog);
        exitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.getWindow().setGravity(Gravity.CENTER);

        CardView yesButton = exitDialog.findViewById(R.id.yesButton);
        CardView noButton = exitDialog.findViewById(R.id.noButton);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // TestActivity.super is needed because a plain onBackPressed() inside the listener
                // would reach the override above and open this dialog again.
                TestActivity.super.onBackPressed();
            }
        });

        exitDialog.show();
    }

    /**
     * Wires every button. The navigation, go-to and 50:50 listeners check checkClick before
     * acting, and the option listeners call methods that check it, so nothing moves while an
     * answer is on show.
     */
    private void setListeners() {
        setFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontsDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        nextCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next advances one question, or on the last question ends the test and opens the
                // report, through nextQuestion.
                if (checkClick == 1) {
                    where = "next";
                    nextQuestion();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous steps back one question; on the first question previousQuestion only
                // shows a toast.
                if (checkClick == 1) {
                    where = "previous";
                    previousQuestion();
                }
            }
        });

        optionAbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterClickedOptionA();
            }
        });

        optionBbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterClickedOptionB();
            }
        });

        optionCbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterClickedOptionC();
            }
        });

        optionDbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterClickedOptionD();
            }
        });


        goToCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The go-to dialog opens only while input is open, so a jump cannot overlap the
                // advance already scheduled after an answer.
                if (checkClick == 1)
                {
                    goToDialogShow();
                }
            }
        });

        fiftyFiftyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkClick == 1) {
                    // First stage: it finds the correct option and keeps visible a pair of cards
                    // that contains it. A correct index of 0 or 2 keeps A and C, 1 or 3 keeps B
                    // and D, and the other two cards go GONE. Example: correct_option_id matches
                    // options[3], so A and C are hidden while B and D stay.
                    if (fiftyFiftyText.getText().toString().equalsIgnoreCase("50 : 50")) {
                        int correctIndex = 0;
                        // Finds the index of the correct option by "correct_option_id".
                        for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                            if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                                // If several option ids match, the last one wins. If none matches,
                                // correctIndex stays 0 and A and C are kept.
                                correctIndex = i;
                            }
                        }

                        switch (correctIndex) {
                            case 0:
                                optionACardButton.setVisibility(View.VISIBLE);
                                optionBCardButton.setVisibility(View.GONE);
                                optionCCardButton.setVisibility(View.VISIBLE);
                                optionDCardButton.setVisibility(View.GONE);
                                break;
                            case 1:
                                optionACardButton.setVisibility(View.GONE);
                                optionBCardButton.setVisibility(View.VISIBLE);
                                optionCCardButton.setVisibility(View.GONE);
                                optionDCardButton.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                optionACardButton.setVisibility(View.VISIBLE);
                                optionBCardButton.setVisibility(View.GONE);
                                optionCCardButton.setVisibility(View.VISIBLE);
                                optionDCardButton.setVisibility(View.GONE);
                                break;
                            case 3:
                                optionACardButton.setVisibility(View.GONE);
                                optionBCardButton.setVisibility(View.VISIBLE);
                                optionCCardButton.setVisibility(View.GONE);
                                optionDCardButton.setVisibility(View.VISIBLE);
                                break;
                        }

                        // Moves the button to its second stage for this question; setQuestion
                        // resets it when the next question is shown.
                        fiftyFiftyText.setText("Answer");

                    }
                    else if (fiftyFiftyText.getText().toString().equalsIgnoreCase("Answer"))
                    {
                        // Second stage: the question stays "skipped", the correct card is shown,
                        // and the test advances after the same 2000 ms as an answer, ignoring taps
                        // meanwhile.
                        checkClick = 0;
                        // Starts the same 40-step countdown bar that the option taps use.
                        nextQuestionProgress();
                        try {
                            // This is the value setQuestion already wrote on display, so the array
                            // records this question as not answered.
                            items.optJSONObject(currentPosition).put("check", "skipped");
                        } catch (JSONException e) {
                        }

                        // Same search as the first stage. Here the result only picks the card to
                        // paint correctAnswer; the options' own check keys are left as they are.
                        int correctIndex = 0;
                        for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                            if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                                correctIndex = i;
                            }
                        }

                        switch (correctIndex) {
                            case 0:
                                optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                break;
                            case 1:
                                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                break;
                            case 2:
                                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                break;
                            case 3:
                                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                break;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkClick = 1;
                                nextQuestion();
                                // Besides moving on, the Runnable makes all four cards visible
                                // again, undoing the first stage's hiding, and puts the button
                                // text back to its first stage.
                                optionACardButton.setVisibility(View.VISIBLE);
                                optionBCardButton.setVisibility(View.VISIBLE);
                                optionCCardButton.setVisibility(View.VISIBLE);
                                optionDCardButton.setVisibility(View.VISIBLE);
                                fiftyFiftyText.setText("50 : 50");

                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * Fonts dialog with three rows, small, medium and large, mapped to fontsize 10, 12 and 14. A
     * tap on a row applies the size at once through setFonts and moves the radio check to that
     * row. These taps do not dismiss the dialog.
     */
    private void showFontsDialog() {

        final Dialog fontsDialog = new Dialog(this);
        fontsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontsDialog.setContentView(R.layout.font_dialog);
        fontsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        fontsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontsDialog.getWindow().setGravity(Gravity.CENTER);

        LinearLayout smallFont = fontsDialog.findViewById(R.id.smallFont);
        LinearLayout mediumFont = fontsDialog.findViewById(R.id.mediumFont);
        LinearLayout largeFont = fontsDialog.findViewById(R.id.largeFont);

        final RadioButton smallRadio = fontsDialog.findViewById(R.id.smallRadio);
        final RadioButton mediumRadio = fontsDialog.findViewById(R.id.mediumRadio);
        final RadioButton largeRadio = fontsDialog.findViewById(R.id.largeRadio);

        smallFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontsize = 10;
                setFonts();
                smallRadio.setChecked(true);
                mediumRadio.setChecked(false);
                largeRadio.setChecked(false);
            }
        });

        mediumFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontsize = 12;
                setFonts();
                smallRadio.setChecked(false);
                mediumRadio.setChecked(true);
                largeRadio.setChecked(false);
            }
        });

        largeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontsize = 14;
                setFonts();
                smallRadio.setChecked(false);
                mediumRadio.setChecked(false);
                largeRadio.setChecked(true);
            }
        });

        // Before showing, checks the radio that matches the current fontsize; any other value
        // leaves all three as the layout defines them.
        if (fontsize == 10)
        {
            smallRadio.setChecked(true);
            mediumRadio.setChecked(false);
            largeRadio.setChecked(false);
        }
        else if (fontsize == 12)
        {
            smallRadio.setChecked(false);
            mediumRadio.setChecked(true);
            largeRadio.setChecked(false);
        }
        else if (fontsize == 14)
        {
            smallRadio.setChecked(false);
            mediumRadio.setChecked(false);
            largeRadio.setChecked(true);
        }

        fontsDialog.show();

    }

    /**
     * Renders the question at position and restores its option colors. It stores the position,
     * updates the counters and the next label, resets the 50:50 button, marks the question skipped
     * and whitens all cards. Then, if qa_id is not empty, it loads the question HTML and colors
     * and loads the four options. All rendering sits in one try, so any exception is printed and
     * the remaining steps for that question do not run.
     */
    private void setQuestion(int position) {
        // Stored first because the option handlers, the 50:50 button and nextQuestion all read
        // currentPosition rather than taking an index.
        currentPosition = position;
        countProgress.setProgress(position + 1);
        // Example: with 10 questions, position 9 is the last and shows FINISH; nextQuestion uses
        // the same test to decide when the test ends.
        if (position == items.length() - 1) {
            textNext.setText("FINISH");
        } else {
            textNext.setText("NEXT");
        }
        questionCountText.setText(String.valueOf(position + 1));
        // Each question starts at the 50:50's first stage, whichever way the last one was left.
        fiftyFiftyText.setText("50 : 50");

        // Every display marks the question skipped, so going back to an answered question through
        // previous or go-to sets it to skipped again until an option is tapped. Marks on the
        // option objects are kept.
        try {
            items.optJSONObject(position).put("check", "skipped");
        } catch (JSONException e) {
        }

        // Cards start white each time and the branches below paint over this only where marks or
        // user_option call for it, so colors from the previous question do not carry over.
        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));

        try {
            // A question whose qa_id is empty or missing gets no content: the WebViews keep what
            // they showed before, although the counters above have already moved.
            if (!items.optJSONObject(position).optString("qa_id").equalsIgnoreCase("")) {

                // Wraps the question's HTML in a page that declares MyFont from the app's bundled
                // Regular.ttf asset and justifies the body text.
                String questionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>" + items.optJSONObject(position).optString("question") + "</body></html>";
                questionWebview.loadDataWithBaseURL(null, questionHtml, "text/html", "UTF-8", null);
                // With an empty options array all four cards are hidden. Otherwise they are made
                // visible again below, which also undoes a 50:50 that hid two of them.
                if (items.optJSONObject(position).optJSONArray("options").length() == 0) {
                    optionACardButton.setVisibility(View.GONE);
                    optionBCardButton.setVisibility(View.GONE);
                    optionCCardButton.setVisibility(View.GONE);
                    optionDCardButton.setVisibility(View.GONE);
                } else {

                    // Resumed test: the option whose id equals user_option is painted wrongAnswer
                    // and marked wrong, then the option matching correct_option_id is marked
                    // correct and painted correctAnswer. Example: user_option matches options[1]
                    // and the correct id matches options[3], so B shows wrong and D shows correct.
                    // If user_option is the correct id, that card is painted wrong and then
                    // correct, ending green with check correct.
                    if (continueTest.equalsIgnoreCase("1")) {
                        String userOption = items.optJSONObject(position).optString("user_option");
                        if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("id").equalsIgnoreCase(userOption)) {
                            optionACardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));

                            try {
                                items.optJSONObject(position).optJSONArray("options").optJSONObject(0).put("check", "wrong");
                            } catch (JSONException e) {
                            }

                            boolean correctFound = false;
                            int correctIndex = 0;
                            // Scans every option for correct_option_id. correctFound stays false
                            // when nothing matches, and then no card is painted correct.
                            for (int i = 0; i < items.optJSONObject(position).optJSONArray("options").length(); i++) {
                                if (items.optJSONObject(position).optJSONArray("options").optJSONObject(i).optString("id").equalsIgnoreCase(items.optJSONObject(position).optString("correct_option_id"))) {
                                    correctFound = true;
                                    correctIndex = i;
                                }
                            }
                            if (correctFound) {

                                try {
                                    items.optJSONObject(position).optJSONArray("options").optJSONObject(correctIndex).put("check", "correct");
                                } catch (JSONException e) {
                                }

                                // Maps index 0 to 3 onto cards A to D; an index of 4 or more
                                // paints nothing.
                                switch (correctIndex) {
                                    case 0:
                                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 1:
                                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 2:
                                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 3:
                                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                }
                            }
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("id").equalsIgnoreCase(userOption)) {
                            optionBCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));

                            try {
                                items.optJSONObject(position).optJSONArray("options").optJSONObject(1).put("check", "wrong");
                            } catch (JSONException e) {
                            }

                            boolean correctFound = false;
                            int correctIndex = 0;
                            for (int i = 0; i < items.optJSONObject(position).optJSONArray("options").length(); i++) {
                                if (items.optJSONObject(position).optJSONArray("options").optJSONObject(i).optString("id").equalsIgnoreCase(items.optJSONObject(position).optString("correct_option_id"))) {
                                    correctFound = true;
                                    correctIndex = i;
                                }
                            }
                            if (correctFound) {

                                try {
                                    items.optJSONObject(position).optJSONArray("options").optJSONObject(correctIndex).put("check", "correct");
                                } catch (JSONException e) {
                                }

                                switch (correctIndex) {
                                    case 0:
                                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 1:
                                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 2:
                                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 3:
                                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                }
                            }
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("id").equalsIgnoreCase(userOption)) {
                            optionCCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));

                            try {
                                items.optJSONObject(position).optJSONArray("options").optJSONObject(2).put("check", "wrong");
                            } catch (JSONException e) {
                            }

                            boolean correctFound = false;
                            int correctIndex = 0;
                            for (int i = 0; i < items.optJSONObject(position).optJSONArray("options").length(); i++) {
                                if (items.optJSONObject(position).optJSONArray("options").optJSONObject(i).optString("id").equalsIgnoreCase(items.optJSONObject(position).optString("correct_option_id"))) {
                                    correctFound = true;
                                    correctIndex = i;
                                }
                            }
                            if (correctFound) {

                                try {
                                    items.optJSONObject(position).optJSONArray("options").optJSONObject(correctIndex).put("check", "correct");
                                } catch (JSONException e) {
                                }

                                switch (correctIndex) {
                                    case 0:
                                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 1:
                                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 2:
                                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 3:
                                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                }
                            }
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("id").equalsIgnoreCase(userOption)) {
                            optionDCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));

                            try {
                                items.optJSONObject(position).optJSONArray("options").optJSONObject(3).put("check", "wrong");
                            } catch (JSONException e) {
                            }

                            boolean correctFound = false;
                            int correctIndex = 0;
                            for (int i = 0; i < items.optJSONObject(position).optJSONArray("options").length(); i++) {
                                if (items.optJSONObject(position).optJSONArray("options").optJSONObject(i).optString("id").equalsIgnoreCase(items.optJSONObject(position).optString("correct_option_id"))) {
                                    correctFound = true;
                                    correctIndex = i;
                                }
                            }
                            if (correctFound) {

                                try {
                                    items.optJSONObject(position).optJSONArray("options").optJSONObject(correctIndex).put("check", "correct");
                                } catch (JSONException e) {
                                }

                                switch (correctIndex) {
                                    case 0:
                                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 1:
                                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 2:
                                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                    case 3:
                                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                                        break;
                                }
                            }
                        } else {
                            // No option matches user_option, so the colors come from each option's
                            // stored check. none gives white, correct gives correctAnswer and
                            // wrong gives wrongAnswer; any other value, including a missing key,
                            // keeps the white set above.
                            if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("none")) {
                                optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("correct")) {
                                optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("wrong")) {
                                optionACardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                            }

                            if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("none")) {
                                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("correct")) {
                                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("wrong")) {
                                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                            }

                            if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("none")) {
                                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("correct")) {
                                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("wrong")) {
                                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                            }

                            if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("none")) {
                                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("correct")) {
                                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                            } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("wrong")) {
                                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                            }
                        }
                    } else {
                        // Fresh test: colors come only from the check marks the option handlers
                        // wrote, so an answered question shows the same colors when revisited.
                        // Example: after tapping B when D was right, B has check wrong and D has
                        // check correct, so B shows red and D green.
                        if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("none")) {
                            optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("correct")) {
                            optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("check").equalsIgnoreCase("wrong")) {
                            optionACardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                        }

                        if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("none")) {
                            optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("correct")) {
                            optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("check").equalsIgnoreCase("wrong")) {
                            optionBCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                        }

                        if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("none")) {
                            optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("correct")) {
                            optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("check").equalsIgnoreCase("wrong")) {
                            optionCCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                        }

                        if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("none")) {
                            optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("correct")) {
                            optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        } else if (items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("check").equalsIgnoreCase("wrong")) {
                            optionDCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                        }
                    }

                    optionACardButton.setVisibility(View.VISIBLE);
                    optionBCardButton.setVisibility(View.VISIBLE);
                    optionCCardButton.setVisibility(View.VISIBLE);
                    optionDCardButton.setVisibility(View.VISIBLE);

                    // Each option is loaded from its option_new field into the same font page as
                    // the question. Exactly four options are read, at indexes 0 to 3.
                    String optionAHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>" + items.optJSONObject(position).optJSONArray("options").optJSONObject(0).optString("option_new") + "</body></html>";
                    String optionBHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>" + items.optJSONObject(position).optJSONArray("options").optJSONObject(1).optString("option_new") + "</body></html>";
                    String optionCHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>" + items.optJSONObject(position).optJSONArray("options").optJSONObject(2).optString("option_new") + "</body></html>";
                    String optionDHtml = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>" + items.optJSONObject(position).optJSONArray("options").optJSONObject(3).optString("option_new") + "</body></html>";
                    optionAWebview.loadDataWithBaseURL(null, optionAHtml, "text/html", "UTF-8", null);
                    optionBWebview.loadDataWithBaseURL(null, optionBHtml, "text/html", "UTF-8", null);
                    optionCWebview.loadDataWithBaseURL(null, optionCHtml, "text/html", "UTF-8", null);
                    optionDWebview.loadDataWithBaseURL(null, optionDHtml, "text/html", "UTF-8", null);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Go-to dialog that reads a typed question number and jumps to it. Blank or whitespace-only
     * input does nothing and keeps the dialog open; an accepted number dismisses it after the
     * jump.
     */
    private void goToDialogShow() {
        final Dialog goToDialog = new Dialog(this);
        goToDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goToDialog.setContentView(R.layout.goto_dialog);
        goToDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        goToDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        goToDialog.getWindow().setGravity(Gravity.CENTER);

        final EditText goToEditText = goToDialog.findViewById(R.id.goToEditText);
        CardView goToSubmitButton = goToDialog.findViewById(R.id.goToSubmitButton);

        goToSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goToEditText.getText().toString().trim().length() != 0) {
                    int questionNumber;
                    try {
                        // Parsed from the trimmed text; a parse failure becomes 0, which the range
                        // check below rejects. Example: with 20 questions, "7" jumps to index 6,
                        // while "21" or "x" shows the toast.
                        questionNumber = Integer.parseInt(goToEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        questionNumber = 0;
                    }
                    // Accepts only numbers from 1 to items.length(). Anything else, including text
                    // that is not an int, keeps the dialog open and shows a toast.
                    if (questionNumber >= 1 && items.length() >= questionNumber) {
                        goToQuestion(goToEditText.getText().toString().trim());
                        goToDialog.dismiss();
                    } else {
                        Toast.makeText(TestActivity.this, "Give question number between range", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        goToDialog.show();
    }

    /**
     * Turns a 1-based number from the dialog into an index and shows that question only when its
     * qa_id is not empty; otherwise the current question stays on screen. It parses the text
     * again, so callers must pass text already checked to be an int in range, as goToDialogShow
     * does.
     */
    private void goToQuestion(String questionNumber)
    {
        if (!items.optJSONObject(Integer.parseInt(questionNumber)-1).optString("qa_id").equalsIgnoreCase(""))
        {
            setQuestion(Integer.parseInt(questionNumber)-1);
        }
    }

    /**
     * Handles a tap on option D; the methods for A to C follow the same flow with their own index
     * and cards. With input open, it locks input, starts the countdown bar, marks the question
     * answered and grades the tap against correct_option_id. It then writes check and result into
     * the option, colors the cards and schedules nextQuestion 2000 ms later.
     */
    private void afterClickedOptionD()
    {
        if (checkClick == 1) {
            checkClick = 0;
            where = "next";
            nextQuestionProgress();
            try {
                // answered replaces the skipped mark that setQuestion wrote when the question
                // appeared.
                items.optJSONObject(currentPosition).put("check", "answered");
            } catch (JSONException e) {
            }

            // Correct tap: option 3 gets check and result correct and D turns correctAnswer, while
            // the other cards keep their current colors.
            if (items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(3).optString("id").equalsIgnoreCase(items.optJSONObject(currentPosition).optString("correct_option_id"))) {
                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(3).put("check", "correct");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(3).put("result", "correct");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Wrong tap: D turns wrongAnswer and option 3 gets check and result wrong. The
                // correct option is then found, marked check correct with no result key, and
                // painted.
                optionDCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));

                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(3).put("check", "wrong");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(3).put("result", "wrong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int correctIndex = 0;
                for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                    if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                        try {
                            items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).put("check", "correct");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        correctIndex = i;
                    }
                }

                // D keeps its wrong color and the other three are set so that only the correct
                // card is green. Example: the correct answer is options[1], so A and C go white, B
                // goes green and D stays red.
                switch (correctIndex) {
                    case 0:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        break;
                    case 3:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                }
            }

            // Unlocks input and advances after 2000 ms, matching the 40 ticks of the countdown
            // bar; taps made before then are ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClick = 1;
                    nextQuestion();
                }
            }, 2000);
        }
    }

    /**
     * Option C tap: the same flow as option D, for index 2 and card C. It locks input, runs the
     * countdown, marks the question answered, grades and colors the cards, then advances after
     * 2000 ms.
     */
    private void afterClickedOptionC()
    {
        if (checkClick == 1) {
            checkClick = 0;
            where = "next";
            nextQuestionProgress();

            try {
                items.optJSONObject(currentPosition).put("check", "answered");
            } catch (JSONException e) {
            }

            if (items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(2).optString("id").equalsIgnoreCase(items.optJSONObject(currentPosition).optString("correct_option_id"))) {
                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(2).put("check", "correct");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(2).put("result", "correct");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                optionCCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(2).put("check", "wrong");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(2).put("result", "wrong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int correctIndex = 0;
                for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                    if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                        try {
                            items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).put("check", "correct");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        correctIndex = i;
                    }
                }

                // C keeps its wrong color. Example: the correct answer is options[0], so A turns
                // green while B and D go white.
                switch (correctIndex) {
                    case 0:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 3:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        break;
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClick = 1;
                    nextQuestion();
                }
            }, 2000);
        }
    }

    /**
     * Option B tap: the same flow as option D, for index 1 and card B.
     */
    private void afterClickedOptionB()
    {
        if (checkClick == 1) {
            checkClick = 0;
            where = "next";
            nextQuestionProgress();

            try {
                items.optJSONObject(currentPosition).put("check", "answered");
            } catch (JSONException e) {
            }

            if (items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(1).optString("id").equalsIgnoreCase(items.optJSONObject(currentPosition).optString("correct_option_id"))) {
                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(1).put("check", "correct");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(1).put("result", "correct");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                optionBCardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(1).put("check", "wrong");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(1).put("result", "wrong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int correctIndex = 0;
                for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                    if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                        try {
                            items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).put("check", "correct");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        correctIndex = i;
                    }
                }

                // B keeps its wrong color. Example: the correct answer is options[2], so C turns
                // green while A and D go white.
                switch (correctIndex) {
                    case 0:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 3:
                        optionACardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        break;
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClick = 1;
                    nextQuestion();
                }
            }, 2000);
        }
    }

    /**
     * Option A tap: the same flow as option D, for index 0 and card A.
     */
    private void afterClickedOptionA()
    {
        if (checkClick == 1) {
            checkClick = 0;
            where = "next";
            nextQuestionProgress();

            try {
                items.optJSONObject(currentPosition).put("check", "answered");
            } catch (JSONException e) {
            }

            if (items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(0).optString("id").equalsIgnoreCase(items.optJSONObject(currentPosition).optString("correct_option_id"))) {
                optionACardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(0).put("check", "correct");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(0).put("result", "correct");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                optionACardButton.setBackgroundColor(getResources().getColor(R.color.wrongAnswer));
                try {
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(0).put("check", "wrong");
                    items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(0).put("result", "wrong");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int correctIndex = 0;
                for (int i = 0; i < items.optJSONObject(currentPosition).optJSONArray("options").length(); i++) {
                    if (items.optJSONObject(currentPosition).optString("correct_option_id").equalsIgnoreCase(items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).optString("id"))) {
                        try {
                            items.optJSONObject(currentPosition).optJSONArray("options").optJSONObject(i).put("check", "correct");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        correctIndex = i;
                    }
                }

                // A keeps its wrong color, so case 0 only whitens the other three cards. Example:
                // the correct answer is options[3], so D turns green while B and C go white.
                switch (correctIndex) {
                    case 0:
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 3:
                        optionBCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionCCardButton.setBackgroundColor(getResources().getColor(R.color.white));
                        optionDCardButton.setBackgroundColor(getResources().getColor(R.color.correctAnswer));
                        break;
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClick = 1;
                    nextQuestion();
                }
            }, 2000);
        }
    }

    /**
     * Steps back one question; on the first question it only shows a toast and stays.
     */
    private void previousQuestion() {

        if (currentPosition == 0) {
            Toast.makeText(this, "Finished", Toast.LENGTH_SHORT).show();
        } else {
            setQuestion(currentPosition - 1);
        }

    }

    /**
     * Advances one question, or on the last one ends the test. It shows a toast, opens TestReport
     * with the marked items serialized as report_array plus the paper id and an empty section id,
     * and finishes this screen so that back does not return to the test.
     */
    private void nextQuestion() {
        // A delayed advance that fires after the user has left the test does nothing.
        if (isFinishing()) {
            return;
        }
        // Same last-index test as the FINISH label in setQuestion: index items.length() - 1.
        if ((items.length() - 1) == currentPosition) {
            Toast.makeText(this, "Finished Test", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(TestActivity.this, TestReport.class);
            intent.putExtra("report_array", items.toString());
            intent.putExtra("questionPaperId", questionpaper_id);
            intent.putExtra("question_section_id", "");
            startActivity(intent);
            finish();

        } else {
            setQuestion(currentPosition + 1);
        }
    }


    /**
     * Animates the 2000 ms pause. A CountDownTimer ticking every 50 ms sets the bar to the
     * remaining time divided by 50 on a scale of 40. Example: with 1200 ms left the bar shows 24
     * of 40, and onFinish sets it back to 0.
     */
    public void nextQuestionProgress() {
        nextQuestionProgress.setMax(40);
        nextQuestionProgress.setProgress(0);

        new CountDownTimer(2000, 50) {
            public void onTick(long millisUntilFinished) {
                nextQuestionProgress.setProgress((int) (millisUntilFinished / 50));
            }

            public void onFinish() {
                nextQuestionProgress.setMax(40);
                nextQuestionProgress.setProgress(0);
            }
        }.start().start();
    }

    /**
     * Parses the items extra into the question array, sizes the progress bar, shows question 0 and
     * starts the chronometer. A JSONException is printed and leaves items as the empty array from
     * initViews, with no question shown and the chronometer not started.
     */
    private void setTestQuestions() {
        try {
            items = new JSONArray(intent.getStringExtra("items"));

            int len = items.length();
            // The max is set before setQuestion(0) so its setProgress(1) lands on the right scale;
            // it is set again below together with the count text.
            countProgress.setMax(len);

            setQuestion(0);

            totalQuestions = len;
            totalQuestionText.setText(String.valueOf(totalQuestions));
            countProgress.setMax(len);
            countProgress.setProgress(1);


            chronometer.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the layout's views to fields and sets up the five WebViews the same way: images load
     * automatically, the default font size is 12 (the same as fontsize's starting value) and the
     * cache is not used. It must run after setContentView and before any other setup, as onCreate
     * does.
     */
    private void initViews() {
        adView = findViewById(R.id.adView);
        nextCardButton = findViewById(R.id.nextCardButton);
        textNext = findViewById(R.id.textNext);
        previousButton = findViewById(R.id.previousButton);
        goToCardButton = findViewById(R.id.goToCardButton);
        fiftyFiftyCardButton = findViewById(R.id.fiftyFiftyCardButton);
        fiftyFiftyText = findViewById(R.id.fiftyFiftyText);
        optionDCardButton = findViewById(R.id.optionD_CardButton);
        optionDbutton = findViewById(R.id.optionDbutton);
        optionDWebview = findViewById(R.id.optionDWebview);
        optionCCardButton = findViewById(R.id.optionC_CardButton);
        optionCbutton = findViewById(R.id.optionCbutton);
        optionCWebview = findViewById(R.id.optionCWebview);
        optionBCardButton = findViewById(R.id.optionB_CardButton);
        optionBbutton = findViewById(R.id.optionBbutton);
        optionBWebview = findViewById(R.id.optionBWebview);
        optionACardButton = findViewById(R.id.optionA_CardButton);
        optionAbutton = findViewById(R.id.optionAbutton);
        optionAWebview = findViewById(R.id.optionAWebview);
        questionWebview = findViewById(R.id.questionWebview);
        countProgress = findViewById(R.id.countProgress);
        totalQuestionText = findViewById(R.id.totalQuestionText);
        questionCountText = findViewById(R.id.questionCountText);
        timerText = findViewById(R.id.timerText);
        chronometer = findViewById(R.id.chronometer);
        nextQuestionProgress = findViewById(R.id.nextQuestionProgress);
        setFontButton = findViewById(R.id.setFontButton);
        subjectName = findViewById(R.id.subjectName);
        backButton = findViewById(R.id.backButton);

        questionWebview.getSettings().setLoadsImagesAutomatically(true);
        questionWebview.getSettings().setDefaultFontSize(12);
        questionWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        optionAWebview.getSettings().setLoadsImagesAutomatically(true);
        optionAWebview.getSettings().setDefaultFontSize(12);
        optionAWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        optionBWebview.getSettings().setLoadsImagesAutomatically(true);
        optionBWebview.getSettings().setDefaultFontSize(12);
        optionBWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        optionCWebview.getSettings().setLoadsImagesAutomatically(true);
        optionCWebview.getSettings().setDefaultFontSize(12);
        optionCWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        optionDWebview.getSettings().setLoadsImagesAutomatically(true);
        optionDWebview.getSettings().setDefaultFontSize(12);
        optionDWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Starts items as an empty array so it is not null if parsing the extra fails.
        items = new JSONArray();

        sharedHelperModel = new SharedHelperModel(this);
    }
}
