/*
 * Callbacks that InterviewScreen fires when a question is shown, when it is dispatched as video or
 * text, and when none remain.
 */
package app.interview;

import com.briteria.interviewer.response.item.QuestionItem;

public interface InterviewListener {
    void onQuestionShown();

    void onVideoQuestion(QuestionItem questionItem);

    void onTextQuestion(QuestionItem questionItem);

    void onAllQuestionsFinished();
}
