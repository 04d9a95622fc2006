package model;

import models.SerialData;

import org.json.JSONObject;

/** The interviewer's avatar: its image URL. */
public final class Avatar {
    private final String url;

    public Avatar(JSONObject json) {
        this.url = SerialData.url(json, "url");
    }

    public String getUrl() {
        return url;
    }
}
