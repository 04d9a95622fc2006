/*
 * Holds the job banner's image URL, resolved against the base URL when relative and "" when
 * absent.
 */
package model;

import models.SerialData;

import org.json.JSONObject;

/** The job banner: its image URL. */
public final class Banner {
    private final String imageUrl;

    public Banner(JSONObject json) {
        this.imageUrl = SerialData.url(json, "image_url");
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
