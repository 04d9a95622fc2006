/*
 * Reads the job header's image URL, title and subtitle from its JSON; missing strings become ""
 * and SerialData.url resolves a relative image URL against the base URL.
 */
package com.briteria.interviewer.response.item;

import models.SerialData;

import org.json.JSONObject;

/** The job header: image, title and subtitle. */
public final class HeaderItem {
    private final String imageUrl;
    private final String title;
    private final String subtitle;

    public HeaderItem(JSONObject json) {
        this.imageUrl = SerialData.url(json, "image_url");
        this.title = json.optString("title", "");
        this.subtitle = json.optString("subtitle", "");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
