package responses;

import models.SerialData;

import org.json.JSONObject;

/**
 * The portal's answer to a serial check: { "success": bool, "message": string, "data": payload }.
 * The data is read only on success.
 */
public class SerialResponse {
    private final boolean success;
    private final String message;
    private final SerialData data;

    public SerialResponse(JSONObject json) {
        this.success = json.optBoolean("success", false);
        this.message = json.optString("message", "");
        JSONObject payload = success ? json.optJSONObject("data") : null;
        this.data = payload == null ? null : new SerialData(payload);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public SerialData getData() {
        return data;
    }
}
