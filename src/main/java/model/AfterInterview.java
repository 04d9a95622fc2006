package model;

import models.SerialData;

import org.json.JSONObject;

/** The page opened once after the interview, or a null URL for none. */
public final class AfterInterview {
    private final String url;

    public AfterInterview(JSONObject json) {
        String value = SerialData.url(json, "url");
        this.url = value.isEmpty() ? null : value;
    }

    public String getUrl() {
        return url;
    }
}
