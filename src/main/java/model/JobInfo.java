/*
 * Builds the job section of the payload into its header, banner and content, with missing header
 * or banner objects read as empty ones.
 */
package model;

import com.briteria.interviewer.response.item.HeaderItem;

import models.SerialData;

import org.json.JSONObject;

/** The "job" of the serial payload: header, banner and content (description, agreement). */
public final class JobInfo {
    private final HeaderItem header;
    private final Banner banner;
    private final JobContent content;

    public JobInfo(JSONObject json, String agreementText) {
        this.header = new HeaderItem(SerialData.object(json, "header"));
        this.banner = new Banner(SerialData.object(json, "banner"));
        // The agreement text comes from the caller, not from the job JSON; a missing description
        // becomes "".
        this.content = new JobContent(json.optString("description", ""), agreementText);
    }

    public HeaderItem getHeader() {
        return header;
    }

    public Banner getBanner() {
        return banner;
    }

    public JobContent getContent() {
        return content;
    }
}
