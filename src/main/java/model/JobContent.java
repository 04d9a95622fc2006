package model;

/** The job description and the extra agreement (the payload's one agreement text, or null). */
public final class JobContent {
    private final String description;
    private final String extraAgreement;

    public JobContent(String description, String extraAgreement) {
        this.description = description;
        this.extraAgreement = extraAgreement;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraAgreement() {
        return extraAgreement;
    }
}
