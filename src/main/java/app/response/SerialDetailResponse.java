package app.response;

import org.json.JSONObject;

import responses.SerialResponse;

/** The serial check answer as InterviewApi builds it; the same object MainActivity reads as SerialResponse. */
public final class SerialDetailResponse extends SerialResponse {
    public SerialDetailResponse(JSONObject json) {
        super(json);
    }
}
