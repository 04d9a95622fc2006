/*
 * Reads the interview info shown on the question screens from its JSON: image URL, title and
 * description, each "" when absent.
 */
package com.briteria.interviewer.response.item;

import models.SerialData;

import org.json.JSONObject;

/** The interview's info as the question screens show it: image, title and description. */
public final class ItemInfo {
    private final String imageUrl;
    private final String title;
    private final String description;

    public ItemInfo(JSONObject json) {
        // An absent value gives ""; a value not starting with http gets the base URL prefixed.
        this.imageUrl = SerialData.url(json, "image_url");
        this.title = json.optString("title", "");
        this.description = json.optString("description", "");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
