package models;

import app.net.ApiConfig;

import model.DataItem;
import model.Interview;
import model.JobInfo;

import org.json.JSONObject;

/**
 * The interview payload of a serial (the "data" of the serial detail response); AppSettings
 * stores it and reads everything else from it. Shape:
 * <pre>
 * { "email_required": bool, "serial_required": bool, "can_exit": bool, "back_allowed": bool,
 *   "info": { "title", "description", "image_url", "agreement_text" (optional) },
 *   "job": { "header": { "image_url", "title", "subtitle" }, "banner": { "image_url" }, "description" },
 *   "avatar": { "url" }, "after_interview": { "url" (optional) },
 *   "interview": { "details": { "intro_text" (optional) }, "questions": [ QuestionItem JSON, ... ] } }
 * </pre>
 * "info.agreement_text" is the one agreement value: SerialInfo.getAgreementText() and
 * JobContent.getExtraAgreement() both read it. Relative URLs are resolved against the base URL.
 */
public final class SerialData {
    private final JSONObject json;
    private final SerialInfo info;
    private final JobInfo jobInfo;
    private final DataItem dataItem;
    private final Interview interview;

    public SerialData(JSONObject json) {
        this.json = json;
        this.info = new SerialInfo(object(json, "info"));
        this.jobInfo = new JobInfo(object(json, "job"), info.getAgreementText());
        this.dataItem = new DataItem(json);
        this.interview = new Interview(object(json, "interview"));
    }

    public JSONObject getJson() {
        return json;
    }

    public SerialInfo getInfo() {
        return info;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    public Interview getInterview() {
        return interview;
    }

    public boolean isEmailRequired() {
        return json.optBoolean("email_required", false);
    }

    public boolean isSerialRequired() {
        return json.optBoolean("serial_required", false);
    }

    public boolean canExit() {
        return json.optBoolean("can_exit", true);
    }

    public boolean isBackAllowed() {
        return json.optBoolean("back_allowed", true);
    }

    /** The named object, or an empty one when it is absent. */
    public static JSONObject object(JSONObject json, String name) {
        JSONObject value = json == null ? null : json.optJSONObject(name);
        return value != null ? value : new JSONObject();
    }

    /** The named string, or null when it is absent, JSON null or empty. */
    public static String text(JSONObject json, String name) {
        if (json == null || json.isNull(name)) {
            return null;
        }
        String value = json.optString(name, "");
        return value.isEmpty() ? null : value;
    }

    /** The named URL, resolved against the base URL when relative; "" when absent. */
    public static String url(JSONObject json, String name) {
        String value = text(json, name);
        if (value == null) {
            return "";
        }
        return value.startsWith("http") ? value : ApiConfig.getBaseUrl() + value;
    }
}
