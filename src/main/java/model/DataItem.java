/*
 * Builds the question screens' info, avatar and after-interview page from the top level of the
 * serial payload.
 */
package model;

import com.briteria.interviewer.response.item.ItemInfo;

import models.SerialData;

import org.json.JSONObject;

/** What the question screens show around the questions: info, avatar, after-interview page. */
public final class DataItem {
    private final ItemInfo info;
    private final Avatar avatar;
    private final AfterInterview afterInterview;

    public DataItem(JSONObject json) {
        // SerialData.object gives an empty object for a missing key, so each part is built even
        // when the payload lacks it.
        this.info = new ItemInfo(SerialData.object(json, "info"));
        this.avatar = new Avatar(SerialData.object(json, "avatar"));
        this.afterInterview = new AfterInterview(SerialData.object(json, "after_interview"));
    }

    public ItemInfo getInfo() {
        return info;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public AfterInterview getAfterInterview() {
        return afterInterview;
    }
}
