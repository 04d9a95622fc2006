/*
 * Parses the payload's interview section into its details and a list of QuestionItem built from
 * the questions array.
 */
package model;

import com.briteria.interviewer.response.item.QuestionItem;

import models.SerialData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The "interview" of the serial payload: its details and its questions. */
public final class Interview {
    private final InterviewDetails details;
    private final List<QuestionItem> questions;

    public Interview(JSONObject json) {
        this.details = new InterviewDetails(SerialData.object(json, "details"));
        JSONArray array = json.optJSONArray("questions");
        // A missing or non-array questions value leaves the list null rather than empty, so
        // callers can tell no list from an empty one.
        if (array == null) {
            this.questions = null;
        } else {
            this.questions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array: [{…}, 5, {…}] gives two questions.
                if (item != null) {
                    questions.add(new QuestionItem(item));
                }
            }
        }
    }

    public InterviewDetails getDetails() {
        return details;
    }

    /** The questions, or null when the payload has none. */
    public List<QuestionItem> getQuestions() {
        return questions;
    }
}
