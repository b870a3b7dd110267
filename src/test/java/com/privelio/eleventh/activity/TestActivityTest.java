/*
 * Drives TestActivity under Robolectric and checks both what its views show and how it marks the
 * question array it was launched with. launch builds the intent and runs the lifecycle. The other
 * helpers click views, read text and card colours, advance the main looper's clock, and read the
 * activity's private "items" array by reflection. Each test starts a fresh activity, answers or
 * navigates, then asserts on views, toasts, dialogs, the marks or the report intent.
 */
package com.privelio.eleventh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privelio.eleventh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Work queued on the main looper runs only when a test advances the clock. So each answer's
 * delayed move to the next question happens inside waitMillis, not on the click.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * These ARGB values are compared with the cards' ColorDrawable colours: one for a right pick
     * or shown answer, one for a wrong pick, and one for an untouched card.
     */
    private static final int GREEN = 0xFF66BB6A, RED = 0xFFEF5350, WHITE = 0xFFFFFFFF;

    /** A question with options a to d, the correct one being correctId. */
    private static String question(String qaId, String correctId) {
        // The JSON is built by concatenation without escaping, so ids must not contain quotes.
        // Options always come in the order a to d, so option index 1 is b and index 3 is d.
        return "{\"qa_id\":\"" + qaId + "\",\"question\":\"<p>Question " + qaId + "</p>\",\"correct_option_id\":\"" + correctId + "\","
                + "\"options\":[{\"id\":\"a\",\"option_new\":\"Opt a\"},{\"id\":\"b\",\"option_new\":\"Opt b\"},"
                + "{\"id\":\"c\",\"option_new\":\"Opt c\"},{\"id\":\"d\",\"option_new\":\"Opt d\"}]}";
    }

    /** Three questions whose correct options are b, c and d. */
    private static final String THREE = "[" + question("1", "b") + "," + question("2", "c") + "," + question("3", "d") + "]";

    /**
     * extras are read as name and value pairs, so an odd count throws at extras[i + 1]. setup()
     * takes the activity through create, start and resume before returning it.
     */
    static TestActivity launch(String items, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        intent.putExtra("items", items);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    static void click(TestActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(TestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if a card's background is not a ColorDrawable, so a colour check
     * cannot quietly compare some other drawable.
     */
    static int colour(TestActivity activity, int cardId) {
        return ((ColorDrawable) activity.findViewById(cardId).getBackground()).getColor();
    }

    /**
     * Advances the main looper's clock by millis and runs each task due in that span. 2000 is the
     * wait the tests use to let an answer's delayed advance run.
     */
    static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the live object the activity changes, so marks written on a click are visible at
     * once. This ties the tests to a field named "items" that holds a JSONArray.
     */
    static JSONObject marked(TestActivity activity, int position) {
        return ((JSONArray) ReflectionHelpers.getField(activity, "items")).optJSONObject(position);
    }

    @Test
    public void opensTheFirstQuestion() {
        TestActivity activity = launch(THREE);

        assertEquals("1", text(activity, R.id.questionCountText));
        assertEquals("3", text(activity, R.id.totalQuestionText));
        ProgressBar progress = activity.findViewById(R.id.countProgress);
        assertEquals(1, progress.getProgress());
        assertEquals(3, progress.getMax());
        assertEquals("NEXT", text(activity, R.id.textNext));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.questionWebview)).getLastLoadDataWithBaseURL().data.contains("<p>Question 1</p>"));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.optionDWebview)).getLastLoadDataWithBaseURL().data.contains("Opt d"));
        // Reads the Chronometer's private started flag by reflection to confirm the timer runs
        // from launch.
        assertTrue((Boolean) ReflectionHelpers.getField((Chronometer) activity.findViewById(R.id.chronometer), "mStarted"));
        // A question is marked skipped as soon as it is shown, before any answer.
        assertEquals("skipped", marked(activity, 0).optString("check"));

        // With one question, the first screen is already the last, so the button reads FINISH.
        assertEquals("FINISH", text(launch("[" + question("1", "a") + "]"), R.id.textNext));
    }

    @Test
    public void aRightAnswerIsPaintedGreenAndMovesOnAfterTwoSeconds() {
        TestActivity activity = launch(THREE);
        click(activity, R.id.optionBbutton);

        assertEquals(GREEN, colour(activity, R.id.optionB_CardButton));
        assertEquals("answered", marked(activity, 0).optString("check"));
        assertEquals("correct", marked(activity, 0).optJSONArray("options").optJSONObject(1).optString("result"));
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.nextQuestionProgress)).getMax());
        // The click alone does not change the question. Only after the 2000 ms wait does it show
        // 2, and the green card is reset to white.
        assertEquals("1", text(activity, R.id.questionCountText));

        waitMillis(2000);
        assertEquals("2", text(activity, R.id.questionCountText));
        assertEquals(WHITE, colour(activity, R.id.optionB_CardButton));
    }

    @Test
    public void aWrongAnswerIsPaintedRedAndTheCorrectOptionGreen() {
        TestActivity activity = launch(THREE);
        // D is wrong for question 1, whose answer is b. The pick gets "result":"wrong", while the
        // right option gets "check":"correct", a different key from the "result" a right pick
        // gets.
        click(activity, R.id.optionDbutton);

        assertEquals(WHITE, colour(activity, R.id.optionA_CardButton));
        assertEquals(GREEN, colour(activity, R.id.optionB_CardButton));
        assertEquals(WHITE, colour(activity, R.id.optionC_CardButton));
        assertEquals(RED, colour(activity, R.id.optionD_CardButton));
        JSONArray options = marked(activity, 0).optJSONArray("options");
        assertEquals("wrong", options.optJSONObject(3).optString("result"));
        assertEquals("correct", options.optJSONObject(1).optString("check"));
    }

    @Test
    public void tapsDuringTheAnswerFeedbackAreIgnored() {
        TestActivity activity = launch(THREE);
        click(activity, R.id.optionBbutton);
        // Once an answer is given, another option, next and go-to do nothing: no option is marked,
        // no dialog opens, and only the pending advance moves to question 2.
        click(activity, R.id.optionCbutton);
        click(activity, R.id.nextCardButton);
        click(activity, R.id.goToCardButton);

        assertEquals(WHITE, colour(activity, R.id.optionC_CardButton));
        assertEquals("", marked(activity, 0).optJSONArray("options").optJSONObject(2).optString("result"));
        assertEquals(null, ShadowDialog.getLatestDialog());
        waitMillis(2000);
        assertEquals("2", text(activity, R.id.questionCountText));

        // The same during the 50:50's "Answer" delay.
        click(activity, R.id.fiftyFiftyCardButton);
        // The second 50:50 press reveals the answer and starts the same delay. Taps on next and on
        // an option during it are ignored, and question 2 stays skipped.
        click(activity, R.id.fiftyFiftyCardButton);
        click(activity, R.id.nextCardButton);
        click(activity, R.id.optionAbutton);
        assertEquals("2", text(activity, R.id.questionCountText));
        assertEquals("skipped", marked(activity, 1).optString("check"));
        waitMillis(2000);
        assertEquals("3", text(activity, R.id.questionCountText));
    }

    @Test
    public void nextAndPreviousMoveOneQuestionAndShowStoredMarks() {
        TestActivity activity = launch(THREE);
        // On the first question, previous shows a "Finished" toast and stays put.
        click(activity, R.id.previousButton);
        assertEquals("Finished", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(activity, R.id.questionCountText));

        // A is wrong on question 1. After the advance to 2, next moves to 3, the last question, so
        // the button reads FINISH.
        click(activity, R.id.optionAbutton);
        waitMillis(2000);
        click(activity, R.id.nextCardButton);
        assertEquals("3", text(activity, R.id.questionCountText));
        assertEquals("FINISH", text(activity, R.id.textNext));

        click(activity, R.id.previousButton);
        // Going back two steps repaints question 1 from its stored marks: the wrong pick red, the
        // right option green and the rest white.
        click(activity, R.id.previousButton);
        assertEquals("1", text(activity, R.id.questionCountText));
        assertEquals(RED, colour(activity, R.id.optionA_CardButton));
        assertEquals(GREEN, colour(activity, R.id.optionB_CardButton));
        assertEquals(WHITE, colour(activity, R.id.optionC_CardButton));
    }

    @Test
    public void fiftyFiftyHidesTwoWrongOptionsThenShowsTheAnswer() {
        // The right options here are d, a and b. On question 1 the first press hides a and c,
        // leaving the answer d and the wrong option b.
        TestActivity activity = launch("[" + question("1", "d") + "," + question("2", "a") + "," + question("3", "b") + "]");
        click(activity, R.id.fiftyFiftyCardButton);

        assertEquals(View.GONE, activity.findViewById(R.id.optionA_CardButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionB_CardButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.optionC_CardButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionD_CardButton).getVisibility());
        assertEquals("Answer", text(activity, R.id.fiftyFiftyText));

        // The second press paints the answer green without marking the question answered.
        click(activity, R.id.fiftyFiftyCardButton);
        assertEquals(GREEN, colour(activity, R.id.optionD_CardButton));
        assertEquals(WHITE, colour(activity, R.id.optionB_CardButton));
        assertEquals("skipped", marked(activity, 0).optString("check"));

        waitMillis(2000);
        // After the delay, the hidden options return and the label goes back to its first stage.
        assertEquals("2", text(activity, R.id.questionCountText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionA_CardButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionC_CardButton).getVisibility());
        assertEquals("50 : 50", text(activity, R.id.fiftyFiftyText));

        // Moving on after the first press leaves the next question at the first stage too.
        click(activity, R.id.fiftyFiftyCardButton);
        // Pressing 50:50 once and then moving on must not carry the "Answer" stage over to
        // question 3.
        click(activity, R.id.nextCardButton);
        assertEquals("3", text(activity, R.id.questionCountText));
        assertEquals("50 : 50", text(activity, R.id.fiftyFiftyText));
    }

    @Test
    public void aResumedTestPaintsTheSavedPicks() {
        // Adds a "user_option" key to each question by text replacement. Question 1 is saved with
        // the wrong pick a, and question 2 with its right option c.
        String saved = "[" + question("1", "b").replace("{\"qa_id\"", "{\"user_option\":\"a\",\"qa_id\"") + ","
                + question("2", "c").replace("{\"qa_id\"", "{\"user_option\":\"c\",\"qa_id\"") + "]";
        // With "continueTest" set, the saved picks are painted as answers. The plain launch below,
        // without it, ignores them and leaves the cards white.
        TestActivity resumed = launch(saved, "continueTest", "1");
        assertEquals(RED, colour(resumed, R.id.optionA_CardButton));
        assertEquals(GREEN, colour(resumed, R.id.optionB_CardButton));
        click(resumed, R.id.nextCardButton);
        assertEquals(GREEN, colour(resumed, R.id.optionC_CardButton));

        TestActivity plain = launch(saved);
        assertEquals(WHITE, colour(plain, R.id.optionA_CardButton));
        assertEquals(WHITE, colour(plain, R.id.optionB_CardButton));
    }

    /**
     * Opens the go-to dialog, types the number and submits. The caller learns whether the number
     * was accepted by whether the returned dialog has closed.
     */
    private static Dialog goTo(TestActivity activity, String number) {
        click(activity, R.id.goToCardButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.goToEditText)).setText(number);
        dialog.findViewById(R.id.goToSubmitButton).performClick();
        return dialog;
    }

    @Test
    public void goToShowsTheQuestionOfThatNumber() {
        TestActivity activity = launch(THREE);
        Dialog dialog = goTo(activity, "3");

        assertFalse(dialog.isShowing());
        assertEquals("3", text(activity, R.id.questionCountText));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.questionWebview)).getLastLoadDataWithBaseURL().data.contains("<p>Question 3</p>"));
    }

    @Test
    public void goToRejectsNumbersOutOfRangeBlankInputAndQuestionsWithoutId() {
        TestActivity activity = launch("[" + question("1", "a") + "," + question("", "a") + "]");

        // 3 is past the two questions, so a toast appears and the dialog stays open.
        Dialog dialog = goTo(activity, "3");
        assertTrue(dialog.isShowing());
        assertEquals("Give question number between range", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        Dialog zero = goTo(activity, "0");
        assertTrue(zero.isShowing());
        zero.dismiss();

        Dialog blank = goTo(activity, " ");
        assertTrue(blank.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        blank.dismiss();

        // 2 is in range, so the dialog closes. Question 2 has an empty qa_id, so the screen stays
        // on question 1.
        assertFalse(goTo(activity, "2").isShowing());
        assertEquals("1", text(activity, R.id.questionCountText));
    }

    @Test
    public void theFontDialogSetsTheTextSizeAndShowsIt() {
        TestActivity activity = launch(THREE);
        click(activity, R.id.setFontButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.mediumRadio)).isChecked());

        int[] webViews = {R.id.questionWebview, R.id.optionAWebview, R.id.optionBWebview, R.id.optionCWebview, R.id.optionDWebview};
        // Each row holds a clickable font row, its radio button and the default font size it must
        // set on the question and all four option web views. Medium comes last, so the dialog ends
        // where it began.
        int[][] rows = {{R.id.smallFont, R.id.smallRadio, 10}, {R.id.largeFont, R.id.largeRadio, 14}, {R.id.mediumFont, R.id.mediumRadio, 12}};
        for (int[] row : rows) {
            dialog.findViewById(row[0]).performClick();
            for (int webView : webViews) {
                assertEquals(row[2], ((WebView) activity.findViewById(webView)).getSettings().getDefaultFontSize());
            }
            assertTrue(((RadioButton) dialog.findViewById(row[1])).isChecked());
        }

        // The chosen size outlives the dialog: a newly opened one checks large and not medium.
        dialog.findViewById(R.id.largeFont).performClick();
        dialog.dismiss();
        click(activity, R.id.setFontButton);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) reopened.findViewById(R.id.largeRadio)).isChecked());
        assertFalse(((RadioButton) reopened.findViewById(R.id.mediumRadio)).isChecked());
    }

    @Test
    public void leavingAsksFirst() {
        TestActivity activity = launch(THREE);
        // Back asks before leaving, and "No" closes the dialog while the activity keeps running.
        // The on-screen back button followed by "Yes" finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(activity, R.id.backButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheLastQuestionOpensTheReport() throws Exception {
        TestActivity activity = launch("[" + question("9", "a") + "]");
        // Next on the only question ends the test. The activity finishes and starts TestReport
        // with the marked array as "report_array", sending empty strings for the paper and section
        // ids, which this launch did not pass.
        click(activity, R.id.nextCardButton);

        assertEquals("Finished Test", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestReport.class.getName(), report.getComponent().getClassName());
        assertEquals("skipped", new JSONArray(report.getStringExtra("report_array")).optJSONObject(0).optString("check"));
        assertEquals("", report.getStringExtra("questionPaperId"));
        assertEquals("", report.getStringExtra("question_section_id"));
    }

    @Test
    public void theReportCountsRightWrongAndSkippedAnswers() {
        TestActivity activity = launch(THREE);
        // Question 1 is answered right with b. After the advance, next leaves question 2
        // unanswered, and A on question 3 is wrong because its answer is d.
        click(activity, R.id.optionBbutton);
        waitMillis(2000);
        click(activity, R.id.nextCardButton);
        click(activity, R.id.optionAbutton);
        waitMillis(2000);
        // An answer on the last question finishes the activity after the delay instead of
        // advancing.
        assertTrue(activity.isFinishing());

        Intent report = shadowOf(activity).getNextStartedActivity();
        // Feeds the started intent straight into TestReport, so both screens' reading of the marks
        // is checked together: 1 correct, 1 wrong and 1 skipped out of 3.
        TestReport reportScreen = Robolectric.buildActivity(TestReport.class, report).setup().get();
        assertEquals("Questions: 3\nCorrect: 1\nWrong: 1\nSkipped: 1",
                ((TextView) reportScreen.findViewById(R.id.reportText)).getText().toString());
    }
}
