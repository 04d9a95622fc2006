/*
 * Runs an interview screen in phases: an intro where three checkboxes must all be ticked to enable
 * the start button, then one question at a time with a thinking countdown, then each question
 * handed to a listener for answering. Nothing question-related happens until start has loaded the
 * questions. bindListeners wires the checkboxes and the button. showNextQuestion displays the
 * question at questionIndex and starts the countdown. Either the countdown ending or a button
 * press once the interview has started advances questionIndex and dispatches the question as video
 * or text. Once the index passes the last question, showNextQuestion reports that all are
 * finished.
 */
package app.interview;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.briteria.interviewer.App;
import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.QuestionItem;
import com.briteria.interviewer.view.Backwards;
import com.briteria.interviewer.view.TopicCircle;

import app.dialog.TimeFormatter;

import ui.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import settings.AppSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InterviewScreen {

    /**
     * Root under which findView searches for view ids.
     */
    private final View containerView;

    /**
     * Id-to-view cache that findView fills; only successful lookups are stored.
     */
    public Map<Integer, View> views;

    /**
     * Null until setListener and again after onDestroyView; every callback site checks for null,
     * so events in those windows are dropped.
     */
    private InterviewListener listener;

    /**
     * Null until start loads them; while null, showNextQuestion and the countdown handler do
     * nothing.
     */
    private List<QuestionItem> questions;

    /**
     * Position of the next question to dispatch for answering. showNextQuestion reads it without
     * changing it; it advances only when an answer phase begins, from the countdown or from the
     * start button.
     */
    private int questionIndex;

    /**
     * Question-info template loaded by start; stays null when no global context was available, and
     * then the question text is not updated.
     */
    private String timeFormat;

    private final Lazy<CompoundButton.OnCheckedChangeListener> checkedListener;


    public InterviewScreen(View containerView) {

        // Throws on null, so findView always has a container to search.
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        this.views = new LinkedHashMap<>();
        this.containerView = containerView;
        final class CheckedListenerFactory extends Lambda<CompoundButton.OnCheckedChangeListener> implements Function0<CompoundButton.OnCheckedChangeListener> {


            CheckedListenerFactory() {
                super(0);
            }

            private static void onCheckedChanged(InterviewScreen interviewScreen, CompoundButton compoundButton, boolean isChecked) {
                InterviewScreen.onCheckboxChanged(interviewScreen);
            }

            @Override
            public final CompoundButton.OnCheckedChangeListener invoke() {
                // The listener ignores which box changed and to what state, and re-evaluates all
                // three boxes.
                return (compoundButton, isChecked) -> onCheckedChanged(InterviewScreen.this, compoundButton, isChecked);

            }
        }

        // The listener is built on the first getCheckedListener call, and the one instance is then
        // shared by all three checkboxes.
        this.checkedListener = LazyKt.lazy(new CheckedListenerFactory());


    }

    /**
     * Finish handler for the thinking countdown, registered in start. It begins the answer phase
     * with the same dispatch as a button press after the interview has started. It uses list.get,
     * so questionIndex must still be inside the list when the countdown ends.
     */
    private static void onCountdownFinished(InterviewScreen interviewScreen, Backwards backwards) {
        Button button = (Button) interviewScreen.findView(ViewIds.buttonStart);
        // INVISIBLE keeps the button's layout space, unlike the GONE used in onStartClicked.
        button.setVisibility(View.INVISIBLE);
        List<QuestionItem> list = interviewScreen.questions;
        if (list != null) {
            // Post-increment dispatches question i and leaves the index at i + 1, so the next
            // showNextQuestion shows the following question.
            QuestionItem item = list.get(interviewScreen.questionIndex++);
            // Any type other than exactly "video", null included, is treated as text.
            boolean isVideoQuestion = Intrinsics.areEqual(item.getType(), "video");
            InterviewListener listener = interviewScreen.listener;
            if (isVideoQuestion) {
                if (listener != null) {
                    listener.onVideoQuestion(item);
                }
            } else {

                if (listener != null) {
                    listener.onTextQuestion(item);
                }
            }
        }
    }

    /**
     * A configured intro text wins. Otherwise the content_introduce template is filled with the
     * question count and total time; for example, 3 questions totalling 150 seconds fill it with 3
     * and TimeFormatter's rendering of 150. Questions must already be loaded, since checkNotNull
     * throws otherwise.
     */
    private String buildIntroText() {
        String introText = AppSettings.getInstance().getInterview().getDetails().getIntroText();
        if (introText == null) {
            Context context = App.Companion.globalContext();
            Intrinsics.checkNotNull(context);
            String template = context.getResources().getString(R.string.content_introduce);
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "App.globalContext()!!.resources");
            String totalTime = TimeFormatter.INSTANCE.format(resources, totalSeconds());
            List<QuestionItem> questionItems = this.questions;
            Intrinsics.checkNotNull(questionItems);
            int size = questionItems.size();
            introText = String.format(template, size, totalTime);
        }
        return introText;

    }

    /**
     * Sums thinking and answer time over all questions, e.g. (30, 60) and (15, 45) give 150.
     */
    private int totalSeconds() {
        int answerSeconds = 0;
        int thinkingSeconds = 0;
        List<QuestionItem> questionItems = this.questions;
        Intrinsics.checkNotNull(questionItems);
        for (QuestionItem questionItem : questionItems) {

            thinkingSeconds += questionItem.getThinkingSec();
            answerSeconds += questionItem.getAnswerSec();

        }

        return thinkingSeconds + answerSeconds;
    }


    private CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener.getValue();

    }

    /**
     * The button is enabled only when all three checkboxes exist and are checked. A checkbox
     * missing from the layout counts as unchecked, so the button stays disabled.
     */
    private void updateStartButton() {
        boolean enable;
        boolean allChecked = false;
        boolean checked = findView(ViewIds.checkBoxFirst) != null && ((AppCompatCheckBox) findView(ViewIds.checkBoxFirst)).isChecked();
        if (checked) {
            boolean secondChecked = findView(ViewIds.checkBoxSecond) != null && ((AppCompatCheckBox) findView(ViewIds.checkBoxSecond)).isChecked();
            if (secondChecked) {
                if (findView(ViewIds.checkBoxThird) != null && ((AppCompatCheckBox) findView(ViewIds.checkBoxThird)).isChecked()) {
                    allChecked = true;
                }
                enable = allChecked;
            } else {


                enable = false;
            }
        } else {
            enable = false;
        }

        Button startButton = (Button) findView(ViewIds.buttonStart);
        startButton.setEnabled(enable);

    }

    /**
     * Leaves intro mode by hiding the intro text and its layout and clearing the intro text, then
     * fills in the question and its info line.
     */
    private void showQuestionText(String questionText, String questionInfo) {

        // intro Text
        AppCompatTextView textView = (AppCompatTextView) findView(ViewIds.textIntroduce);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) findView(ViewIds.layoutIntroduce);
        if (constraintLayout != null) {
            constraintLayout.setVisibility(View.GONE);
        }
        if (textView != null) {
            textView.setText("");
        }
        ((AppCompatTextView) findView(ViewIds.textQuestion)).setText(questionText);
        ((AppCompatTextView) findView(ViewIds.textQuestionInfo)).setText(questionInfo);
    }

    /**
     * The button has two roles. Before AppSettings marks the interview started, a press starts it,
     * reveals the question views, relabels the button and shows the first question. After that, a
     * press stops the thinking countdown and begins the answer phase for the current question.
     */
    private static void onStartClicked(InterviewScreen interviewScreen, View view) {
        if (!AppSettings.getInstance().isStarted()) {
            AppSettings.getInstance().startInterview();
            ((TopicCircle) interviewScreen.findView(ViewIds.topicCircle)).

                    setVisibility(View.VISIBLE);
            ((AppCompatTextView) interviewScreen.findView(ViewIds.textQuestion)).setVisibility(View.VISIBLE);
            ((Backwards) interviewScreen.findView(ViewIds.backwards)).setVisibility(View.VISIBLE);
            ((Button) interviewScreen.findView(ViewIds.buttonStart)).setText(R.string.message_ready_for_answer);
            // showNextQuestion starts the thinking countdown, whose end later runs
            // onCountdownFinished.
            interviewScreen.showNextQuestion();
            return;
        }
        ((Button) interviewScreen.findView(ViewIds.buttonStart)).setVisibility(View.GONE);
        ((Backwards) interviewScreen.findView(ViewIds.backwards)).stop();
        List<QuestionItem> list = interviewScreen.questions;
        // getOrNull yields null past the end, so nothing is dispatched then, though the index
        // still advances whenever the list exists.
        QuestionItem itemAt = list != null ? CollectionsKt.getOrNull(list, interviewScreen.questionIndex++) : null;
        if (itemAt != null) {
            boolean isVideoQuestion = Intrinsics.areEqual(itemAt.getType(), "video");
            InterviewListener listener = interviewScreen.listener;
            if (isVideoQuestion) {
                if (listener != null) {
                    listener.onVideoQuestion(itemAt);
                }
            } else {

                if (listener != null) {
                    listener.onTextQuestion(itemAt);
                }
            }
        }
    }

    /**
     * Returns the cached view, or else searches under the container and caches a hit. A miss is
     * not cached and returns null. Callers that cast and use the result directly assume the id
     * exists.
     */
    public View findView(int id) {
        Map<Integer, View> map = this.views;
        View view = map.get(id);
        if (view == null) {
            View container = this.getContainerView();
            if (container != null) {
                view = container.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;

    }

    /**
     * Stops the countdown and detaches its finish listener and the interview listener, so no
     * callback reaches a torn-down screen.
     */
    public final void onDestroyView() {
        ((Backwards) this.findView(ViewIds.backwards)).stop();
        ((Backwards) this.findView(ViewIds.backwards)).setListener(null);
        this.listener = null;
    }

    public View getContainerView() {
        return this.containerView;
    }

    /**
     * Shows the question at questionIndex without advancing the index, or reports
     * onAllQuestionsFinished once the index has passed the last question.
     */
    public final void showNextQuestion() {
        List<QuestionItem> list = this.questions;

        if (list != null) {
            if (this.questionIndex >= list.size()) {
                InterviewListener listener = this.listener;

                if (listener != null) {
                    listener.onAllQuestionsFinished();
                }
                return;
            }
            Button button = (Button) findView(ViewIds.buttonStart);
            button.setVisibility(View.VISIBLE);
            QuestionItem question = list.get(this.questionIndex);
            // Flags the last question: with 3 questions, index 2 gives 2 >= 2 and is final, while
            // index 1 is not.
            question.setFinalItem(this.questionIndex >= list.size() - 1);
            String template = timeFormat;

            // Without a template, the question text and info keep their previous content.
            if (template != null) {
                // Thinking time goes in as a plain number, while answer time is rendered by
                // TimeFormatter.
                Object[] formatArgs = new Object[2];
                formatArgs[0] = question.getThinkingSec();
                Context context = App.Companion.globalContext();
                Intrinsics.checkNotNull(context);
                Resources resources = context.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "App.globalContext()!!.resources");
                formatArgs[1] = TimeFormatter.INSTANCE.format(resources, question.getAnswerSec());
                String questionInfo = String.format(template, formatArgs);
                showQuestionText(question.getQuestionWithNote(), questionInfo);
            }
            TopicCircle topicCircle = (TopicCircle) findView(ViewIds.topicCircle);
            topicCircle.setText(String.valueOf(question.sn()));
            Backwards backwards = (Backwards) findView(ViewIds.backwards);
            // The countdown runs for the thinking time; when it ends, onCountdownFinished
            // dispatches this question.
            backwards.start(question.getThinkingSec());
            InterviewListener listener = this.listener;
            if (listener != null) {
                listener.onQuestionShown();
            }
        }
    }

    /**
     * Loads questions from AppSettings and puts the screen in its intro state. With no questions
     * it returns and leaves the screen unchanged. Resetting questionIndex to 0 makes a repeat call
     * restart from the first question.
     */
    public final void start() {
        List<QuestionItem> questionItems = AppSettings.getInstance().getQuestions();
        this.questions = questionItems;
        if (questionItems != null) {
            Context context = App.Companion.globalContext();
            if (context != null) {
                this.timeFormat = context.getResources().getString(R.string.about_question);
            }
            this.questionIndex = 0;
            buildIntroText();
            AppCompatTextView textView = (AppCompatTextView) this.findView(ViewIds.textIntroduce);
            if (null != textView) {
                // Lets a long intro scroll inside the text view.
                textView.setMovementMethod(new ScrollingMovementMethod());
                textView.setVisibility(View.VISIBLE);
                textView.setText(buildIntroText());
            }
            Button startButton = (Button) findView(ViewIds.buttonStart);
            startButton.setVisibility(View.VISIBLE);

            startButton.setText(R.string.text_ready_for_interview);
            ((Backwards) findView(ViewIds.backwards)).setListener((backwards) -> onCountdownFinished(this, backwards));


        }

    }

    /**
     * Throws on null; onDestroyView is what clears the listener.
     */
    public final void setListener(InterviewListener interviewListener) {
        Intrinsics.checkNotNullParameter(interviewListener, "listener");
        this.listener = interviewListener;
    }

    /**
     * Syncs the button's enabled state before attaching listeners, so the button starts disabled
     * unless all boxes are already ticked.
     */
    public final void bindListeners() {
        updateStartButton();
        ((AppCompatCheckBox) findView(ViewIds.checkBoxFirst)).setOnCheckedChangeListener(getCheckedListener());
        ((AppCompatCheckBox) findView(ViewIds.checkBoxSecond)).setOnCheckedChangeListener(getCheckedListener());
        ((AppCompatCheckBox) findView(ViewIds.checkBoxThird)).

                setOnCheckedChangeListener(getCheckedListener());
        ((Button) findView(ViewIds.buttonStart)).setOnClickListener(view -> onStartClicked(this, view));

    }

    /**
     * Target of the shared checkbox listener.
     */
    public static final void onCheckboxChanged(InterviewScreen interviewScreen) {
        interviewScreen.updateStartButton();
    }
}
