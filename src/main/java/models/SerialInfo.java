package models;

import org.json.JSONObject;

/** The "info" of the serial payload as MainActivity reads it: the agreement text, if any. */
public final class SerialInfo {
    private final String agreementText;

    public SerialInfo(JSONObject json) {
        this.agreementText = SerialData.text(json, "agreement_text");
    }

    /** Non-null sends the candidate through the consent screen first. */
    public String getAgreementText() {
        return agreementText;
    }
}
