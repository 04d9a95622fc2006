package model;

import models.SerialData;

import org.json.JSONObject;

/** The interview's configured intro text, or null to have it built from the questions. */
public final class InterviewDetails {
    private final String introText;

    public InterviewDetails(JSONObject json) {
        this.introText = SerialData.text(json, "intro_text");
    }

    public String getIntroText() {
        return introText;
    }
}
