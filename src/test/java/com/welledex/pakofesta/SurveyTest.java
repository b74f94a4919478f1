/*
 * Robolectric tests of SurveyActivity. A survey goes through a welcome text and an agreement, then
 * through questions with left, middle and right buttons, and finally posts its answers to the test
 * server as q[id] fields. The helpers find views by id, or by label or position inside a group,
 * and each click is followed by idle() so the screen update it posts runs first. The other tests
 * cover a mandatory question, answers kept and offered for resuming after the activity is
 * destroyed, a load left with Back, and a failed submission that is sent again at the next start
 * of the app.
 */
package com.welledex.pakofesta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.SurveyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends AppTestCase
{
    private static SurveyActivity openSurvey(long id) throws Exception
    {
        return launch(SurveyActivity.class, new Intent(Intent.ACTION_VIEW,
            Uri.parse("app://survey/" + id), app(), SurveyActivity.class));
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the child at the given position within a group.
     */
    private static String text(Activity a, int groupId, int index)
    {
        return ((TextView) child(a, groupId, index)).getText().toString();
    }

    /**
     * idle() runs the work the click posted, so the next read sees the updated screen.
     */
    private static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        idle();
    }

    /** The option, Other text field or answer box with the given label or position in the group. */
    private static View child(Activity a, int groupId, Object labelOrIndex)
    {
        // A number picks a child by its position, which counts EditText children too.
        ViewGroup group = (ViewGroup) a.findViewById(groupId);
        if (labelOrIndex instanceof Integer)
            return group.getChildAt((Integer) labelOrIndex);
        // A label search skips EditText children, because their text is typed input rather than a
        // label. It throws an AssertionError when no option matches.
        for (int i = 0; i < group.getChildCount(); i++)
            if (!(group.getChildAt(i) instanceof EditText)
                && ((TextView) group.getChildAt(i)).getText().toString().equals(labelOrIndex))
                return group.getChildAt(i);
        throw new AssertionError("no option " + labelOrIndex);
    }

    private static void choose(Activity a, String label)
    {
        child(a, R.id.options_group, label).performClick();
    }

    /**
     * Fills the EditText at the given position of a group, such as the Other field or an answer
     * box.
     */
    private static void type(Activity a, int groupId, int index, String text)
    {
        ((EditText) child(a, groupId, index)).setText(text);
    }

    /** Welcome, agreement, then the first question. */
    private static void start(SurveyActivity s)
    {
        // The middle button first moves from the welcome text to the agreement, then from the
        // agreement to the first question.
        assertEquals("Tell us about your visit. It takes two minutes.", text(s, R.id.welcome_text));
        click(s, R.id.middle_button);
        assertEquals("Your answers are anonymous and only used to plan the next festival.",
            text(s, R.id.agreement_text).trim());
        click(s, R.id.middle_button);
    }

    @Test
    public void wholeSurveyIsAnsweredAndItsAnswersPostedUnderEachQuestionId() throws Exception
    {
        // The survey is opened from the home screen's survey link, and followStartedActivity
        // switches to the SurveyActivity it starts.
        HomeActivity home = launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
        home.launchUri(Uri.parse("app://section/survey"));
        settle();
        SurveyActivity s = (SurveyActivity) followStartedActivity(home);
        start(s);

        choose(s, "Yes");
        click(s, R.id.right_button);
        choose(s, "Radio");
        click(s, R.id.right_button);
        // Back to the selection: the choice is there, and is changed to Other with a typed text.
        click(s, R.id.left_button);
        assertTrue(((Checkable) child(s, R.id.options_group, "Radio")).isChecked());
        choose(s, "Other:");
        // Position 4 of the options group is the Other text field.
        type(s, R.id.options_group, 4, "Poster, flyer");
        click(s, R.id.right_button);
        // Question 3 takes several choices, and both are posted joined by a comma.
        choose(s, "Main Stage");
        choose(s, "Food stalls");
        click(s, R.id.right_button);
        assertEquals("How many people came with you?", text(s, R.id.question_text));
        // The progress bar reads 3 on the fourth question.
        assertEquals(3, ((ProgressBar) s.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) s.findViewById(R.id.response_text)).getInputType());
        ((EditText) s.findViewById(R.id.response_text)).setText("3");
        click(s, R.id.right_button);
        // With nothing typed on this question, the right button reads Skip, and skipping leaves
        // q[5] out of the posted answers.
        assertEquals("Skip", text(s, R.id.right_button));
        click(s, R.id.right_button);
        // This question offers three answer boxes. The first and third are filled, and the empty
        // middle box is left out of the posted list.
        assertEquals(3, ((ViewGroup) s.findViewById(R.id.answers_group)).getChildCount());
        type(s, R.id.answers_group, 0, "Zorba Brass Band");
        type(s, R.id.answers_group, 2, "Taverna Trio");
        click(s, R.id.right_button);
        // The last question labels the right button Finish.
        assertEquals("Finish", text(s, R.id.right_button));
        ((EditText) s.findViewById(R.id.response_text)).setText("More shade, please.");
        click(s, R.id.right_button);
        assertEquals("Thank you for your answers!", text(s, R.id.message_text));
        // settle() lets the submission reach the test server before the posted answers are read.
        settle();

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("survey", "1");
        expected.put("q[1]", "Yes");
        // The Other answer is posted with the typed text in brackets and its comma removed, since
        // commas separate multiple answers as in q[3].
        expected.put("q[2]", "Other (Poster flyer)");
        expected.put("q[3]", "Main Stage,Food stalls");
        expected.put("q[4]", "3");
        expected.put("q[6]", "Zorba Brass Band,Taverna Trio");
        expected.put("q[7]", "More shade, please.");
        List<Map<String, String>> posted = server().getSurveyResponses();
        // Only the latest posted response is compared, so responses from earlier tests do not
        // matter.
        assertEquals(expected, posted.get(posted.size() - 1));
        assertFalse(UserStateManager.getInstance().getStateForSurvey(1L).surveyIsPendingSubmission());

        // Reopening survey 1 shows the completed message, and survey 2 shows its closing date
        // instead of questions.
        assertEquals(s.getString(R.string.survey_completed_previously), text(openSurvey(1), R.id.message_text));
        assertEquals("This survey closed on 30 June 2026.", text(openSurvey(2), R.id.message_text));
    }

    @Test
    public void mandatoryQuestionBlocksNextUntilAnswered() throws Exception
    {
        SurveyActivity s = openSurvey(1);
        start(s);
        assertEquals("Is this your first time at the festival?", text(s, R.id.question_text));
        // The mandatory first question keeps Next disabled until an option is chosen.
        assertFalse(s.findViewById(R.id.right_button).isEnabled());
        choose(s, "No");
        assertTrue(s.findViewById(R.id.right_button).isEnabled());
    }

    /** Opens survey 1 in a controller that the test closes, starts it and answers the first question "Yes". */
    private static ActivityController<SurveyActivity> startAndAnswerYes() throws Exception
    {
        // A controller is used instead of launch, so the test can pause, stop and destroy the
        // activity as if the user left it.
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://survey/1"), app(), SurveyActivity.class)).setup();
        settle();
        start(survey.get());
        choose(survey.get(), "Yes");
        return survey;
    }

    @Test
    public void answersAreKeptWhenLeftAndResumedOnReturn() throws Exception
    {
        ActivityController<SurveyActivity> first = startAndAnswerYes();
        SurveyActivity s = first.get();
        click(s, R.id.right_button);
        choose(s, "Social media");
        // Destroying the activity after the second answer simulates leaving; the answers are
        // expected to be stored.
        first.pause().stop().destroy();

        s = openSurvey(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // On reopening, a dialog asks whether to resume, and its positive button resumes at the
        // question the user left.
        assertEquals(s.getString(R.string.survey_resume_question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("How did you hear about the festival?", text(s, R.id.question_text));
        assertTrue(((Checkable) child(s, R.id.options_group, "Social media")).isChecked());
    }

    @Test
    public void typedAnswersWithCommasAreKeptInTheirBoxesWhenResumed() throws Exception
    {
        ActivityController<SurveyActivity> first = startAndAnswerYes();
        SurveyActivity s = first.get();
        // Five clicks move from the answered first question to the performers question without
        // answering those in between.
        for (int i = 0; i < 5; i++)
            click(s, R.id.right_button);
        assertEquals("Name up to three performers you enjoyed.", text(s, R.id.question_text));
        type(s, R.id.answers_group, 0, "Taverna Trio, live");
        type(s, R.id.answers_group, 1, "Zorba Brass Band");
        first.pause().stop().destroy();

        s = openSurvey(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Name up to three performers you enjoyed.", text(s, R.id.question_text));
        // The comma typed in the first box is removed when the answer is kept, and the empty third
        // box stays empty.
        assertEquals(Arrays.asList("Taverna Trio live", "Zorba Brass Band", ""), Arrays.asList(
            text(s, R.id.answers_group, 0), text(s, R.id.answers_group, 1), text(s, R.id.answers_group, 2)));
    }

    @Test
    public void surveyLeftWithBackBeforeItHasLoadedShowsNothingMore() throws Exception
    {
        // Answers kept from an earlier visit make the loaded survey ask whether to resume
        ActivityController<SurveyActivity> first = Robolectric.buildActivity(SurveyActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://survey/1"), app(), SurveyActivity.class)).setup();
        settle();
        start(first.get());
        choose(first.get(), "Yes");
        click(first.get(), R.id.right_button);
        first.pause().stop().destroy();

        // The latch holds background work, so Back is pressed before the survey has loaded.
        java.util.concurrent.CountDownLatch held = PerformersTest.holdBackgroundWork();
        ActivityController<SurveyActivity> again = Robolectric.buildActivity(SurveyActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://survey/1"), app(), SurveyActivity.class)).setup();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        // Releasing the latch after the activity is destroyed lets the load finish, and it must
        // then show no resume prompt.
        held.countDown();
        settle();
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // String.valueOf allows for a dialog that has no message.
        assertFalse(again.get().getString(R.string.survey_resume_question).equals(String.valueOf(shadowOf(latest).getMessage())));
    }

    @Test
    public void submissionThatFailedIsSentAtTheNextStart() throws Exception
    {
        SurveyActivity s = openSurvey(1);
        int closedPort;
        // Closing the socket at the end of the try block leaves its port with no listener.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        int before = server().getSurveyResponses().size();
        // The cached connector is cleared and the service property is pointed at the closed port,
        // so the submission is expected to fail.
        setStatic(ServiceConnector.class, "defaultConnector", null);
        System.setProperty("pakofesta.service.uri", "http://127.0.0.1:" + closedPort);
        try
        {
            start(s);
            choose(s, "Yes");
            // Seven clicks move from the first question to the thank-you message.
            for (int i = 0; i < 7; i++)
                click(s, R.id.right_button);
            assertEquals("Thank you for your answers!", text(s, R.id.message_text));
            settle();
        }
        finally
        {
            // The finally block restores the connector and the property to the test server, even
            // if the survey steps fail.
            setStatic(ServiceConnector.class, "defaultConnector", null);
            System.setProperty("pakofesta.service.uri", "http://127.0.0.1:" + server().getPort());
        }
        // No response reached the server, and the survey is kept as pending submission.
        assertEquals(before, server().getSurveyResponses().size());
        assertTrue(UserStateManager.getInstance().getStateForSurvey(1L).surveyIsPendingSubmission());

        // The next start of the app: a new process with the same stored state.
        setStatic(App.class, "needsInit", true);
        // Clearing the singletons makes the next launch rebuild them from the stored state, as a
        // new process would.
        setStatic(SurveyManager.class, "instance", null);
        setStatic(UserStateManager.class, "instance", null);
        // Launching the home screen is expected to send the pending submission to the restored
        // server.
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class));

        List<Map<String, String>> posted = server().getSurveyResponses();
        // Exactly one more response arrives, and it carries the first answer, Yes.
        assertEquals(before + 1, posted.size());
        assertEquals("Yes", posted.get(before).get("q[1]"));
        assertFalse(UserStateManager.getInstance().getStateForSurvey(1L).surveyIsPendingSubmission());
    }
}
